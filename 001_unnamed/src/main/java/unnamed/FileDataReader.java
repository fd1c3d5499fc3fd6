/*
 * Fills the per-file field maps gathered by DirectoryScanner with values read from each file's
 * text. extractValues takes the scanner's map itself, sets two fields from the file's path and
 * name, then checks every line for each field key and stores the text that follows it. Because the
 * map is shared, DirectoryScanner.scan must run first, and ReportWriter2.writeReport later reads
 * the same map through getFileData. Field keys and log texts come from the decodedStrings table
 * built in the static initialiser.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileDataReader {
    /**
     * Once extractValues has run, the same object as DirectoryScanner's collected map; null before
     * that.
     */
    private static HashMap<File, HashMap<String, String>> fileData;
    /**
     * Null from class load. When non-null, each loop below runs its first pass without checking
     * for a next element, and FlagStore gets a two-element array.
     */
    private static String rootPath;
    private static final String[] decodedStrings;

    // decodes the string table
    static {
        String[] decoded = new String[8];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char step = '\u0010';
        int pos = -1;
        // Runs before any caller can act, so rootPath starts out null.
        setRootPath(null);
        // Same scheme as the other string tables: length-prefixed chunks, each char XORed with the
        // key and a mask from a seven-step cycle, results interned in order; this class uses its
        // own key and mask values.
        l1: while (true) {
            int key = 50;
            pos++;
            if (encoded.isEmpty()) { decodedStrings = decoded; break; }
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
                                    decoded[index++] = value;
                                    if ((pos += step) < encodedLength) {
                                        step = encoded.charAt(pos);
                                        break;
                                    }
                                    decodedStrings = decoded;
                                    break l1;
                                default:
                                    decoded[index++] = value;
                                    if ((pos += step) < encodedLength) {
                                        step = encoded.charAt(pos);
                                        continue l1;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    step = '\r';
                                    pos = -1;
                                    break;
                            }
                            key = 60;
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
                                mask = 103;
                                break;
                            case 1:
                                mask = 50;
                                break;
                            case 2:
                                mask = 100;
                                break;
                            case 3:
                                mask = 27;
                                break;
                            case 4:
                                mask = 30;
                                break;
                            case 5:
                                mask = 39;
                                break;
                            default:
                                mask = 94;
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

    public static void extractValues() {
        final String rootPath = getRootPath();
        // Not copied, so every replace below changes the maps DirectoryScanner stored. If scan has
        // not run, this is null and entrySet throws NullPointerException.
        fileData = DirectoryScanner.getCollected();

        Iterator<Map.Entry<File, HashMap<String, String>>> entries = fileData.entrySet().iterator();
        boolean skipCheck = rootPath != null;
        if (skipCheck) {
            FlagStore.setFlags(new int[2]);
        }

        // Each entry's map is updated in place. Map.replace rewrites only keys already present, so
        // a field the map lacks is never added.
        while (skipCheck || entries.hasNext()) {
            skipCheck = false;
            Map.Entry<File, HashMap<String, String>> entry = entries.next();
            AppLog.logger.info(decodedStrings[7] + entry.getKey().getName() + "");

            // record the full path
            fileData.get(entry.getKey()).replace(decodedStrings[0], entry.getKey().getPath());

            // substring(length-3).toUpperCase()
            String name = entry.getKey().getName();
            // For a name such as "data.csv" this gives "CSV". A name shorter than three chars
            // makes substring throw StringIndexOutOfBoundsException, which neither catch handles.
            String key4Value = name.substring(name.length() - 3).toUpperCase();
            fileData.get(entry.getKey()).replace(decodedStrings[4], key4Value);

            try {
                BufferedReader fileReader = new BufferedReader(new FileReader(entry.getKey()));

                // Every field key is tested against every line, so a key found on several lines
                // keeps the value from the last one.
                String line = fileReader.readLine();
                boolean skipLineCheck = rootPath != null;

                while (skipLineCheck || line != null) {
                    skipLineCheck = false;
                    // Replacing the value of an existing key does not change the key set, so
                    // rewriting values while this iterator is open raises no
                    // ConcurrentModificationException.
                    Iterator<String> fields = fileData.get(entry.getKey()).keySet().iterator();
                    boolean skipFieldCheck = rootPath != null;

                    while (skipFieldCheck || fields.hasNext()) {
                        skipFieldCheck = false;
                        String field = fields.next();

                        // contains matches the key literally, while split treats it as a regular
                        // expression, so a key holding regex metacharacters is cut by its pattern
                        // meaning.
                        if (line.contains("" + field + "")) {
                            // cut the value for this key out of the line
                            String rest = line.split("" + field + "", -1)[1];
                            // With limit -1, trailing empty parts are kept, so element [1] is the
                            // text between the first and second match of the key, or "" when the
                            // key ends the line. For key K and line "xK42yKz", the first split
                            // gives "42y". That text is then cut at the first
                            // decodedStrings[2]+key, and the part before it is kept.
                            String value = rest.split(decodedStrings[2] + field + "")[0];
                            fileData.get(entry.getKey()).replace(field, value);
                            AppLog.logger.info(field + decodedStrings[3] + value);
                        }
                    }

                    line = fileReader.readLine();
                }

                fileReader.close();

            } catch (FileNotFoundException e) {
                // Logged with the file's path, then the loop moves on, so that entry keeps only
                // the two fields set from its path and name.
                AppLog.logger.error(decodedStrings[5] + entry.getKey().getPath() + decodedStrings[6]);
                e.printStackTrace();

            } catch (IOException e) {
                // A read error ends this file's pass with a generic message; values already
                // replaced stay in the map.
                AppLog.logger.error(decodedStrings[1]);
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until extractValues runs; after that, the same object as
     * DirectoryScanner.getCollected().
     */
    public static HashMap<File, HashMap<String, String>> getFileData() {
        return fileData;
    }

    public static void setRootPath(String newRoot) {
        rootPath = newRoot;
    }

    public static String getRootPath() {
        return rootPath;
    }
}
