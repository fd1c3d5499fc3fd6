/*
 * Walks a folder tree and returns the folders that hold a marker file: a file named after the
 * folder plus one of three suffixes from the static string table, compared without case.
 * collectFiles recurses depth first and asks hasMarkerFile about each folder. Once a folder
 * matches, it is added and its subfolders are not visited. Whether ImageError reports diagnostics
 * decides the loop order, and also whether folders without a marker are added as well.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

public class FileCollector {

    /**
     * Filled once by the static initializer; indices 0, 1 and 3 are the marker suffixes, and 2 and
     * 4 start log messages.
     */
    private static final String[] strings;

    public static ArrayList<File> collectFiles(File folder) {
        // Read once per call; a null result makes the loop visit the first entry before testing
        // bounds, and makes a folder without a marker be added after its children.
        Diagnostics[] diag = ImageError.getDiagnostics();

        ArrayList<File> files = new ArrayList<>();
        // A NullPointerException from a null listing, here or in hasMarkerFile, returns the list
        // gathered so far instead of failing the whole walk.
        try {
            collect:
            {
                // Plain files and missing paths yield an empty list, which ends each branch of the
                // recursion.
                if (!folder.isDirectory()) return files;

                // A marked folder is added itself and its subtree is skipped.
                if (hasMarkerFile(folder)) break collect;

                Log.LOGGER.info(strings[2] + folder.getName());
                File[] content = folder.listFiles();
                int length = content.length;
                int i = 0;
                // without diagnostics the first entry is visited before the bounds check
                boolean checkBounds = diag != null;
                while (true) {
                    if (checkBounds) {
                        if (i >= length) {
                            // With diagnostics the folder itself is left out; without them,
                            // control leaves the block and the folder is added after its
                            // descendants.
                            if (diag == null) break collect;
                            return files;
                        }
                        checkBounds = false;
                    } else {
                        // Descendant results are appended in listing order, so deeper matches come
                        // before the caller's own entry.
                        files.addAll(collectFiles(content[i]));
                        i++;
                        checkBounds = true;
                    }
                }
            }

            Log.LOGGER.info(strings[4] + folder.getName() + "");
            files.add(folder);
            return files;
        }catch (NullPointerException e){
            return files;
        }
    }

    /**
     * Throws NullPointerException when listFiles returns null, for collectFiles to catch.
     */
    private static boolean hasMarkerFile(File folder) throws NullPointerException {

        Diagnostics[] diag = ImageError.getDiagnostics();

        File[] content = folder.listFiles();
        int length = content.length;
        int i = 0;
        // without diagnostics the first entry is visited before the bounds check
        boolean checkBounds = diag != null;

        while (true) {
            if (checkBounds) {
                if (i >= length) {
                    return false;
                }
                checkBounds = false;
                continue;
            }

            File file = content[i];

            if (file.isFile()){
                // For a folder named a, only a file named a followed by one of the three suffixes
                // counts, ignoring case; subfolders never match.
                if(file.getName().equalsIgnoreCase(folder.getName() + strings[1])) return true;
                if(file.getName().equalsIgnoreCase(folder.getName() + strings[0])) return true;
                if(file.getName().equalsIgnoreCase(folder.getName() + strings[3])) return true;
            }

            i++;
            checkBounds = true;
        }
    }

    // decodes the string table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int end = "".length();
        int segmentLength = 4;
        int position = -1;
        int seed = 102;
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
                        key = 11;
                        break;
                    case 1:
                        key = 125;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 7;
                        break;
                    case 4:
                        key = 60;
                        break;
                    case 5:
                        key = 30;
                        break;
                    default:
                        key = 12;
                        break;
                }
                // Each char is XORed with seed ^ key, the key cycling through seven constants by
                // index within the segment, so with seed 102 the first char is XORed with 102 ^ 11
                // = 109.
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
            // A second part is read with seed 67 and first segment length 7, after which the loop
            // ends.
            if (lastPart) break;
            encoded = "";
            end = "".length();
            segmentLength = 7;
            position = -1;
            seed = 67;
            lastPart = true;
        }
        strings = decoded;
    }
}
