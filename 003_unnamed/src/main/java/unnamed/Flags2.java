/*
 * Parses a source string into marker flags, a variant (1 or 2), a numeric index and two cleaned
 * names. It then builds composite lookup keys from those parts and fetches values from a
 * PropertyMap, falling back to less specific keys. Every marker, separator and suffix comes by
 * fixed index from a static string table built once at class load, so all methods depend on that
 * initializer. angleHit reuses the lookup to test whether a stored angle lies strictly inside a
 * range, folding half-periodic angles into a window of width pi. A static key, set during
 * initialization, drives getBias, which decides whether variant 1 also gets the variant-2 suffix.
 */
package unnamed;

import geometry.Point2d;

public class Flags2 {

    /**
     * Shared by all instances and threads; only its zero or nonzero state matters, through
     * getBias.
     */
    private static int key;
    /**
     * Parsed number from the source, or -1 when the index marker is absent; -1 also makes buildKey
     * omit the index part.
     */
    public int index;
    public String source;
    public String baseName;
    public String displayName;
    /**
     * Stays -1 when neither variant marker appears; when both appear, 2 wins because its check
     * runs second.
     */
    public int variant;
    public boolean hasMarkerA;
    public boolean hasMarkerB;
    public boolean hasMarkerC;
    public boolean hasMarkerD;
    public boolean hasMarkerE;
    public boolean hasMarkerF;
    /**
     * Indexed by fixed positions in every method, so reordering entries would change every key and
     * marker test here.
     */
    private static final String[] strings;

    static {
        // Decodes the packed string table: two packed strings, each split into length-prefixed chunks.
        var decoded = new String[34];
        var count = 0;
        var packed = "";
        var packedLength = packed.length();
        // Runs at class initialization, so getBias returns 0 from the start unless setKey(0) is
        // called later.
        setKey(68);
        int chunkLength = 17;
        var pos = -1;
        var seed = 59;
        var secondPass = false;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            var chars = packed.substring(pos, pos + chunkLength).toCharArray();
            var j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                // Each char is XORed with seed ^ mask, the mask cycling with the position modulo
                // 7; XOR with the same value again restores the input.
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                // The char right after a chunk holds the next chunk's length; the increment at the
                // loop top then steps past that length char.
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            // After the first packed string is used up, the loop restarts on the second with its
            // own first chunk length and seed; the secondPass flag ends it after that one.
            packed = "";
            packedLength = packed.length();
            chunkLength = 6;
            pos = -1;
            seed = 98;
            secondPass = true;
        }
        strings = decoded;
    }

    /**
     * The source must be non-null, since the first contains call dereferences it.
     */
    public Flags2(String source) {
        this.source = source;
        this.hasMarkerA = this.source.contains(strings[15]);
        this.hasMarkerB = this.source.contains(strings[26]);
        this.hasMarkerC = this.source.contains(strings[30]);
        this.variant = -1;
        if (this.source.contains(strings[3])) {
            this.variant = 1;
        }
        if (this.source.contains(strings[6])) {
            this.variant = 2;
        }
        this.index = parseIndex(this.source);
        this.hasMarkerD = this.source.contains(strings[27]);
        this.hasMarkerE = this.source.contains(strings[29]);
        // baseName drops every known marker plus the index prefix; displayName keeps the variant
        // markers but still drops the prefix and both suffix markers.
        this.baseName = stripAllMarkers(this.source);
        this.displayName = stripMarkers(this.source, true, false);
        this.hasMarkerF = this.source.contains(strings[12]);
    }

    /**
     * String.split takes a regular expression, so the separators are treated as patterns. A source
     * that holds the marker but lacks the separator, or has non-digits before the second
     * separator, throws ArrayIndexOutOfBoundsException or NumberFormatException.
     */
    public static int parseIndex(String source) {
        var i = -1;
        if (source.contains(strings[25])) {
            var parts = source.split(strings[8]);
            i = Integer.parseInt(parts[1].split(strings[28])[0]);
        }
        return i;
    }

    /**
     * Returns the index marker plus the text before a second separator, taken from the part after
     * the first split; returns "" when the marker is absent.
     */
    public static String extractPrefix(String source) {
        var out = "";
        if (source.contains(strings[25])) {
            var parts = source.split(strings[33]);
            var prefix = strings[25] + parts[1].split(strings[4])[0];
            out = prefix + out;
        }
        return out;
    }

    public static String stripMarkers(String source, boolean keepVariant, boolean keepPrefix) {
        var result = source;
        result = result.replace(strings[27], "").replace(strings[29], "");
        if (!keepVariant) {
            result = result.replace(strings[3], "").replace(strings[6], "");
        }
        if (!keepPrefix) {
            // The prefix is computed from the unmodified source; when it is "", replace with an
            // empty target and empty replacement leaves the text unchanged.
            result = result.replace(extractPrefix(source), "");
        }
        return result;
    }

    /**
     * Ten replacements run in order: two suffix markers, both variant markers, five further
     * markers and the index prefix. Text formed by one removal can be removed by a later one.
     */
    public static String stripAllMarkers(String source) {
        var prefix = extractPrefix(source);
        return source.replace(strings[27], "").replace(strings[29], "").replace(strings[3], "").replace(strings[6], "").replace(strings[31], "").replace(strings[24], "").replace(strings[0], "").replace(strings[30], "").replace(strings[14], "").replace(prefix, "");
    }

    /**
     * Builds one of three key shapes. A special name and a set markerB each get a fixed segment
     * and ignore markerC, markerA and extraSuffix. Otherwise the key has an optional markerA
     * prefix, the name, a markerC-dependent suffix, then variant, index, markerD and extraSuffix
     * parts.
     */
    public static String buildKey(String name, int variant, int index, boolean markerC, boolean markerA, boolean markerB, boolean markerD, boolean extraSuffix) {
        var bias = getBias();
        var out = strings[22];
        if (strings[18].equals(name)) {
            out += strings[2];
            // With bias 0, variant 1 appends only its own suffix and variant 2 only the second. A
            // nonzero bias makes variant 1 fall through and append both. Any other variant, such
            // as -1, appends nothing.
            switch (variant) {
                case 1:
                    out += strings[9];
                    // falls through to the second suffix only while the bias is set
                    if (bias == 0) {
                        break;
                    }
                case 2:
                    out += strings[23];
            }
            // Example: index 4 appends this branch's separator then "4"; -1 appends nothing.
            if (index != -1) {
                var number = String.valueOf(index);
                out += strings[32] + number;
            }
            return out;
        }
        if (markerB) {
            out += strings[16];
            switch (variant) {
                case 1:
                    out += strings[3];
                    if (bias == 0) {
                        break;
                    }
                case 2:
                    out += strings[6];
            }
            if (index != -1) {
                var number = String.valueOf(index);
                out += strings[25] + number;
            }
            if (markerD) {
                out += strings[19];
            }
            return out;
        }
        if (markerA) {
            out += strings[21];
        }
        out += "" + name;
        if (!markerA) {
            // A null name passes the equals check above but throws here; the suffix is skipped
            // when the lowercased name contains either substring.
            if (!name.toLowerCase().contains(strings[5]) && !name.toLowerCase().contains(strings[10])) {
                out += markerC ? strings[11] : strings[20];
            }
        }
        switch (variant) {
            case 1:
                out += strings[3];
                if (bias == 0) {
                    break;
                }
            case 2:
                out += strings[6];
        }
        if (index != -1) {
            var number = String.valueOf(index);
            out += strings[25] + number;
        }
        if (markerD) {
            out += strings[27];
        }
        if (!markerA) {
            if (extraSuffix) {
                out += strings[1];
            }
        }
        return out;
    }

    public static String buildBaseKey(String name, int variant, int index) {
        var bias = getBias();
        var result = normalizeName(name);
        switch (variant) {
            case 1:
                result += strings[3];
                // falls through to the second suffix only while the bias is set
                if (bias == 0) {
                    break;
                }
            case 2:
                result += strings[6];
        }
        if (index != -1) {
            var number = String.valueOf(index);
            result += strings[25] + number;
        }
        return result;
    }

    public static String normalizeName(String s) {
        if (strings[17].equalsIgnoreCase(s)) {
            return strings[13];
        }
        var prefix = strings[7] + strings[15];
        return prefix + "" + s;
    }

    /**
     * Tries three keys in order and returns the first one the map contains. Example: variant 2,
     * index 5 tries variant and index, then index only, then neither. Returns null when none
     * matches.
     */
    public static Object lookupValue(PropertyMap map, String name, int variant, int index, boolean markerC, boolean markerA, boolean markerB, boolean markerD, boolean extraSuffix) {
        var key = buildKey(name, variant, index, markerC, markerA, markerB, markerD, extraSuffix);
        if (map.containsKey(key)) {
            return map.get((Object) key);
        }
        var key1 = buildKey(name, -1, index, markerC, markerA, markerB, markerD, extraSuffix);
        if (map.containsKey(key1)) {
            return map.get((Object) key1);
        }
        var key2 = buildKey(name, -1, -1, markerC, markerA, markerB, markerD, extraSuffix);
        if (map.containsKey(key2)) {
            return map.get((Object) key2);
        }
        return null;
    }

    /**
     * markerD and extraSuffix are always passed as false, so hasMarkerD and hasMarkerE never shape
     * this lookup.
     */
    public static Object lookupFor(PropertyMap map, Flags2 flags) {
        return lookupValue(map, flags.baseName, flags.variant, flags.index, flags.hasMarkerC, flags.hasMarkerA, flags.hasMarkerB, false, false);
    }

    /**
     * Returns -1 for null arguments or no stored value, 1 for a hit and 0 for a miss; all range
     * bounds are exclusive.
     */
    public static int angleHit(PropertyMap map, String name, int variant, int index, Point2d range) {
        var bias = getBias();
        if (map == null || name == null || range == null) {
            return -1;
        }
        var value = lookupValue(map, name, variant, index, false, false, false, false, false);
        if (value == null) {
            return -1;
        }
        // The stored value must be a Double; anything else throws ClassCastException.
        double angle = (Double) value;
        if (AngleKeys.isHalfPeriodic(buildKey(name, variant, index, false, false, false, false, false))) {
            double wrapped = angle;
            // With bias 0 a negative angle is shifted up by pi; with a nonzero bias the two steps
            // cancel and it stays negative.
            if (wrapped < 0.0) {
                wrapped += 3.141592653589793;
                if (bias != 0) {
                    wrapped -= 3.141592653589793;
                }
            }
            // Brings the value into at most pi; the test below then also checks the value shifted
            // down by pi. Example: -0.5 with bias 0 becomes about 2.64, which misses range (-1,
            // 0), but 2.64 - pi = -0.5 hits, giving 1.
            while (wrapped > 3.141592653589793) {
                wrapped -= 3.141592653589793;
            }
            if (wrapped > range.x && wrapped < range.y) {
                return 1;
            }
            if (wrapped - 3.141592653589793 > range.x && wrapped - 3.141592653589793 < range.y) {
                return 1;
            }
            return 0;
        }
        if (angle > range.x && angle < range.y) {
            return 1;
        }
        return 0;
    }

    public static void setKey(int i) {
        key = i;
    }

    public static int getKey() {
        return key;
    }

    /**
     * Callers here only compare the result with 0, so 49 acts purely as a nonzero flag.
     */
    public static int getBias() {
        if (getKey() == 0) {
            return 49;
        }
        return 0;
    }

}
