/*
 * Wraps an AWT cursor with a name, built either from a cursor type constant or from an image read
 * from a URL and scaled to 32 by 32 pixels with a given hot spot. A static initializer fills the
 * message table used in log calls, clears the static label, and then creates the shared instance
 * with cursor type 0. The image constructor only logs when it gets no URL, so the loader may then
 * hold a null cursor and an empty name.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * A named cursor, made either from a system cursor type
 * or from an image.
 */

public class CursorLoader {

    private String name = "";
    /**
     * Stays null when the image constructor gets a null URL or cannot read the image.
     */
    private Cursor cursor = null;
    private Dimension size = new Dimension();

    public static CursorLoader instance; // singleton


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * The name keeps its empty default here.
     */
    public CursorLoader(int cursorType) {
        this.cursor = new Cursor(cursorType);
    }

    /** Load an image from the given URL
     *
     * @param imageURL
     * @return the loaded image, or null if loading failed
     */
    private static Image loadImage(URL imageURL) {
        // Toolkit.getImage returns at once and loads lazily, so a bad URL usually shows up later
        // rather than in this catch; a caught exception is logged and null is returned.
        Image image = null;
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            image = toolkit.getImage(imageURL);
        }
        catch (Exception ex)
        {
            AppLog.log.error(messages[0]+imageURL+"");
            AppLog.log.error(AppLog.formatException(ex));
        }
        return image;
    }

    /**
     * Converts an image to a cursor, position used for hot position
     * @param imageURL the URL of the image to use
     * @param cursorPosition hot position for the cursor
     * @param name the name of the cursor
     * */
    public CursorLoader(URL imageURL, Point cursorPosition, String name)
    {
        if (imageURL != null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            BufferedImage img = null;
            try {
                // ImageIO.read gives null when no reader handles the format; an IOException is
                // printed and also leaves img null.
                img = ImageIO.read(imageURL);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (img != null) {
                // Every source size is scaled to 32 by 32, so the hot spot must be given in the
                // scaled image's coordinates.
                Image cursorImage = img.getScaledInstance(32, 32, Image.SCALE_DEFAULT);
                this.cursor = toolkit.createCustomCursor(cursorImage, cursorPosition, messages[3]);
            }
            // The name is set even when reading failed, so a named loader can still hold a null
            // cursor.
            this.name = name;
        }
        else {
            AppLog.log.warn(messages[2] + name + messages[1]);
        }
    }

    public static void setLabel(String label) {
        CursorLoader.label = label;
    }

    public static String getLabel() {
        return label;
    }

    private static String label;


    private static final String[] messages;

    // Decodes the message table from its encoded segments
    static {
        // Four slots; a fifth decoded chunk would throw ArrayIndexOutOfBoundsException.
        String[] decoded = new String[4];
        int n = 0;
        CursorLoader.setLabel(null);

        String[] sources = { "", "" };
        char[] firstLengths = { '\u001b', '\n' };
        int[] keys = { 34, 81 };

        for (int segment = 0; segment < sources.length; segment++) {
            String source = sources[segment];
            int length = source.length();
            // Only the first chunk's length comes from firstLengths; each later length is read
            // from the source itself.
            char chunkLength = firstLengths[segment];
            // Starts at -1 so the increment at the top of the loop puts the first chunk at index
            // 0.
            int position = -1;

            while (true) {
                // After the first chunk this steps past the length character read at the end of
                // the previous pass.
                position++;
                if (source.isEmpty()) break;
                char[] chars = source.substring(position, position + chunkLength).toCharArray();
                for (int num = 0; num < chars.length; num++) {
                    int mask;
                    switch (num % 7) {
                        case 0:
                            mask = 121;
                            break;
                        case 1:
                            mask = 16;
                            break;
                        case 2:
                            mask = 107;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 115;
                            break;
                        case 5:
                            mask = 44;
                            break;
                        default:
                            mask = 85;
                            break;
                    }
                    // Each character is XORed with the segment key combined with one of seven
                    // masks, chosen by the character's index within its chunk modulo 7.
                    chars[num] = (char) (chars[num] ^ (keys[segment] ^ mask));
                }
                decoded[n++] = new String(chars).intern();

                // For a chunk of length L starting at p, position becomes p + L, where the next
                // length character sits; reaching the end of the source ends the segment.
                position += chunkLength;
                if (position >= length) {
                    break;
                }
                chunkLength = source.charAt(position);
            }
        }

        messages = decoded;
        // Runs last, after the message table is assigned.
        CursorLoader.instance = new CursorLoader(0);
    }
}
