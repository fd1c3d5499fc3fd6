package unnamed;

public class Formatter {
    public String normalizedName;

    public String rawName;

    public String displayName;

    public boolean isPrimary;

    public boolean isSecondary;

    public boolean isTagged;

    public int variant;

    public int number;

    public boolean isExtended;

    public boolean isReversed;

    public boolean isMarked;

    public Formatter(String name) {

        rawName = name;

        isPrimary = rawName.contains(strings[19]);
        isSecondary = rawName.contains(strings[25]);
        isTagged = rawName.contains(strings[11]);
        variant = -1;

        if (rawName.contains(strings[24])) variant = 1;
        if (rawName.contains(strings[7])) variant = 2;

        number = parseNumber(rawName);
        isExtended = rawName.contains(strings[32]);
        isReversed = rawName.contains(strings[28]);

        normalizedName = normalize(rawName);
        displayName = stripMarkers(rawName, true, false);
        isMarked = rawName.contains(strings[9]);

    }

    public static int parseNumber(String name) {

        int number = -1;
        String token = "";

        if (name.contains(strings[20])) {
            String[] parts = name.split(strings[22]);
            token = strings[20] + parts[1].split(strings[14])[0];
            number = Integer.parseInt(parts[1].split(strings[14])[0]);
            token += "";
        }

        return number;

    }

    public static String extractPrefix(String name) {

        String prefix = "";

        if (name.contains(strings[20])) {
            String[] parts = name.split(strings[0]);
            prefix = strings[20] + parts[1].split(strings[21])[0];
            prefix += "";
        }

        return prefix;

    }

    public static String stripMarkers(String name, boolean includeTagMarker, boolean includeSpecialSpace) {

        String out;

        out = name.replace(strings[26], "");
        out = out.replace(strings[13], "");

        if (!includeTagMarker) {
            out = out.replace(strings[24], "").replace(strings[7], "");
        }

        if (!includeSpecialSpace) {
            out = out.replace(extractPrefix(name), "");
        }

        return out;

    }

    public static String normalize(String name) {

        String prefix = extractPrefix(name);

        return name
                .replace(strings[26], "")
                .replace(strings[13], "")
                .replace(strings[24], "")
                .replace(strings[7], "")
                .replace(strings[27], "")
                .replace(strings[2], "")
                .replace(strings[17], "")
                .replace(strings[10], "")
                .replace(strings[12], "")
                .replace(prefix, "");

    }

    public static String buildKey(String name, int variant, int number, boolean isSingle, boolean isPrimary, boolean isSecondary, boolean isExtended, boolean isReversed) {

        int seed = computeOffset();
        String key = "";

        if (strings[30].equals(name)) {

            key = strings[3] + strings[5];

            switch (variant) {
                case 1:
                    key += strings[24];
                    if (seed == 0) break;
                case 2:
                    key += strings[7];
                    break;
            }

            if (number != -1) key += strings[20] + String.valueOf(number) + "";

            return key;

        }

        if (isSecondary) {

            key = strings[3] + strings[16];

            switch (variant) {
                case 1:
                    key += strings[24];
                    if (seed == 0) break;
                case 2:
                    key += strings[7];
                    break;
            }

            if (number != -1) key +=  strings[20] + String.valueOf(number) + "";
            if (isExtended) key += strings[26];

            return key;

        }

        if (isPrimary)  {
            key = strings[3] + strings[31];
        } else {
            key = strings[3];
        }

        key += "" + name;

        if (!isPrimary && !(name.toLowerCase().contains(strings[15])) && !(name.toLowerCase().contains(strings[1]))) {
            key += (isSingle) ? strings[10] : strings[4];
        }

        switch (variant) {
            case 1:
                key += strings[24];
                if (seed == 0) break;
            case 2:
                key += strings[7];
                break;
        }

        if (number != -1) key += strings[20] + String.valueOf(number) + "";
        if (isExtended) key += strings[26];
        if (!isPrimary && isReversed) key += strings[13];

        return key;

    }

    public static String buildLabel(String key, int variant, int number) {

        int seed = getSeed();
        String label = prefixName(key);

        switch (variant) {
            case 1:
                label += strings[6];
                if (seed != 0) break;
            case 2:
                label += strings[18];
                break;
        }

        if (number != -1) label += strings[29] + String.valueOf(number) + "";

        return label;

    }

    public static String prefixName(String key) {

        if (strings[8].equalsIgnoreCase(key)) return strings[33];

        String prefix = strings[23] + strings[31];

        return prefix + "" + key;

    }

    public static Object lookupValue(PropertyMap propertyMap, String name, int variant,  int number, boolean isSingle, boolean isPrimary, boolean isSecondary, boolean isExtended, boolean isMirrored) {
        String key = buildKey(name, variant, number, isSingle, isPrimary, isSecondary, isExtended, isMirrored);

        if (propertyMap.containsKey(key)) {
            return propertyMap.getValue(key);
        }

        key = buildKey(name, -1, number, isSingle, isPrimary, isSecondary, isExtended, isMirrored);

        if (propertyMap.containsKey(key)) {
            return propertyMap.getValue(key);
        }

        key = buildKey(name, -1, -1, isSingle, isPrimary, isSecondary, isExtended, isMirrored);

        if (propertyMap.containsKey(key)) {
            return propertyMap.getValue(key);
        }

        return null;
    }

    public static Object lookupFor(PropertyMap propertyMap, Formatter formatter) {
        return lookupValue(propertyMap, formatter.normalizedName, formatter.variant, formatter.number, formatter.isTagged, formatter.isPrimary, formatter.isSecondary, false, false);
    }

    public static int lookupAngle(PropertyMap propertyMap, String name, int variant, int index, geometry.Point2 bounds) {

        int seed = getSeed();

        if ((propertyMap != null) && (name != null) && (bounds != null)) {

            Object value = lookupValue(propertyMap, name, variant, index, false ,false, false, false, false);
            if (value == null) return -1;

            double angle = (double) value;
            boolean isMirrored = AppSettings.containsTagC(Formatter.buildKey(name, variant, index, false, false, false, false, false));

            if (isMirrored) {

                // A half-periodic angle is folded into one half turn before the range checks
                double normalized = angle;
                if (normalized < 0) {
                    normalized += Math.PI;
                    if (seed == 0) normalized -= Math.PI;
                }

                while (normalized > Math.PI) {
                    normalized -= Math.PI;
                }

                if ((normalized > bounds.x) && (normalized < bounds.y)) return 1;
                if (((normalized - Math.PI) > bounds.x) && ((normalized - Math.PI) < bounds.y)) return 1;

                return 0;

            }

            if ((angle > bounds.x) && (angle < bounds.y)) return 1;

            return 0;

        }

        return -1;

    }

    private static int seed = 68;
    public static void setSeed(int value) {
        seed = value;
    }

    public static int getSeed() {
        return Formatter.seed;
    }

    public static int computeOffset() {
        return (getSeed() == 0) ? (49) : (0);
    }

    private static final String[] strings;

    static {
        // Decodes the obfuscated string table in two passes
        String[] strarray = new String[34];
        int index = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0007';
        int offset = -1;
        int key = 85;
        boolean secondPass = false;
        while (true) {
            offset++;
            if (data.isEmpty()) break;
            String chunk = data.substring(offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strarray[index++] = new String(chars).intern();

            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondPass) {
                break;
            }
            secondPass = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\f';
            offset = -1;
            key = 44;
        }
        strings = strarray;
    }
}
