/*
 * Checks one image-set folder for three things: a config file named after the folder, an images
 * subfolder and the expected image files. It returns the problems as an array with one slot per
 * ImageError index. The constructor loads eleven expected name suffixes. check scans the folder,
 * feeds the config file to readConfig and takes a file-name prefix from the images subfolder. It
 * then calls checkImageFiles, which removes each found name from that list and turns what remains
 * into errors. Every method reads ImageError's diagnostics on entry, which changes loop order and
 * whether checks stop at the first error.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ImageSetChecker {

    private File directory;
    private String prefix;
    /**
     * Indexed by ImageError.getIndex; a slot keeps the last error written to it, and some errors
     * share a slot.
     */
    private ImageError[] errors;
    /**
     * Set by readConfig; together with expectedImageCount it lets checkImageFiles accept the
     * folder on file count alone.
     */
    private boolean configFound;
    private int expectedImageCount;
    /**
     * Expected name suffixes; checkImageFiles removes found names from it, so a check consumes the
     * list and does not restore it.
     */
    private List<String> imageNames = new ArrayList<>();

    public ImageSetChecker(File directory) {
        Diagnostics[] diag = ImageError.getDiagnostics();

        imageNames.addAll(Arrays.asList(strings[2], strings[37], strings[4], strings[36], strings[17], strings[8], strings[1], strings[33], strings[10], strings[7], strings[24]));
        this.directory = directory;
        prefix = null;

        // One slot per enum constant; a null slot means no error of that kind.
        errors = new ImageError[ImageError.values().length];

        // Without diagnostics, counters are installed on Diagnostics, which check tests at its
        // end.
        if (diag == null) {
            Diagnostics.setCounters(new int[1]);
        }

    }


    public ImageError[] check() {

        Log.LOGGER.info(strings[3] + directory.getName());

        File locFile = null;
        File folderImages = null;

        Diagnostics[] diag = ImageError.getDiagnostics();
        File[] files = directory.listFiles();
        int length = files.length;


        for (int i = 0; i < length; i++) {
            File file = files[i];

            if (file.isFile()) {
                // Only a file named after the folder plus the config suffix, ignoring case, is
                // read; every other file is skipped.
                if (!file.getName().equalsIgnoreCase(directory.getName() + strings[29])) continue;
                locFile = file;
                Log.LOGGER.info(directory.getName() + strings[32]);
                readConfig(locFile);
                // Without diagnostics the file falls through to the directory test, which a plain
                // file fails.
                if (diag != null) continue;
            }
            if (file.isDirectory()) {
                if (file.getName().equalsIgnoreCase(strings[20])){
                    folderImages = file;
                    Log.LOGGER.info(directory.getName() + strings[9]);
                    File[] imageFiles = folderImages.listFiles();
                    // Only the first listed file sets the prefix; an empty folder leaves it null,
                    // which skips the per-file name check later.
                    File fileToParse = imageFiles.length > 0 ? imageFiles[0] : null;
                    Iterator<String> iterator = imageNames.iterator();
                    // without diagnostics the first name is taken before hasNext and matching does not stop the search
                    boolean checkNext = diag != null;
                    while (true) {
                        if (checkNext) {
                            if (!iterator.hasNext()) break;
                            checkNext = false;
                        } else {
                            String suffix = iterator.next();
                            if (fileToParse != null && fileToParse.getName().endsWith(suffix)) {
                                // The prefix is the file name with the suffix removed: a file
                                // set01_x with suffix _x gives set01. replace removes every
                                // occurrence, not just the one at the end.
                                prefix = fileToParse.getName().replace(suffix, "");
                                // With diagnostics the first matching suffix wins; without them,
                                // later matches overwrite the prefix.
                                if (diag != null) break;
                            }
                            checkNext = true;
                        }
                    }
                }
            }


        }
        if (locFile == null) {
            Log.LOGGER.error(directory.getName() + strings[35]);
            errors[ImageError.LocFileNotFound.getIndex()] = ImageError.LocFileNotFound;
        }
        // An empty config file is recorded in the same slot as a missing one, so only one of the
        // two can appear.
        if (locFile != null && locFile.length() == 0) {
            Log.LOGGER.error(directory.getName() + strings[31]);
            errors[ImageError.LocFileNotFound.getIndex()] = ImageError.LocFileEmpty;
        }

        if (folderImages == null) {
            Log.LOGGER.error(directory.getName() + strings[18]);
            errors[ImageError.IMGFolderNotFound.getIndex()] = ImageError.IMGFolderNotFound;
            if (diag == null) {
                checkImageFiles(folderImages);
            }
        } else {
            checkImageFiles(folderImages);
        }


        Log.LOGGER.info(strings[23]);
        ImageError[] result = errors;
        // When counters are present, ImageError gets a three-element diagnostics array, so later
        // calls in every method take the diagnostics path.
        if (Diagnostics.getCounters() != null) {
            ImageError.setDiagnostics(new Diagnostics[3]);
        }
        return result;
    }

    private void checkImageFiles(File folderImages) {
        Diagnostics[] diag = ImageError.getDiagnostics();

        if (configFound) {
            // With a config, a folder holding at least expectedImageCount entries is accepted
            // without the name check.
            if (folderImages.listFiles().length >= expectedImageCount) {
                return;
            }
            Log.LOGGER.error(directory.getName() + strings[11]);
            errors[ImageError.MissingImages.getIndex()] = ImageError.MissingImages;
            // With diagnostics a short count ends the check; without them the names are still
            // compared.
            if (diag != null) {
                return;
            }
        }
        if (prefix != null) {
            boolean empty = false;
            File[] files = folderImages.listFiles();
            int length = files.length;
            int i = 0;
            // without diagnostics the first file is visited before the bounds check
            boolean checkBounds = diag != null;
            while (true) {
                if (checkBounds) {
                    if (i >= length) break;
                    checkBounds = false;
                } else {
                    File file = files[i];
                    String fileName = file.getName();
                    // Any zero-length file marks the set as having empty images.
                    if (file.length() == 0L) {
                        empty = true;
                    }
                    // Names are reduced to their suffix before removal, so with prefix set01 the
                    // file set01_x removes _x from the expected list; names not in the list change
                    // nothing.
                    if (fileName.startsWith(prefix)) {
                        fileName = fileName.substring(prefix.length());
                    }
                    imageNames.remove(fileName);
                    i++;
                    checkBounds = true;
                }
            }
            if (empty) {
                Log.LOGGER.error(directory.getName() + strings[34]);
                // EmptyImages is stored in the NoColoredImages slot, where a later NoColoredImages
                // result replaces it.
                errors[ImageError.NoColoredImages.getIndex()] = ImageError.EmptyImages;
            }
            // Exactly four names left, as when seven of the eleven are found, are tested against a
            // fixed set of four; only that exact set reports NoColoredImages.
            if (imageNames.size() == 4) {
                if (imageNames.containsAll(Arrays.asList(strings[26], strings[19], strings[25], strings[21]))) {
                    Log.LOGGER.error(directory.getName() + strings[0]);
                    errors[ImageError.NoColoredImages.getIndex()] = ImageError.NoColoredImages;
                    if (diag != null) {
                        return;
                    }
                }
                // Reached when the four missing names are some other four, or after
                // NoColoredImages when diagnostics are absent.
                Log.LOGGER.error(directory.getName() + strings[5]);
                errors[ImageError.MissingImages.getIndex()] = ImageError.MissingImages;
                if (diag != null) {
                    return;
                }
            }
            // Any other leftover name means images are missing.
            if (!imageNames.isEmpty()) {
                Log.LOGGER.error(directory.getName() + strings[5]);
                errors[ImageError.MissingImages.getIndex()] = ImageError.MissingImages;
            }
        }
    }

    private void readConfig(File locFile) {
        Diagnostics[] diag = ImageError.getDiagnostics();

        try {
            // The whole file is read as text with the platform default charset.
            String fileToString = new String(Files.readAllBytes(locFile.toPath()));
            String value = this.extractValue(fileToString, strings[13]);
            // Only two values, compared without case, enable the size-based count; any other value
            // clears configFound.
            if (value.equalsIgnoreCase(strings[15]) || value.equalsIgnoreCase(strings[28])) {
                Log.LOGGER.info(directory.getName() + strings[12]);
                configFound = true;
                // A non-numeric value throws NumberFormatException, which is not caught here.
                int wv = Integer.parseInt(extractValue(fileToString, strings[6]));
                int hv = Integer.parseInt(extractValue(fileToString, strings[14]));
                // Each dimension is divided by 1024 with integer division before multiplying, then
                // one is added: width 4096 and height 2048 give 4 * 2 + 1 = 9, and a dimension
                // below 1024 gives 1.
                expectedImageCount = wv / 1024 * (hv / 1024) + 1;
                if (diag != null) {
                    return;
                }
            }
            Log.LOGGER.info(directory.getName() + strings[30]);
            configFound = false;
        }catch (IOException e)
        {
            // A read failure is logged and leaves configFound and expectedImageCount unchanged.
            Log.LOGGER.error(strings[16]);
            e.printStackTrace();
        }


    }

    /**
     * Returns the value on the last line holding the key. The text from the key's last occurrence
     * to the next newline is split on a separator pattern and the second piece is kept. A second
     * pattern is then deleted and the spaces are trimmed. The key must occur and be followed by a
     * newline, or substring throws; a line without the separator throws on index 1.
     */
    private String extractValue(String fileToString, String s) {
        int imagePositionStart = fileToString.lastIndexOf(s);
        int imagePositionEnd = fileToString.indexOf('\n', imagePositionStart);
        String pair = fileToString.substring(imagePositionStart, imagePositionEnd);
        String value = pair.split(strings[27])[1].replaceAll(strings[22], "").trim();
        return value;
    }

    /**
     * Filled by the static initializer and read by index throughout, for expected names, log
     * messages, file-name tests and config keys.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[38];
        int count = 0;
        String encoded = "";
        int end = "".length();
        int segmentLength = 24;
        int position = -1;
        int seed = 36;
        boolean lastPart = false;
        while (true) {
            position++;
            if (encoded.isEmpty()) break;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 13;
                        break;
                    case 4:
                        key = 104;
                        break;
                    case 5:
                        key = 61;
                        break;
                    default:
                        key = 94;
                        break;
                }
                // Each char is XORed with seed ^ key, the key cycling through seven constants by
                // index, so with seed 36 the first char of a segment is XORed with 36 ^ 3 = 39.
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < end) {
                // the length of the next segment precedes it
                segmentLength = encoded.charAt(position);
                continue;
            }
            // The second part uses seed 85 and first segment length 6; after it the loop ends.
            if (lastPart) break;
            encoded = "";
            end = "".length();
            segmentLength = 6;
            position = -1;
            seed = 85;
            lastPart = true;
        }
        strings = decoded;
    }
}
