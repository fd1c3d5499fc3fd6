/*
 * Holds static configuration: string keys and names taken by index from a table filled once in the
 * static initializer, a default level range, a few mutable flags, and per-DocumentKind feature
 * settings. buildSettings turns a DocumentKind into a PropertyMap of thirteen boolean entries. It
 * uses ordinalMap to translate the enum's ordinal into a case number; that map is built on first
 * use and then cached. The string getters and key constants read the table, so they rely on class
 * initialization, which the JVM runs before any static member is used.
 */
package unnamed;

import annotations.NotNull;

public class ConfigDefaults {

    /**
     * Legacy flag, set to true by the static initializer; within this class only setActive changes
     * it and only getActive reads it.
     */
    @Deprecated
    protected static boolean active;

    @Deprecated
    public static void setActive(boolean active) {
        ConfigDefaults.active = active;
    }

    @Deprecated
    public static boolean getActive() {
        return active;
    }

    /**
     * tagPrefix and tagSuffix are both assigned table entry 10, so they always hold the same
     * string.
     */
    private static final String tagPrefix;

    private static final String tagSuffix;

    /**
     * minLevel and maxLevel are the literals 1 and 3; bounds is built from its own literals rather
     * than from these fields, so changing one does not change the other.
     */
    private static final int minLevel = 1;

    private static final int maxLevel = 3;

    /**
     * Single shared instance; getBounds hands every caller the same object.
     */
    private static final Bounds2 bounds;

    private static final String groupKey;

    /**
     * Each public key is read from a fixed table position, assigned in the static block.
     */
    public static final String headerKey;

    public static final String indexKey;

    public static final String jsonKey;

    public static final String kindKey;

    public static final String listKey;

    public static final String mapKey;

    public static final String nameKey;

    public static final String outKey;

    public static final String pathKey;

    /**
     * Public and mutable, starting as false.
     */
    public static boolean debugMode;

    /**
     * rootKey, sessionKey and tokenKey take entries 9, 17 and 11, while getRootName,
     * getSessionName and getTokenName return entries 12, 16 and 15 instead.
     */
    @NotNull
    private static final String rootKey;

    @NotNull
    private static final String sessionKey;

    @NotNull
    private static final String tokenKey;
    public static Bounds2 getBounds() { return bounds; }

    /**
     * Delegates to Bounds2.parse and treats the range 0..0 as meaning no bounds; a parsed min 0
     * and max 0 returns null, while min 0 and max 2 comes back unchanged, so callers must check
     * for null.
     */
    public static Bounds2 parseBounds(String pString) {
        Bounds2 lBounds = Bounds2.parse(pString);
        return ((lBounds.min == 0) && (lBounds.max == 0)) ? null : lBounds;
    }

    /**
     * Protected so the class can be subclassed but not freely instantiated; every member is
     * static.
     */
    protected ConfigDefaults() { }

    @NotNull
    public static String getTagName() { return tagPrefix; }

    /**
     * Entry 14, which differs from entry 18 held by headerKey.
     */
    @NotNull
    public static String getHeaderName() { return stringTable[14]; }

    @NotNull
    public static String getTokenName() { return stringTable[15]; }

    @NotNull
    public static String getRootName() { return stringTable[12]; }

    @NotNull
    public static String getSessionName() { return stringTable[16]; }

    public static String getGroupName() { return stringTable[13]; }

    /**
     * Each call returns a new PropertyMap, so callers may change it freely. Keys 1 to 13 first
     * default to true, then the kind's case number overwrites all thirteen with that kind's
     * pattern. For example, RecycleBin maps to 4, which leaves only keys 3, 7 and 11 true.
     */
    public static PropertyMap buildSettings(DocumentKind pKind) {
        PropertyMap lConfig = new PropertyMap();

        lConfig.put(1, true);

        int[] lParams = AppPaths.getFlags();
        lConfig.put(2, true);
        lConfig.put(3, true);
        lConfig.put(4, true);
        lConfig.put(5, true);
        lConfig.put(6, true);
        lConfig.put(7, true);
        lConfig.put(8, true);
        lConfig.put(9, true);
        lConfig.put(10, true);
        lConfig.put(11, true);
        lConfig.put(12, true);
        lConfig.put(13, true);
        // A null pKind throws NullPointerException on ordinal(); a kind whose slot was never
        // filled reads 0 and falls through to default.
        switch (ordinalMap()[pKind.ordinal()]) {
            // NULL keeps every key at its true default.
            case 1:
                return lConfig;
            case 2:
                lConfig.put(1, false);
                lConfig.put(2, false);
                lConfig.put(3, true);
                lConfig.put(4, false);
                lConfig.put(5, true);
                lConfig.put(6, true);
                lConfig.put(7, true);
                lConfig.put(8, false);
                lConfig.put(9, false);
                lConfig.put(10, false);
                lConfig.put(11, true);
                lConfig.put(12, false);
                lConfig.put(13, false);
                return lConfig;
            // ImportedFiles matches the Subscriptions pattern except that key 13 stays true.
            case 3:
                lConfig.put(1, false);
                lConfig.put(2, false);
                lConfig.put(3, true);
                lConfig.put(4, false);
                lConfig.put(5, true);
                lConfig.put(6, true);
                lConfig.put(7, true);
                lConfig.put(8, false);
                lConfig.put(9, false);
                lConfig.put(10, false);
                lConfig.put(11, true);
                lConfig.put(12, false);
                lConfig.put(13, true);
                return lConfig;
            case 4:
                lConfig.put(1, false);
                lConfig.put(2, false);
                lConfig.put(3, true);
                lConfig.put(4, false);
                lConfig.put(5, false);
                lConfig.put(6, false);
                lConfig.put(7, true);
                lConfig.put(8, false);
                lConfig.put(9, false);
                lConfig.put(10, false);
                lConfig.put(11, true);
                lConfig.put(12, false);
                lConfig.put(13, false);
                return lConfig;
            // Case order in a switch has no effect; ViewportObjects leaves keys 4, 5, 7, 8, 9 and
            // 11 true.
            case 11:
                lConfig.put(1, false);
                lConfig.put(2, false);
                lConfig.put(3, false);
                lConfig.put(4, true);
                lConfig.put(5, true);
                lConfig.put(6, false);
                lConfig.put(7, true);
                lConfig.put(8, true);
                lConfig.put(9, true);
                lConfig.put(10, false);
                lConfig.put(11, true);
                lConfig.put(12, false);
                lConfig.put(13, false);
                return lConfig;
            // AutoloadFiles keeps only key 3 true.
            case 5:
                lConfig.put(1, false);
                lConfig.put(2, false);
                lConfig.put(3, true);
                lConfig.put(4, false);
                lConfig.put(5, false);
                lConfig.put(6, false);
                lConfig.put(7, false);
                lConfig.put(8, false);
                lConfig.put(9, false);
                lConfig.put(10, false);
                lConfig.put(11, false);
                lConfig.put(12, false);
                lConfig.put(13, false);
                return lConfig;
            case 6:
                lConfig.put(1, false);
                lConfig.put(2, true);
                lConfig.put(3, true);
                lConfig.put(4, false);
                lConfig.put(5, true);
                lConfig.put(6, true);
                lConfig.put(7, true);
                lConfig.put(8, false);
                lConfig.put(9, true);
                lConfig.put(10, true);
                lConfig.put(11, true);
                lConfig.put(12, true);
                lConfig.put(13, true);
                return lConfig;
            // ConnectedImports keeps only key 5 true.
            case 7:
                lConfig.put(1, false);
                lConfig.put(2, false);
                lConfig.put(3, false);
                lConfig.put(4, false);
                lConfig.put(5, true);
                lConfig.put(6, false);
                lConfig.put(7, false);
                lConfig.put(8, false);
                lConfig.put(9, false);
                lConfig.put(10, false);
                lConfig.put(11, false);
                lConfig.put(12, false);
                lConfig.put(13, false);
                return lConfig;
            // ValidationProcess turns every key off.
            case 8:
                lConfig.put(1, false);
                lConfig.put(2, false);
                lConfig.put(3, false);
                lConfig.put(4, false);
                lConfig.put(5, false);
                lConfig.put(6, false);
                lConfig.put(7, false);
                lConfig.put(8, false);
                lConfig.put(9, false);
                lConfig.put(10, false);
                lConfig.put(11, false);
                lConfig.put(12, false);
                lConfig.put(13, false);
                return lConfig;
            // PlanningImports behaves like NULL and keeps all thirteen keys true.
            case 9:
                return lConfig;
            // TagElements matches the DacElements pattern except that key 4 is true.
            case 10:
                lConfig.put(1, false);
                lConfig.put(2, true);
                lConfig.put(3, true);
                lConfig.put(4, true);
                lConfig.put(5, true);
                lConfig.put(6, true);
                lConfig.put(7, true);
                lConfig.put(8, false);
                lConfig.put(9, true);
                lConfig.put(10, true);
                lConfig.put(11, true);
                lConfig.put(12, true);
                lConfig.put(13, true);
                return lConfig;
            // Reached for slots left at 0, giving the all-true defaults.
            default:
                return lConfig;
        }
    }

    // Maps each DocumentKind to its case in buildSettings; kinds missing at runtime are skipped.
    static int[] ordinalMap() {
        // Fast path after the first build; the volatile read makes a map stored by another thread
        // visible complete.
        try {
            int[] cached = switchMap;
            if (cached != null) return cached;
        } catch (NoSuchFieldError e) {
            throw checkError(e);
        }

        // Sized from values() so every ordinal has a slot; slots not assigned below stay 0.
        int[] map = new int[DocumentKind.values().length];

        // Each constant has its own try, so a missing constant only leaves its slot at 0 and the
        // rest are still filled.
        try {
            map[DocumentKind.AutoloadFiles.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.ConnectedImports.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.DacElements.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.ImportedFiles.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.NULL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.PlanningImports.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.RecycleBin.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.Subscriptions.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.TagElements.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.ValidationProcess.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[DocumentKind.ViewportObjects.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }

        // Concurrent first calls may each build and store a map; the maps are identical, so
        // whichever write lands last changes nothing.
        switchMap = map;
        return map;
    }

    /**
     * Returns the error unchanged so the caller's throw rethrows the original.
     */
    private static NoSuchFieldError checkError(NoSuchFieldError e) {
        return e;
    }

    public static String title;

    /**
     * Null until the first ordinalMap call fills it.
     */
    private static volatile int[] switchMap = null;

    /**
     * Twenty slots; the fields and getters reference indices 0 through 19.
     */
    private static final String[] stringTable;

    static {
        // Decodes the string table: each entry is a length-prefixed run of XOR-masked characters.
        String[] dst = new String[20];
        int index = 0;
        String src = "";
        int srcLen = "".length();
        // ch holds the length of the entry about to be read.
        char ch = 5;
        int srcPos = -1;
        int mask = 59;
        int mode = -1;
        while (true) {
            ++srcPos;
            if (src.isEmpty()) break;
            // srcPos has just moved past the length character, so the entry is the next ch
            // characters.
            String raw = src.substring(srcPos, srcPos + ch);
            char[] data = raw.toCharArray();
            int pos = 0;
            do {
                byte xorBy;
                // The key is chosen by pos % 7, so the keys repeat every seven characters;
                // position 9 uses the same key as position 2.
                switch (pos % 7) {
                    case 0:
                        xorBy = 20;
                        break;
                    case 1:
                        xorBy = 4;
                        break;
                    case 2:
                        xorBy = 61;
                        break;
                    case 3:
                        xorBy = 91;
                        break;
                    case 4:
                        xorBy = 44;
                        break;
                    case 5:
                        xorBy = 116;
                        break;
                    default:
                        xorBy = 115;
                }

                // Each character is XORed with the source's mask combined with the positional key.
                data[pos] = (char) (data[pos] ^ (mask ^ xorBy));
                ++pos;
            } while (pos < data.length);

            // Interning makes equal entries share one String instance.
            String s2 = (new String(data)).intern();
            dst[index++] = s2;
            // Moves srcPos onto the length character of the following entry.
            srcPos += ch;
            if (srcPos < srcLen) {
                ch = src.charAt(srcPos);
                continue;
            }
            // mode is -1 while reading the first source and 0 for the second, so the loop ends
            // once the second source is used up.
            if (mode == 0) {
                break;
            }
            // The remaining entries come from a second source with a different mask.
            src = "";
            srcLen = "".length();
            ch = ' ';
            srcPos = -1;
            mask = 126;
            mode = 0;
        }

        // The table must be stored before the fields below, since each of them reads from it.
        stringTable = dst;
        tagPrefix = stringTable[10];
        tagSuffix = stringTable[10];
        groupKey = stringTable[4];
        headerKey = stringTable[18];
        indexKey = stringTable[1];
        jsonKey = stringTable[6];
        kindKey = stringTable[7];
        listKey = stringTable[2];
        mapKey = stringTable[3];
        nameKey = stringTable[19];
        outKey = stringTable[5];
        pathKey = stringTable[8];
        rootKey = stringTable[9];
        sessionKey = stringTable[17];
        tokenKey = stringTable[11];
        // Initial flag and range values, applied after the table-derived strings.
        active = true;
        bounds = new Bounds2(1, 3);
        debugMode = false;
        title = stringTable[0];
    }

}
