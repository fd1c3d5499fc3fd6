/*
 * Walks a directory tree for a marker file in each folder and records each match as a key in a
 * static map, paired with a fresh field map from PathUtils.newFieldMap(). scan resets the map and
 * the counter, then hands the root to collectFiles, which goes into subfolders only where no match
 * was found. All state is static, so a new scan discards the previous result. getCollected returns
 * the live map, which FileDataReader.extractValues later fills in.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;

public class DirectoryScanner {
    /**
     * Number of files added to collected during the current scan; scan zeroes it before each walk
     * and logs it at the end.
     */
    private static int fileCount;
    private static HashMap<File, HashMap<String, String>> collected;
    private static File rootDir;
    private static boolean debugMode;
    /**
     * Read only by position: entries 0 and 6 are the two file names collectFiles compares against,
     * and the others are pieces of log text.
     */
    private static final String[] messages;

    // decodes the string table
    static {
        String[] words = new String[8];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char step = '\f';
        // The debug flag starts out true here, before any caller can change it; scan and
        // collectFiles read it through getDebugMode.
        setDebugMode(true);
        int pos = -1;
        // Each pass reads a chunk whose length is the char stored just before it. Every char is
        // XORed with the current key combined with a mask picked by the char's position modulo 7,
        // and the finished strings are interned and stored in order.
        l1: while (true) {
            int key = 39;
            pos++;
            if (encoded.isEmpty()) { messages = words; break; }
            String chunk = encoded.substring(pos, pos + step);
            int state = -1;
            while (true) {
                int mode = state;
                int prevState = state;
                char[] chars = chunk.toCharArray();
                int charsLength = chars.length;
                int charIndex = 0;
                int chunkLength = charsLength;
                char[] chars1 = chars;
                int key1 = key;
                int more;
                if (charsLength <= 1) {
                    more = 0;
                } else {
                    more = 1;
                }
                while (true) {
                    if (more != 0) {
                        int keyCopy = chunkLength;
                        char[] cur = chars1;
                        int key2 = key1;
                        chunkLength = keyCopy;
                        if (keyCopy <= charIndex) {
                            String value = new String(chars1).intern();
                            int idx2 = chunkLength;
                            switch (mode) {
                                case 0:
                                    words[index++] = value;
                                    if ((pos += step) < encodedLength) {
                                        step = encoded.charAt(pos);
                                        break;
                                    }
                                    messages = words;
                                    break l1;
                                default:
                                    words[index++] = value;
                                    if ((pos += step) < encodedLength) {
                                        step = encoded.charAt(pos);
                                        continue l1;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    step = '\f';
                                    pos = -1;
                                    break;
                            }
                            key = 62;
                            pos++;
                            chunk = encoded.substring(pos, pos + step);
                            state = 0;
                            break;
                        }
                        more = 0;
                        continue;
                    }
                    int keyCopy = key1;
                    char[] cur = chars1;
                    int idx = charIndex;
                    while (true) {
                        char[] out = cur;
                        int idx2 = idx;
                        int keyPart = keyCopy;
                        char ch = cur[idx];
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 24;
                                break;
                            case 1:
                                mask = 79;
                                break;
                            case 2:
                                mask = 121;
                                break;
                            case 3:
                                mask = 87;
                                break;
                            case 4:
                                mask = 50;
                                break;
                            case 5:
                                mask = 34;
                                break;
                            default:
                                mask = 117;
                                break;
                        }
                        out[idx2] = (char) (ch ^ (keyPart ^ mask));
                        charIndex++;
                        if (key1 != 0) {
                            more = 1;
                            break;
                        }
                        keyCopy = key1;
                        cur = chars1;
                        idx = key1;
                    }
                }
            }
        }
    }

    public static void scan(String rootPath) {
        // A new map on each call, so entries from an earlier scan are dropped rather than merged.
        collected = new HashMap<>();

        boolean verbose = getDebugMode();
        fileCount = 0;

        rootDir = new File(rootPath);

        // A path that does not exist or names a plain file skips the walk and logs an error with
        // the path; the count logged below is then 0.
        if (rootDir.isDirectory()) {
            collectFiles(rootDir);

            // With the debug flag off, a finished walk also sets FlagStore's flags to a
            // two-element zero array and logs the same line as the failure branch.
            if (!verbose) {
                FlagStore.setFlags(new int[2]);
                AppLog.logger.error(messages[2] + rootDir.getPath() + messages[7]);
            }
        } else {
            AppLog.logger.error(messages[2] + rootDir.getPath() + messages[7]);
        }

        AppLog.logger.info(messages[4] + fileCount + messages[1]);
    }

    private static void collectFiles(File directory) {
        boolean verbose = getDebugMode();
        boolean found = false;
        File[] files;
        File targetSub = null;

        try {
            int offset = 0;

            // listFiles returns null when a path cannot be listed; reading .length then throws the
            // NullPointerException caught at the bottom, which logs messages[3] and adds nothing
            // for this folder.
            for (int i = (files = directory.listFiles()).length; offset < i; ++offset) {
                File file = files[offset];

                // A file named messages[6] is taken at once: it is counted and stored, and the
                // method returns without checking the other files or any subfolder. A file named
                // messages[0] is only remembered, and with debug mode on, continue skips the
                // messages[6] test for it.
                if (file.isFile()) {
                    if (file.getName().equals(messages[0])) {
                        found = true;
                        targetSub = file;
                        if (verbose) {
                            continue;
                        }
                    }

                    if (file.getName().equals(messages[6])) {
                        ++fileCount;
                        collected.put(file, PathUtils.newFieldMap());
                        return;
                    }
                }
            }

            // Reached only when this folder has no messages[6] file; the remembered messages[0]
            // file is stored instead, and again no subfolder is visited.
            if (found) {
                ++fileCount;
                collected.put(targetSub, PathUtils.newFieldMap());
                return;
            }

            File[] files2;
            int index = 0;
            int length = (files2 = directory.listFiles()).length;
            // With debug mode on, the bound is checked before every element; with it off, the
            // first element is read before any check.
            boolean checkBounds = verbose;
            while (!checkBounds || index < length) {
                checkBounds = true;
                File subFile = files2[index];

                if (subFile.isDirectory()) {
                    AppLog.logger.info(messages[5] + subFile.getPath() + "");
                    // Depth-first: each subfolder is searched completely, and may add entries,
                    // before the next sibling is examined.
                    collectFiles(subFile);
                }
                ++index;
            }

        } catch (NullPointerException e) {
            AppLog.logger.error(messages[3]);
        }
    }

    /**
     * Returns the map itself, not a copy, so FileDataReader's changes land in this same object.
     */
    public static HashMap<File, HashMap<String, String>> getCollected() {
        return collected;
    }

    /**
     * The only flag scan and collectFiles consult; it must be set before scan to take effect.
     */
    public static void setDebugMode(boolean verbose) {
        debugMode = verbose;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static boolean isNotDebugMode() {
        return !getDebugMode();
    }
}
