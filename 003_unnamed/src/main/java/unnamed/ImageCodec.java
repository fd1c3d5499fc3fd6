/*
 * Converts between folders of separate image files and one encoded PNG file per image set, and
 * copies a directory tree while listing paths inside it. combineFolder reads each set's three
 * images and merges them with combineLayers, which puts a mask into the lowest colour bits and an
 * alpha value into the alpha byte. It then produces bytes with encodePng and embedDimensions,
 * stores them with writeBytes and calls deleteFiles. splitFolder reverses this with readBytes,
 * restoreHeader, decodeImage, splitLayers and extractMask, then writePng. Progress and elapsed
 * milliseconds are appended to the shared static log area, and failures go to Log.logger.debug,
 * usually followed by a null result.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;

public class ImageCodec {

    /**
     * 16777214 is 0xFFFFFE, so OR-ing 1 gives 0xFFFFFF: pure white once the alpha byte has been
     * masked off.
     */
    private static final int WHITE_RGB = 16777214 | 1;
    /**
     * Clears bit 0 of the red, green and blue bytes and also zeroes the alpha byte, which
     * combineLayers replaces anyway.
     */
    private static final int CLEAR_LOW_BITS = 0xFEFEFE;
    /**
     * Its length sets how many leading bytes restoreHeader overwrites and where embedDimensions
     * and restoreHeader start copying the rest of the source array.
     */
    private static final byte[] HEADER = {};

    /**
     * Shared by every instance and by the static methods; each append is guarded by a null check
     * except in collectFiles, so setting it to null silences most progress output.
     */
    public static JTextArea log = new JTextArea();
    private static final String NEWLINE = "\n";
    /**
     * Set only by collectFiles, to the folder that receives the copied tree.
     */
    private Path outputDir;
    /**
     * All log texts, file-name markers and suffixes are looked up here by index, so reordering the
     * table changes every file-name match in combineFolder, splitFolder, deleteFiles and
     * collectFiles.
     */
    private static final String[] messages;

    // The message table is stored in two packed, XOR-encoded strings.
    static {
        // Both unpack calls together must produce at most 39 entries, or unpack writes past the
        // array.
        final String[] decoded = new String[39];
        // unpack returns the next free index, so the second call appends its entries right after
        // the first call's entries.
        int count = unpack("", 5, 108, decoded, 0);
        unpack("", 17, 81, decoded, count);
        messages = decoded;
    }

    /**
     * Split a packed string into its entries and decode each one.
     * The first entry has the given length, every later one is prefixed by a length character.
     */
    private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
        // Only the first entry's length comes from the parameter; each later length is read from
        // the packed string itself.
        int length = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            // Stops once the position reaches or passes the end, so a final length character with
            // nothing after it is never read.
            if (pos >= packed.length()) {
                return count;
            }
            // The character's numeric code is the length of the following entry, and pos++ steps
            // past that length character.
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Applies a repeating seven-step XOR keystream to each character. Because XOR is its own
     * inverse, the same routine both encodes and decodes.
     */
    private static String decode(String part, int key) {
        final char[] chars = part.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int mix;
            // The mixing constant cycles with the character index, so characters 0, 7, 14 and so
            // on share the same constant.
            switch (j % 7) {
                case 0:
                    mix = 126;
                    break;
                case 1:
                    mix = 8;
                    break;
                case 2:
                    mix = 92;
                    break;
                case 3:
                    mix = 120;
                    break;
                case 4:
                    mix = 75;
                    break;
                case 5:
                    mix = 102;
                    break;
                default:
                    mix = 123;
                    break;
            }
            // key ^ mix is the actual XOR value. For example, with key 108 at index 0 each
            // character is XORed with 108 ^ 126 = 18.
            chars[j] = (char) (chars[j] ^ (key ^ mix));
        }
        // Interning returns the canonical pooled instance, so equal table entries share one String
        // object.
        return new String(chars).intern();
    }

    /**
     * Read an image as a BufferedImage from a file
     */
    public BufferedImage readImage(String fileName) {
        final long startTime = System.currentTimeMillis();
        try {
            // ImageIO.read returns null rather than throwing when no registered reader accepts the
            // file, so callers can get null on both paths.
            final BufferedImage image = ImageIO.read(new File(fileName));
            if (log != null) {
                log.append(messages[9] + fileName +
                        messages[28] + (System.currentTimeMillis() - startTime) + messages[3]);
            }
            return image;
        } catch (IOException e) {
            // An unreadable file is only logged at debug level; callers receive null and must
            // check it.
            Log.logger.debug(Log.format(e));
            return null;
        }
    }

    /**
     * Read a byte array from a file
     */
    public byte[] readBytes(String fileName) {
        final long startTime = System.currentTimeMillis();
        try {
            // Reads the whole file into memory in one call, so the file size is limited by the
            // available heap.
            final byte[] bytes = Files.readAllBytes(Paths.get(fileName));
            if (log != null) {
                log.append(messages[1] + fileName +
                        messages[6] + (System.currentTimeMillis() - startTime) + messages[13]);
            }
            return bytes;
        } catch (Exception e) {
            Log.logger.debug(Log.format(e));
            return null;
        }
    }

    /**
     * Write an image file to the hard drive as PNG.
     */
    public void writePng(BufferedImage image, String fileName) {
        final long startTime = System.currentTimeMillis();
        // The timing message is appended whether or not ImageFiles.write succeeded.
        ImageFiles.write(image, fileName, ImageFormat.PNG);
        if (log != null) {
            log.append(messages[26] + fileName +
                    messages[6] + (System.currentTimeMillis() - startTime) + messages[13]);
        }
    }

    /**
     * Write a byte array to a file.
     */
    public void writeBytes(byte[] array, String fileName) {
        final long startTime = System.currentTimeMillis();
        // try-with-resources closes the stream on both paths, so the explicit close on success
        // only repeats that.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            out.write(array);
            out.close();
        } catch (Exception e) {
            Log.logger.debug(Log.format(e));
        }
        // Reached even after a failed write, so a success-looking log line does not prove the file
        // exists.
        if (log != null) {
            log.append(messages[29] + fileName +
                    messages[6] + (System.currentTimeMillis() - startTime) + messages[13]);
        }
    }

    /**
     * Decode a byte array in an image format supported by javax.imageio.ImageIO into a BufferedImage.
     */
    public static BufferedImage decodeImage(byte[] array) {
        try {
            // Returns null when the bytes are in no format a registered ImageIO reader accepts, as
            // well as on IOException.
            return ImageIO.read(new ByteArrayInputStream(array));
        } catch (IOException e) {
            Log.logger.debug(Log.format(e));
            return null;
        }
    }

    /**
     * Encode the image with an image format supported by javax.imageio.ImageIO to a PNG byte array.
     */
    public static byte[] encodePng(BufferedImage image) {
        try (final ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // If no PNG writer handles the image type, ImageIO.write returns false and the array
            // below comes back empty.
            ImageIO.write(image, ImageFormat.PNG.formatName(), out);
            out.flush();
            final byte[] array = out.toByteArray();
            out.close();
            return array;
        } catch (IOException e) {
            Log.logger.debug(Log.format(e));
            return null;
        }
    }

    /**
     * Embed the dimensions into the PNG byte array.
     */
    private byte[] embedDimensions(byte[] array, int height, int width) {
        final long startTime = System.currentTimeMillis();
        // The result has exactly the input's length, so the dimensions replace leading bytes
        // instead of being prepended.
        final byte[] dest = new byte[array.length];
        final byte[] heightArray = ByteBuffer.allocate(4).putInt(height).array();
        final byte[] widthArray = ByteBuffer.allocate(4).putInt(width).array();
        // Both ints are big-endian and are interleaved in 2-byte halves: bytes 0-1 hold the high
        // half of the height, 2-3 the high half of the width, 4-5 the low half of the height, and
        // 6-7 the low half of the width. For example, height 300 (0x0000012C) puts 00 00 at bytes
        // 0-1 and 01 2C at bytes 4-5.
        System.arraycopy(heightArray, 0, dest, 0, 2);
        System.arraycopy(widthArray, 0, dest, 2, 2);
        System.arraycopy(heightArray, 2, dest, 4, 2);
        System.arraycopy(widthArray, 2, dest, 6, 2);
        // Bytes from HEADER.length onward come from the source array and are copied after the
        // dimension bytes are written.
        System.arraycopy(array, HEADER.length, dest, HEADER.length, array.length - HEADER.length);
        if (log != null) {
            log.append(messages[24] + (System.currentTimeMillis() - startTime) + messages[13]);
        }
        return dest;
    }

    /**
     * Put the header bytes back at the start of the encoded data.
     */
    private byte[] restoreHeader(byte[] array) {
        final long startTime = System.currentTimeMillis();
        try {
            final byte[] dest = new byte[array.length];
            // Overwrites the first HEADER.length bytes with HEADER, so this must run before
            // decodeImage for the PNG reader to see the expected leading bytes.
            System.arraycopy(HEADER, 0, dest, 0, HEADER.length);
            System.arraycopy(array, HEADER.length, dest, HEADER.length, array.length - HEADER.length);
            if (log != null) {
                log.append(messages[19] + (System.currentTimeMillis() - startTime) + messages[13]);
            }
            return dest;
        } catch (final Exception e) {
            Log.logger.debug(Log.format(e));
            return null;
        }
    }

    /**
     * Read the dimensions embedded in the first bytes of an encoded byte array.
     */
    public Dimension readDimensions(byte[] array) {
        final byte[] heightArray = new byte[4];
        final byte[] widthArray = new byte[4];
        // Reverses the interleaving of embedDimensions. The array needs at least 8 bytes, or
        // arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(array, 0, heightArray, 0, 2);
        System.arraycopy(array, 2, widthArray, 0, 2);
        System.arraycopy(array, 4, heightArray, 2, 2);
        System.arraycopy(array, 6, widthArray, 2, 2);
        // ByteBuffer is big-endian by default. For example, the bytes 00 00 01 2C read back as
        // 300.
        final int height = ByteBuffer.allocate(4).put(heightArray).getInt(0);
        final int width = ByteBuffer.allocate(4).put(widthArray).getInt(0);
        return new Dimension(width, height);
    }

    /**
     * Combine an alpha source, a colour image and a mask into one ARGB image.
     * The alpha is taken from the blue channel of the alpha source. White mask pixels clear
     * the lowest bit of each colour channel, all other pixels set the lowest blue bit.
     */
    private BufferedImage combineLayers(BufferedImage image, BufferedImage layer, BufferedImage mask) {
        // The output size comes from the first argument, so the other two images must be at least
        // as large or getRGB throws.
        final int height = image.getHeight();
        final int width = image.getWidth();
        final BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final long startTime = System.currentTimeMillis();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgbValue = layer.getRGB(x, y);
                final int alpha = image.getRGB(x, y);
                // Drops the alpha byte so that only the RGB value is compared with WHITE_RGB.
                final int maskValue = mask.getRGB(x, y) & 0x00FFFFFF;
                // The mask is stored in bit 0 of each channel. With layer pixel 0x123457, a white
                // mask pixel gives 0x123456, while any other mask pixel gives 0x123457 (blue bit
                // forced on).
                if (maskValue == WHITE_RGB) {
                    rgbValue &= CLEAR_LOW_BITS;
                } else {
                    // Only the blue bit is set here, so the red and green bit 0 keep their source
                    // values.
                    rgbValue |= 1;
                }
                // Uses the blue byte of the first argument as the alpha. For example, a pixel
                // 0xFF8040C0 gives 0xC0, shifted to 0xC0000000.
                final int shiftedAlpha = (alpha & 0xFF) << 24;
                newImage.setRGB(x, y, shiftedAlpha | (rgbValue & 0x00FFFFFF));
            }
        }
        if (log != null) {
            log.append(messages[10] + (System.currentTimeMillis() - startTime) + messages[13]);
        }
        return newImage;
    }

    /**
     * Split an image into its colour part and its alpha channel.
     */
    private void splitLayers(BufferedImage image, BufferedImage layer, BufferedImage mask) {
        final int height = image.getHeight();
        final int width = image.getWidth();
        // The cast needs a byte-backed raster such as TYPE_BYTE_GRAY. Indexing by y * width + x
        // assumes one byte per pixel and rows exactly as wide as the image, which splitFolder
        // ensures by sizing both images from the source.
        final byte[] alphaData = ((DataBufferByte) mask.getRaster().getDataBuffer()).getData();
        final long startTime = System.currentTimeMillis();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int rgba = image.getRGB(x, y);
                final int alpha = (rgba >> 24) & 0xFF;
                final int red = (rgba >> 16) & 0xFF;
                final int green = (rgba >> 8) & 0xFF;
                final int blue = (rgba) & 0xFF;
                // The layer receives only RGB, so its alpha comes from its own image type and not
                // from the source pixel.
                layer.setRGB(x, y, (red << 16) | (green << 8) | blue);
                // Each pixel's alpha byte becomes one grey sample, so opaque pixels turn white and
                // fully transparent ones black.
                alphaData[y * width + x] = (byte) alpha;
            }
        }
        mask.getRaster().setDataElements(0, 0, width, height, alphaData);

        if (log != null) {
            log.append(messages[33] + (System.currentTimeMillis() - startTime) + messages[13]);
        }
    }

    /**
     * Rebuild the mask from the lowest bit of each colour channel:
     * pixels with all three bits cleared become white.
     */
    private BufferedImage extractMask(byte[] array) {
        final long startTime = System.currentTimeMillis();
        final BufferedImage image = decodeImage(array);
        final BufferedImage colorMask = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // 0x00010101 selects bit 0 of red, green and blue. Only pixels with all three
                // cleared, which is what a white mask pixel produces in combineLayers, become
                // white. All other pixels stay at the zero (black) that a new TYPE_INT_RGB image
                // starts with.
                if ((image.getRGB(x, y) & 0x00010101) == 0) {
                    colorMask.setRGB(x, y, 0x00FFFFFF);
                }
            }
        }
        if (log != null) {
            log.append(messages[22] + (System.currentTimeMillis() - startTime) + messages[13]);
        }
        return colorMask;
    }

    /**
     * Delete the files of the selected folder, keeping those whose names contain one of two markers.
     */
    private void deleteFiles(String folderPath, String[] files) {
        for (int i = 0; i < files.length; i++) {
            // Names containing either marker are skipped, and so are kept.
            if (files[i].contains(messages[0]) || files[i].contains(messages[18])) {
                continue;
            }
            // The path is formed by plain string concatenation of the folder path and the listed
            // name.
            File toDelete = new File(folderPath + "" + files[i]);
            if (toDelete.delete()) {
                if (log != null) {
                    log.append(messages[20] + toDelete.getAbsolutePath() + NEWLINE);
                }
            } else if (log != null) {
                log.append(messages[21] + toDelete.getAbsolutePath() + NEWLINE);
            }
        }
    }

    /**
     * Combine the image, layer and mask files of the selected folder into one encoded file per set
     * and delete the source files when a file was written; a set that lacks one of its files stops the merge and
     * deletes nothing.
     */
    public void combineFolder(File folder) {
        // folder.list() returns null when the folder is not a readable directory, and the loop
        // below needs a non-null array.
        final String[] files = folder.list();
        final String folderPath = folder.getAbsolutePath();
        String prefix = "";
        boolean successful = false;
        // Runs two passes: pass 0 matches the markers as they are, and pass 1 matches them with
        // the suffix messages[16] appended.
        for (int j = 0; j < 2; j++) {
            String layerName = "";
            if (j == 1) {
                layerName = messages[16];
            }
            BufferedImage imageToCheck = null;
            BufferedImage alphaMask = null;
            BufferedImage layer = null;
            // When several files match the same marker, the last one in listing order wins. The
            // prefix is taken from the file that matches messages[15].
            for (int i = 0; i < files.length; i++) {
                if (files[i].contains(messages[15] + layerName + "")) {
                    final int endPrefix = files[i].indexOf(messages[11] + layerName + "");
                    prefix = files[i].subSequence(0, endPrefix).toString();
                    imageToCheck = readImage(folderPath + "" + files[i]);
                }
                if (files[i].contains(messages[36] + layerName + "")) {
                    alphaMask = readImage(folderPath + "" + files[i]);
                }
                if (files[i].contains(messages[38] + layerName + "")) {
                    layer = readImage(folderPath + "" + files[i]);
                }
            }
            // A pass with none of its three files is skipped without changing successful, so a set
            // written in pass 0 still counts when pass 1 finds nothing.
            if ((layer == null && imageToCheck == null && alphaMask == null)) {
                continue;
            }
            // A partial set aborts both passes and clears successful, so nothing is deleted, even
            // if pass 0 already wrote its output.
            if (layer == null || imageToCheck == null || alphaMask == null) {
                successful = false;
                break;
            }
            // The embedded dimensions come from the file matched by messages[15], which is passed
            // to combineLayers as its second argument. The combined image's size comes from the
            // first argument.
            final int width = imageToCheck.getWidth();
            final int height = imageToCheck.getHeight();
            BufferedImage combinedImage = combineLayers(layer, imageToCheck, alphaMask);
            // Height is passed before width, matching the parameter order of embedDimensions.
            byte[] array = embedDimensions(encodePng(combinedImage), height, width);
            if (array != null) {
                writeBytes(array, folderPath + "" + prefix + layerName + messages[31]);
                successful = true;
            } else {
                successful = false;
            }
        }

        // successful reflects the last pass that reached the write step, and deletion covers the
        // whole original listing apart from the two protected markers.
        if (successful) {
            deleteFiles(folderPath, files);
        }
        if (log != null) {
            log.append(messages[27] + folder + NEWLINE);
        }

    }

    /**
     * Split each encoded file of the selected folder into a layer, an alpha mask and a colour mask image.
     */
    public void splitFolder(File folder) {
        final String folderPath = folder.getAbsolutePath();
        final String[] files = folder.list();
        BufferedImage image = null;
        BufferedImage layer;
        BufferedImage alphaMask = null;
        BufferedImage colorMask = null;
        String prefix;
        String layerName;
        String alphaMaskName;
        String mainName;
        byte[] array;

        for (int i = 0; i < files.length; i++) {
            // Only names ending with messages[12] are treated as encoded files.
            if (!files[i].endsWith(messages[12])) {
                continue;
            }
            // The prefix ends at the first occurrence of messages[31], the same suffix that
            // combineFolder appends to its output names.
            final int endPrefix = files[i].indexOf(messages[31]);
            prefix = files[i].subSequence(0, endPrefix).toString();
            layerName = folderPath + "" + prefix + messages[23];
            alphaMaskName = folderPath + "" + prefix + messages[34];
            mainName = folderPath + "" + prefix + messages[30];
            array = readBytes(folderPath + "" + files[i]);
            // The restored bytes are kept in array and reused by extractMask, so the mask is
            // decoded from the same data as the layers.
            array = restoreHeader(array);
            image = decodeImage(array);
            layer = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            alphaMask = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            splitLayers(image, layer, alphaMask);
            writePng(layer, layerName);
            writePng(alphaMask, alphaMaskName);
            // extractMask decodes the bytes a second time instead of reusing image.
            colorMask = extractMask(array);
            writePng(colorMask, mainName);
        }

        if (log != null) {
            log.append(messages[25] + folder + NEWLINE);
        }

    }

    /**
     * Copy the source folder of the matching entry to the output folder and collect
     * a file path for each entry of its subfolders.
     */
    public ArrayList<File> collectFiles(File gameDir) {
        final ArrayList<File> retFiles = new ArrayList<>();
        String[] files = gameDir.list();
        Path path = null;
        String atlasPath = "";
        // Looks for an entry named exactly messages[35]. If several match, the last match in
        // listing order sets the path.
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals(messages[35])) {
                atlasPath = gameDir.getAbsolutePath() + "" + files[i];
            }
        }

        // Without that entry, nothing is copied and the returned list is empty.
        if (atlasPath.equals("")) {
            return retFiles;
        }

        path = Paths.get(atlasPath, messages[7]);
        // outputDir is replaced on every call that gets this far.
        outputDir = Paths.get(atlasPath, messages[32]);
        // The whole source tree is copied before any paths are collected, so the listing below
        // reads the source, not the copy.
        copyRecursive(path.toFile(), outputDir.toFile());

        File f = path.toFile();

        files = f.list();
        // Reassigning files inside this loop does not affect it, because the enhanced for loop
        // keeps the array it started with.
        for (String file : files) {
            Path entry = path.resolve(file);

            // Path.endsWith compares whole name elements, not a string suffix, so only a last
            // element equal to messages[8] excludes an entry.
            if (entry.toFile().isDirectory() && !entry.endsWith(messages[8])) {
                File active = Paths.get(entry + messages[4]).toFile();
                // messages[4] is concatenated straight onto the entry path, and each child name
                // gets messages[17] appended. These paths are not checked for existence before
                // being returned.
                files = active.list();
                for (String file1 : files) {
                    Path finalPath = Paths.get(entry + messages[4]).resolve(file1 + messages[17]);
                    log.append(finalPath.toString() + NEWLINE);
                    retFiles.add(finalPath.toFile());
                }
            }
        }

        return retFiles;
    }

    /**
     * Copies files and folders recursively. Creates directories if necessary.
     */
    public static void copyRecursive(File currFile, File dataFile) {
        try {
            // A missing source is logged and skipped. Because each recursive call catches its own
            // IOException, one failing file does not stop its siblings from being copied.
            if (!currFile.exists()) {
                if (log != null) {
                    log.append(messages[2] + currFile.getAbsolutePath() + messages[37]);
                }
                return;
            }

            if (currFile.isDirectory()) {
                if (!dataFile.exists()) {
                    // mkdir creates only one level; deeper folders are created as the recursion
                    // descends, since each parent already exists by then.
                    dataFile.mkdir();
                    if (log != null) {
                        log.append(messages[14] + currFile + messages[5] + dataFile + NEWLINE);
                    }
                }

                String[] files = currFile.list();

                for (String file : files) {
                    File srcFile = new File(currFile, file);
                    File destFile = new File(dataFile, file);
                    // Recursion follows the directory structure, so each nested folder adds one
                    // call level.
                    copyRecursive(srcFile, destFile);
                }
            } else {
                InputStream in = new FileInputStream(currFile);
                OutputStream out = new FileOutputStream(dataFile);

                byte[] buffer = new byte[1024];

                int count = 0;
                // InputStream.read returns -1 at end of stream and, with a non-empty buffer, at
                // least 1 otherwise. An existing destination file is truncated and overwritten.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }

                in.close();
                out.close();
            }
        } catch (IOException e) {
            Log.logger.debug(Log.format(e));
        }
    }
}
