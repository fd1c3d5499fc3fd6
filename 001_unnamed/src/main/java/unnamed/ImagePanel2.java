/*
 * Panel that paints one image stretched over its whole area. A static disabled flag, shared by
 * every instance, can be toggled by setImage and decides whether painting reports to Diagnostics.
 * The class initializer turns the flag on, so nothing is reported until something clears it.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel2 extends JPanel {
	
	private static final long serialVersionUID = 1L;
	// Image
    private BufferedImage image = null;

    public void setImage(BufferedImage image) {
        this.image = image;
        // While Diagnostics.current() is non-null, each call inverts the shared flag, which
        // affects every panel.
        boolean wasDisabled = ImagePanel2.isDisabled();
        if (Diagnostics.current() != null) {
        	ImagePanel2.setDisabled(!wasDisabled);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
    	boolean wasDisabled = ImagePanel2.isDisabled();
        super.paintComponent(g);
        AppLog.log.debug(tag);
        // The source rectangle is the full image and the target is the full panel, so a 100x50
        // image in a 200x200 panel is stretched 2x wide and 4x high.
        if (image != null) {
            // Draw the image scaled to the size of this component
            g.drawImage(image, 0, 0, getWidth(), getHeight(), 0, 0, image.getWidth(),
                    image.getHeight(), null);
        }
        if (!wasDisabled) {
        	Diagnostics.report(new int [4]);
        }
    }
    
    private static boolean disabled;

	public static void setDisabled(boolean disabled) {
		ImagePanel2.disabled = disabled;
		
	}
	public static boolean isDisabled() {
		return disabled;
	}
	
	private static final String tag;

	// Decodes the logged text
	static {
		// Static fields initialize in textual order, so disabled still holds its default false
		// here and is always true once the class has loaded.
		if (!isDisabled()) {
			setDisabled(true);
		}
		char[] chars = "".toCharArray();
		int pos = 0;
		if (chars.length > 0)
		do {
			int mask;
			switch (pos % 7) {
				case 0:
					mask = 74;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 110;
					break;
			}
			// Each char is XORed with 39 combined with a mask chosen by its position modulo 7, and
			// the length guard skips the do-while for zero-length input.
			chars[pos] = (char) (chars[pos] ^ (39 ^ mask));
			pos++;
		} while (pos < chars.length);
		tag = new String(chars).intern();
	}
	
	public static boolean isNotDisabled() {
		if (!ImagePanel2.isDisabled()) {
			return true;
		}
		return false;
	}
}
