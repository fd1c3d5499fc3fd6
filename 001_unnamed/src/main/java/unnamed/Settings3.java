/*
 * Keeps program-wide settings in static fields. The static initializer fills them with defaults,
 * and load overwrites them from a PropertyMap. load copies some raw values into a derived settings
 * map, created on first need, and writes others straight into the static numeric and string
 * fields. The getters read that derived map and fall back to null or a fixed number when it is
 * absent. Lookup keys come from a table built in the static initializer, and no locking guards the
 * shared static fields.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Holds static settings read from a property map.
 */
public class Settings3 {

    public static final int STATE_NONE = 0, STATE_ONE = 1, STATE_TWO = 2, STATE_THREE = 3,
        STATE_FOUR = 4;

    /**
     * Returned by getDepth when there are no settings or they lack the depth entry.
     */
    public static final int DEFAULT_DEPTH = 18;

    public static float epsilon;

    public static double minDelta, midpoint, lowWeight, highWeight;

    public static boolean enabled;

    public static String[] characters;

    /**
     * rawSettings is the map last passed to load. settings is built from it and stays null until
     * load finds at least one of the first five entries it checks.
     */
    public static PropertyMap settings, rawSettings;

    /** The icon of each content type of the tool window's table, by type; the window's parts, by name. */
    public static PropertyMap contentTypeIcons = new PropertyMap(), sharedContext;

    private static final String[] keys;

    static {

        // Decodes the lookup keys.
        String[] strings = new String[37];
        int entry = 0;
        String string = "";
        int length = string.length();
        int mode = 18;
        int keyCurrent = 33;
        boolean secondPart = false;
        int index = -1;

        // Each pass XORs one chunk with keyCurrent ^ a mask that cycles through seven values by
        // position. The char after the chunk gives the next chunk's length. A second string with
        // its own key and chunk length is processed before the loop ends.
        while (true) {

            index++;

            if (string.isEmpty()) break;
            char[] chars = string.substring(index, index + mode).toCharArray();

            int i = 0;

            do {

                int keyIndex;

                switch(i % 7) {

                    case 0:

                        keyIndex = 3;

                        break;

                    case 1:

                        keyIndex = 39;

                        break;

                    case 2:

                        keyIndex = 14;

                        break;

                    case 3:

                        keyIndex = 103;

                        break;

                    case 4:

                        keyIndex = 37;

                        break;

                    case 5:

                        keyIndex = 59;

                        break;

                    default:

                        keyIndex = 85;

                }

                chars[i] = (char)(chars[i] ^ (keyCurrent ^ keyIndex));

                i++;

            } while(i < chars.length);

            strings[entry++] = new String(chars).intern();

            index += mode;

            if(index < length) {

                mode = string.charAt(index);

                continue;
            }

            if(secondPart) {

                break;
            }

            secondPart = true;

            string = "";
            length = string.length();
            mode = 21;
            keyCurrent = 118;
            index = -1;
        }

        keys = strings;

        // These defaults stay in force until load finds the matching entry.
        epsilon = 0.005f;

        minDelta = 0.01;

        midpoint = 0.5D;

        lowWeight = 0.2;

        highWeight = 0.5D;

        enabled = true;

        rawSettings = new PropertyMap();
    }

    /**
     * Reads the settings from the given property map.
     * @param properties Map holding the raw settings.
     */
    public static void load(PropertyMap properties) {

        // rawSettings is replaced on each call, but settings is never cleared, so entries set by
        // an earlier load remain unless they are overwritten.
        rawSettings = properties;

        // Each of the next five blocks creates settings only on first use. If none of them runs,
        // settings stays null and the getters return their fallbacks.
        if(rawSettings.has(Settings3.keys[24])) {

            if(settings == null) {

                settings = new PropertyMap();
            }

            // The raw value must be a String, and it is split on ';', so "a;b" gives {"a", "b"}.
            // getNames later casts the stored value back to String[].
            settings.set(Settings3.keys[22],
                ((String)rawSettings.getValue(Settings3.keys[17])).split(";"));
        }

        if(rawSettings.has(Settings3.keys[34])) {

            if(settings == null) {

                settings = new PropertyMap();
            }

            // Unlike the other blocks, this hands the raw String to add instead of storing it
            // under a key.
            settings.add((String)rawSettings.getValue(Settings3.keys[9]));
        }

        if(rawSettings.has(Settings3.keys[6])) {

            if(settings == null) {

                settings = new PropertyMap();
            }

            String value = (String)rawSettings.getValue(Settings3.keys[16]);

            // A null value skips the parse and leaves any list stored by an earlier load in place.
            if(value != null) {

                ArrayList list = ConfigParser.parseList(value);

                settings.set(Settings3.keys[7], list);
            }
        }

        if(rawSettings.has(Settings3.keys[18])) {

            if(settings == null) {

                settings = new PropertyMap();
            }

            PropertyMap parsed = ConfigParser.parseMap((String)rawSettings.getValue(Settings3.keys[35]));

            settings.set(Settings3.keys[1], parsed);
        }

        if(rawSettings.has(Settings3.keys[28])) {

            if(settings == null) {

                settings = new PropertyMap();
            }

            settings.set(Settings3.keys[3], (String)rawSettings.getValue(Settings3.keys[14]));
        }

        if(rawSettings.has(Settings3.keys[20])) {

            // Written straight to the static field rather than to settings, so it applies even
            // while settings is null.
            characters = ((String)rawSettings.getValue(Settings3.keys[8])).split(";");
        }

        if(rawSettings.has(Settings3.keys[23])) {

            // The raw value must be a Double, or the cast throws ClassCastException; it is then
            // narrowed to float.
            epsilon = (float)((Double)rawSettings.getValue(Settings3.keys[10])).doubleValue();
        }

        if(rawSettings.has(Settings3.keys[0])) {

            // This block and the three after it unbox a Double into a static field. A non-Double
            // value throws ClassCastException, and a null value throws NullPointerException.
            minDelta = (Double)rawSettings.getValue(Settings3.keys[11]);
        }

        if(rawSettings.has(Settings3.keys[30])) {

            midpoint = (Double)rawSettings.getValue(Settings3.keys[25]);
        }

        if(rawSettings.has(Settings3.keys[12])) {

            lowWeight = (Double)rawSettings.getValue(Settings3.keys[36]);
        }

        if(rawSettings.has(Settings3.keys[26])) {

            highWeight = (Double)rawSettings.getValue(Settings3.keys[29]);
        }

        // Unlike the other fields, this is assigned on every load, with true passed as
        // getBoolean's fallback.
        enabled = rawSettings.getBoolean(Settings3.keys[5], true);
    }

    /**
     * @return String array held in the settings, or null if there are no settings.
     */
    public static String[] getNames() {

        if(settings == null) {

            return null;
        }

        return (String[])settings.getValue(Settings3.keys[15]);
    }

    public static int getDepth() {

        if(settings == null) {

            return DEFAULT_DEPTH;
        }

        if(settings.has(Settings3.keys[4])) {

            // The stored value must be a decimal integer String: "24" gives 24, while a
            // non-numeric value throws NumberFormatException.
            return Integer.parseInt((String) settings.getValue(Settings3.keys[31]));
        }

        return DEFAULT_DEPTH;
    }

    /**
     * @return false only if the settings hold the matching flag value, otherwise true.
     */
    public static boolean isActive() {

        if(settings == null) {

            return true;
        }

        if(settings.has(Settings3.keys[13])) {

            // The comparison ignores case, so any case variant of that key string makes this
            // return false.
            return !((String) settings.getValue(Settings3.keys[21]))
                .equalsIgnoreCase(Settings3.keys[2]);
        }

        return true;
    }

    public static String getTitle() {

        if(settings == null) {

            return null;
        }

        return (String)settings.getValue(Settings3.keys[33]);
    }

    public static String getPath() {

        if(settings == null) {

            return null;
        }

        return (String)settings.getValue(Settings3.keys[27]);
    }

    /**
     * @return List of maps held in the settings. May be null.
     */
    public static ArrayList<PropertyMap> getEntries() {

        if(settings == null) {

            return null;
        }

        return (ArrayList)settings.getValue(Settings3.keys[19]);
    }

    /**
     * @return PropertyMap held in the settings, or null.
     */
    public static PropertyMap getOptions() {

        if(settings == null) {

            return null;
        }

        return (PropertyMap) settings.getValue(Settings3.keys[32]);
    }

    /** @return the longest property value the tool window's table shows, in characters */
    public static int getMaxPropertyValueLength() {

        // Falls back to 100 when there are no settings, and also passes 100 as getInt's default.
        return settings == null ? 100 : settings.getInt("maxPropertyValueLength", 100);
    }

    /** @return the most elements the tool window's table lists */
    public static int getMaxSize() {

        // Same pattern as above, with 1000 as the fallback and default.
        return settings == null ? 1000 : settings.getInt("maxSize", 1000);
    }
}
