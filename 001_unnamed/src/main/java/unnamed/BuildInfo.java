/*
 * Keeps build metadata (timestamp, description and manifest text) in static fields that either
 * manifest or properties reading fills in, and the last reader called wins. A static initializer
 * first fills a string table that supplies the keys, format patterns and defaults, then derives
 * the directory fields from it. The getters return the current state.
 */
package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Manifest;

public class BuildInfo {
    /**
     * These are set once in the static initializer from the string table, and dirName also takes a
     * column name from ExportUtil.
     */
    public static final String fileName;
    public static final String dirName;
    public static final Path baseDir;
    private static final String label;
    private static final String blank = "";

    /**
     * Shared mutable state that both reader methods overwrite; until one runs, the values are the
     * defaults set in the static initializer.
     */
    private static String timestamp;
    private static String description;
    private static String manifestText;

    public static final boolean enabled = true;

    /**
     * Read by fixed index everywhere, and filled in the static initializer before any method can
     * use it.
     */
    private static final String[] strings;

    public static String getManifestText() {
        return manifestText;
    }

    public static String getConstant() {
        return strings[1];
    }

    public static String getBlank() {
        return "";
    }

    public static String getTimestamp() {
        return timestamp;
    }

    public static String getDescription() {
        return description;
    }

    private BuildInfo() {
    }

    /**
     * If the named section is absent, manifestText and description keep their earlier values and
     * creatorUserName stays null, so nothing is appended.
     */
    public static void readManifest(Manifest manifest) {
        System.out.println(strings[27]);

        Map<java.lang.String, java.util.jar.Attributes> entries = manifest.getEntries();
        java.util.jar.Attributes moduleInfo = entries.get(strings[16]);
        String moduleName = strings[8];
        String moduleVersion = blank;

        // Only null versus non-null matters here: when names is non-null, each key sets only its
        // own field.
        String[] names = Helpers.loadNames();

        String creatorUserName = null;
        if (moduleInfo != null) {
            List<String> lines = new ArrayList<>(moduleInfo.size());

            for (Map.Entry<Object, Object> entry : moduleInfo.entrySet()) {
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                lines.add(key + strings[13] + value);
                // when no names were loaded, a matched value also falls through to the later fields
                if (key.equals(strings[4])) {
                    timestamp = value;
                    if (names != null) {
                        continue;
                    }
                    moduleVersion = value;
                    moduleName = value;
                    creatorUserName = value;
                } else if (key.equals(strings[12])) {
                    moduleVersion = value;
                    if (names != null) {
                        continue;
                    }
                    moduleName = value;
                    creatorUserName = value;
                } else if (key.equals(strings[2])) {
                    moduleName = value;
                    if (names == null) {
                        creatorUserName = value;
                    }
                } else if (key.equals(strings[11])) {
                    creatorUserName = value;
                }
            }

            // Sorting makes the joined text independent of attribute iteration order, using
            // case-sensitive natural String order.
            lines.sort((s1, s2) -> s1.compareTo(s2));

            manifestText = String.join("\n", lines);

            description = String.format(strings[5], moduleName,
                    moduleVersion);
        }

        // An empty creator is skipped, so no separator from the format is appended.
        if (creatorUserName != null && !creatorUserName.equals(blank)) {
            description = String.format(strings[3], description,
                    creatorUserName);
        }
    }

    public static void readVersionInfo(Properties p, Properties general, Properties gen) {
        // Delegates to readProperties with the two property sets it reads.
        readProperties(general, gen);
    }

    public static void readProperties(Properties general, Properties gen) {
        // A missing or non-numeric property throws NumberFormatException here; since this happens
        // before any assignment, description and timestamp keep their old values.
        int major = Integer.parseInt(general.getProperty(strings[22], blank));
        int minor = Integer.parseInt(general.getProperty(strings[20], blank));
        int service = Integer.parseInt(general.getProperty(strings[18], blank));
        int build = Integer.parseInt(gen.getProperty(strings[9], blank));
        String name = general.getProperty(strings[24], blank);

        // Four integers fill the pattern in order, for example major 1, minor 2, service 3, build
        // 45.
        description = String.format(strings[28], major, minor, service, build);

        if (name != null && !name.equals(blank)) {
            description = String.format(strings[17], description, name);
        }

        SimpleDateFormat sdf = new SimpleDateFormat(strings[15]);
        // Records the time readProperties runs, formatted with the pattern from the table.
        timestamp = sdf.format(new Date());

        // Appended after the optional name, so it always ends the description.
        description += strings[19];
    }

    static {
        // decodes the string table from two packed blocks of length-prefixed, XOR-masked parts
        String[] decoded = new String[33];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Each block starts with a fixed length for its first part; later lengths come from the
        // character after each part.
        int partLength = 12;
        int pos = -1;
        int key = 90;
        boolean secondBlock = false;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            String part = packed.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            int k = 0;
            do {
                int mask;
                // The mask cycles through seven values by character index within the part and is
                // combined with the block's own key.
                switch (k % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // The character at pos gives the next part's length, and the increment at the top of
            // the loop moves past it.
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // Once the first block is exhausted, the state is reset for the second block, and the
            // end of the second block ends decoding.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = 14;
            pos = -1;
            key = 79;
            secondBlock = true;
        }
        strings = decoded;
        label = strings[10];
        fileName = strings[25];
        // This makes BuildInfo's initialization depend on ExportUtil's static state being ready.
        String columnName = ExportUtil.NAME_COLUMN.getName();
        dirName = strings[6] + columnName;
        // Resolves dirName under a root path taken from the table.
        baseDir = Paths.get(strings[30], BuildInfo.dirName);
        timestamp = strings[32];
        description = strings[26];
    }
}
