/*
 * Translates class, method and field names at runtime through a table keyed by message digests of
 * name strings. remapTypeName, mapMethodName and mapFieldName build a text key from a slash-form
 * class name, the separator, the member name and any parameter types. lookupDigestName hashes that
 * key, finds the matching entry in entriesByDigest and XOR-decrypts the stored name with a second
 * digest of the key plus salt. Members not found on the class itself are searched on its
 * supertypes, which are gathered once per class name into hierarchyCache. All state is static and
 * shared, hits and misses are cached in resolvedNames, and a null digest or any thrown error
 * returns the input name unchanged.
 */
package unnamed;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class NameResolver {

    private static int counter;
    /**
     * Appended to a key before hashing in decryptName, so the decryption stream differs from the
     * digest used to find the entry.
     */
    private static String salt;
    /**
     * Encoding used to turn keys into bytes before each hash.
     */
    private static String charsetName;
    /**
     * Shared by every lookup; while it is null all three public methods return their input
     * unchanged.
     */
    private static MessageDigest digest;
    /**
     * Maps a signed BigInteger form of a key's digest to that key's encrypted name, in the layout
     * parseEntries writes.
     */
    private static ConcurrentHashMap entriesByDigest;
    /**
     * Per-class replacements for the names used for parameter types in method keys; see
     * getMappedClassName.
     */
    private static ConcurrentHashMap classNameOverrides;
    private static final boolean debugEnabled = false;
    /**
     * Joins class name, member name and parameter types inside lookup keys, and ends type and
     * method keys.
     */
    private static String separator;
    /**
     * Caches key to decrypted name; the literal "" marks a key already hashed and found absent.
     */
    private static ConcurrentHashMap resolvedNames;
    /**
     * Class name to the list of slash-form supertype names built by collectSupertypes.
     */
    private static ConcurrentHashMap hierarchyCache;
    /**
     * Two slots, picked in decodeString by XOR with 3046.
     */
    private static final String[] encodedStrings = new String[2];
    /**
     * Filled lazily, one slot per decoded string, and kept for the life of the class.
     */
    private static final String[] decodedStrings = new String[2];

    /**
     * Decodes slot 1 (3047 ^ 3046 = 1) and then slot 0 (3046 ^ 3046 = 0), and adds both entry
     * lists to map. When a key appears in both, the name from slot 0 stays, because it is parsed
     * second and put replaces the earlier value.
     */
    private static void populateMappings(ConcurrentHashMap map) {
        parseEntries(map, decodeString(3047, -21285));
        parseEntries(map, decodeString(3046, -13272));
    }

    private static void applyRuleB(ConcurrentHashMap map) {
    }

    private static void applyRuleC(ConcurrentHashMap map) {
    }

    private static void applyRuleD(ConcurrentHashMap map) {
    }

    private static void applyRuleE(ConcurrentHashMap map) {
    }

    private static void applyRuleF(ConcurrentHashMap map) {
    }

    private static void applyRuleG(ConcurrentHashMap map) {
    }

    private static void applyRuleH(ConcurrentHashMap map) {
    }

    private static void applyRuleI(ConcurrentHashMap map) {
    }

    private static void applyRuleJ(ConcurrentHashMap map) {
    }

    private static void applyRuleK(ConcurrentHashMap map) {
    }

    // Each entry is a length-prefixed name followed by a length-prefixed base-36 digest key.
    private static void parseEntries(ConcurrentHashMap map, String data) {
        int length = data.length();
        int pos = 0;
        // The body runs before the test, so empty data fails at charAt(0) with
        // StringIndexOutOfBoundsException, and a truncated entry fails in substring. Each length
        // is one char, so a name or value can be up to 65535 chars.
        do {
            char nameLength = data.charAt(pos++);
            String name = data.substring(pos, pos + (int) nameLength);
            int valuePos = pos + name.length();
            char valueLength = data.charAt(valuePos++);
            String value = data.substring(valuePos, valuePos + (int) valueLength);
            pos = valuePos + value.length();
            // BigInteger accepts a leading minus in the value text, which lets keys match the
            // negative numbers lookupDigestName makes from digests whose first byte is 0x80 or
            // above. A repeated key overwrites the earlier name.
            map.put(new BigInteger(value, 36), name);
        } while (pos < length);
    }

    public static String remapTypeName(String name) {
        // With no digest nothing can be hashed, so the name passes through as given.
        if (digest == null) {
            return name;
        }
        try {
            // dims counts leading array brackets. For "[[Lp.Q;" lastIndexOf gives 1, so dims = 2
            // and typeName = "Lp.Q;". A name without brackets gives -1 + 1 = 0 and keeps the whole
            // string.
            int dims = name.lastIndexOf("[") + 1;
            String typeName = name.substring(dims);
            if (dims > 0 && typeName.length() == 1) {
                return name;
            }
            int isObject = 0;
            // Strips an L...; object descriptor and remembers to put it back, so "Lp.Q;" is looked
            // up as "p.Q".
            if (typeName.charAt(0) == 'L' && typeName.charAt(typeName.length() - 1) == ';') {
                isObject = 1;
                typeName = typeName.substring(1, typeName.length() - 1);
            }
            // Char 46 is '.'. Dotted names are switched to slash form for the lookup, and the
            // result is switched back below, so callers get the style they passed in.
            int hasDot = typeName.indexOf((char) 46) > -1 ? 1 : 0;
            if (hasDot != 0) {
                typeName = typeName.replace('.', '/');
            }
            // Type keys are the slash-form name followed by one separator and nothing else, unlike
            // member keys, which carry text after the class name.
            String mapped = lookupDigestName(new StringBuilder().append(typeName).append(separator).toString());
            // No entry for this type, so the original text, brackets and all, is returned.
            if (mapped == null) {
                return name;
            }
            if (hasDot != 0) {
                mapped = mapped.replace('/', '.');
            }
            // Rebuilds the descriptor around the mapped name. For "[[Lp.Q;" with mapped "x/y",
            // dots restore it to "x.y", and the result is "[[Lx.y;".
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < dims; index++) {
                builder.append('[');
            }
            if (isObject != 0) {
                builder.append('L');
            }
            builder.append(mapped);
            if (isObject != 0) {
                builder.append(';');
            }
            return builder.toString();
        } catch (Throwable ex) {
            return name;
        }
    }

    /**
     * Returns the mapped name of a method, declared on cls or on a supertype, whose parameter
     * types are params, or name itself when no mapping exists.
     */
    public static String mapMethodName(String name, Class cls, Class[] params) {
        if (digest == null || cls == null) {
            return name;
        }
        try {
            // The declaring class is kept out of key so the same suffix can be tried later against
            // each supertype name.
            String internal = cls.getName().replace('.', '/');
            // Example: name "run" with params {String.class} gives the key separator + "run" +
            // separator + "java/lang/String" + separator.
            StringBuilder builder = new StringBuilder();
            builder.append(separator);
            builder.append(name);
            builder.append(separator);
            // null and empty params both give the key separator + name + separator.
            if (params != null && params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    // Goes through getMappedClassName, so an entry in classNameOverrides replaces
                    // the internal name. Array types keep the Class.getName descriptor shape, such
                    // as "[Ljava/lang/String;".
                    builder.append(getMappedClassName(params[i]));
                    builder.append(separator);
                }
            }
            String key = builder.toString();
            // The declaring class is tried first, so its own mapping wins over any inherited one.
            String found = lookupDigestName(new StringBuilder().append(internal).append(key).toString());
            if (found != null) {
                return found;
            }
            // Falls back to the supertypes in getHierarchy order and takes the first hit.
            String inherited = findInHierarchy(cls, key);
            if (inherited == null) {
                return name;
            }
            return inherited;
        } catch (Throwable ex) {
            return name;
        }
    }

    /**
     * Same lookup as mapMethodName, applied to a field of cls.
     */
    public static String mapFieldName(Class cls, String name) {
        if (digest == null || cls == null) {
            return name;
        }
        try {
            String internal = cls.getName().replace('.', '/');
            StringBuilder builder = new StringBuilder();
            builder.append(separator);
            builder.append(name);
            // A field key is separator + name with no trailing separator, unlike method keys,
            // which always end with one.
            String key = builder.toString();
            String found = lookupDigestName(new StringBuilder().append(internal).append(key).toString());
            if (found != null) {
                return found;
            }
            // As with methods, a mapping on the class itself is preferred, and only then the
            // supertypes.
            String inherited = findInHierarchy(cls, key);
            if (inherited == null) {
                return name;
            }
            return inherited;
        } catch (Throwable ex) {
            return name;
        }
    }

    // Results are cached; an empty string marks a key known to have no mapping.
    private static String lookupDigestName(String key) {
        // On a cache hit the stored value is returned directly, and a cached "" short-circuits
        // hashing.
        String result = (String) resolvedNames.get(key);
        if (result == null && result != "") {
            // The digest is shared with decryptName. reset, update and digest must run in this
            // order for each key so no earlier input leaks into the hash.
            digest.reset();
            try {
                digest.update(key.getBytes(charsetName));
            } catch (UnsupportedEncodingException ex) {
            }
            byte[] hash = digest.digest();
            // BigInteger(byte[]) reads the bytes as big-endian two's complement, so a first byte
            // of 0x80 or above yields a negative number. parseEntries must have stored the same
            // signed value for the entry to match.
            BigInteger hashValue = new BigInteger(hash);
            result = (String) entriesByDigest.get(hashValue);
            if (result != null) {
                // The table holds names in encrypted form, and the key itself drives the
                // decryption.
                result = decryptName(key, result);
                resolvedNames.put(key, result);
            } else {
                // Misses are cached too, so each unknown key is hashed only once.
                resolvedNames.put(key, "");
            }
        }
        // The == test works because a miss caches this same "" literal, and cache hits return that
        // instance.
        if (result == "") {
            return null;
        }
        return result;
    }

    private static String decryptName(String key, String encoded) {
        digest.reset();
        byte[] saltBytes = null;
        try {
            // The stream is the digest of key + salt. It differs from the lookup digest, so the
            // name cannot be recovered from the table key alone.
            saltBytes = new StringBuilder().append(key).append(salt).toString().getBytes(charsetName);
        } catch (UnsupportedEncodingException ex) {
        }
        digest.update(saltBytes);
        byte[] hash = digest.digest();
        char[] chars = encoded.toCharArray();
        StringBuilder builder = new StringBuilder(chars.length);
        // XOR is its own inverse, so the same loop also produces the encrypted form from a plain
        // name.
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            byte keyByte;
            // Both branches give hash[i] while i is in range, and past the end the index wraps.
            // With a 16-byte hash, char 17 uses hash[17 % 16] = hash[1].
            if (i < hash.length - 1) {
                keyByte = hash[i];
            } else {
                keyByte = hash[i % hash.length];
            }
            // Casting a negative byte to char sign-extends it, so byte -2 becomes 0xFFFE and the
            // high 8 bits of the char are flipped as well as the low 8.
            builder.append((char)(ch ^ (char) keyByte));
        }
        return builder.toString();
    }

    private static String findInHierarchy(Class cls, String key) {
        // Candidates are tried in the order collectSupertypes produced, and the first mapped one
        // wins.
        ArrayList list = getHierarchy(cls);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String super1 = (String) list.get(i);
            // Prefixes the shared member suffix with each supertype's slash-form name, matching
            // the key shape used for the declaring class.
            String found = lookupDigestName(new StringBuilder().append(super1).append(key).toString());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String getMappedClassName(Class cls) {
        // An override, when present, takes the place of the plain slash-form name, e.g.
        // "java.lang.String" becomes "java/lang/String" otherwise.
        if (classNameOverrides.containsKey(cls)) {
            return (String) classNameOverrides.get(cls);
        }
        return cls.getName().replace('.', '/');
    }

    private static ArrayList getHierarchy(Class cls) {
        String name = cls.getName();
        // Cached by class name. The returned list is shared with every later caller for that name
        // and is never copied.
        ArrayList list = (ArrayList) hierarchyCache.get(name);
        if (list != null) {
            return list;
        }
        ArrayList collected = new ArrayList();
        // A fresh visited map per class keeps a supertype reached twice, such as an interface
        // inherited along two paths, from being listed twice.
        collectSupertypes(cls, collected, new ConcurrentHashMap());
        hierarchyCache.put(name, collected);
        return collected;
    }

    private static void collectSupertypes(Class cls, ArrayList list, ConcurrentHashMap map) {
        Class superclass = cls.getSuperclass();
        // Recursion goes deep along the superclass first, then lists the class's own interfaces.
        // For C extends B implements I, where B implements J, the order is B, Object, J, I.
        if (superclass != null && !map.containsKey(superclass)) {
            list.add(internalName(superclass));
            // The map acts as a set of visited classes, so a key and its value are the same Class.
            map.put(superclass, superclass);
            collectSupertypes(superclass, list, map);
        }
        Class[] interfaces = cls.getInterfaces();
        // Interfaces come in declared order. For an interface getSuperclass is null, so this loop
        // alone carries recursion through super-interfaces.
        for (int i = 0; i < interfaces.length; i++) {
            Class iface = interfaces[i];
            if (!map.containsKey(iface)) {
                list.add(internalName(iface));
                map.put(iface, iface);
                collectSupertypes(iface, list, map);
            }
        }
    }

    private static String internalName(Class cls) {
        // Turns "java.lang.String" into "java/lang/String", the form used in every lookup key.
        return cls.getName().replace('.', '/');
    }

    private static String decodeString(int value, int seed) {
        // The value selects a slot: 3047 gives 1 and 3046 gives 0. A value whose XOR with 3046
        // falls outside 0..1 throws ArrayIndexOutOfBoundsException.
        int index = (value ^ 3046) & 0xFFFF;
        // Each slot is decoded at most once per successful call, and later calls return the stored
        // result.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            // The low byte of the first char selects a base from this table. Cases 0 to 254 are
            // listed, and 255 falls to the default of 16.
            switch (chars[0] & 0xFF) {
                case 0:
                    shift = 208;
                    break;
                case 1:
                    shift = 25;
                    break;
                case 2:
                    shift = 217;
                    break;
                case 3:
                    shift = 178;
                    break;
                case 4:
                    shift = 241;
                    break;
                case 5:
                    shift = 237;
                    break;
                case 6:
                    shift = 57;
                    break;
                case 7:
                    shift = 236;
                    break;
                case 8:
                    shift = 70;
                    break;
                case 9:
                    shift = 93;
                    break;
                case 10:
                    shift = 116;
                    break;
                case 11:
                    shift = 37;
                    break;
                case 12:
                    shift = 239;
                    break;
                case 13:
                    shift = 245;
                    break;
                case 14:
                    shift = 1;
                    break;
                case 15:
                    shift = 176;
                    break;
                case 16:
                    shift = 63;
                    break;
                case 17:
                    shift = 190;
                    break;
                case 18:
                    shift = 244;
                    break;
                case 19:
                    shift = 210;
                    break;
                case 20:
                    shift = 177;
                    break;
                case 21:
                    shift = 94;
                    break;
                case 22:
                    shift = 114;
                    break;
                case 23:
                    shift = 139;
                    break;
                case 24:
                    shift = 74;
                    break;
                case 25:
                    shift = 6;
                    break;
                case 26:
                    shift = 209;
                    break;
                case 27:
                    shift = 225;
                    break;
                case 28:
                    shift = 72;
                    break;
                case 29:
                    shift = 148;
                    break;
                case 30:
                    shift = 248;
                    break;
                case 31:
                    shift = 154;
                    break;
                case 32:
                    shift = 5;
                    break;
                case 33:
                    shift = 107;
                    break;
                case 34:
                    shift = 246;
                    break;
                case 35:
                    shift = 160;
                    break;
                case 36:
                    shift = 9;
                    break;
                case 37:
                    shift = 230;
                    break;
                case 38:
                    shift = 140;
                    break;
                case 39:
                    shift = 69;
                    break;
                case 40:
                    shift = 99;
                    break;
                case 41:
                    shift = 0;
                    break;
                case 42:
                    shift = 202;
                    break;
                case 43:
                    shift = 111;
                    break;
                case 44:
                    shift = 59;
                    break;
                case 45:
                    shift = 97;
                    break;
                case 46:
                    shift = 223;
                    break;
                case 47:
                    shift = 158;
                    break;
                case 48:
                    shift = 77;
                    break;
                case 49:
                    shift = 109;
                    break;
                case 50:
                    shift = 41;
                    break;
                case 51:
                    shift = 103;
                    break;
                case 52:
                    shift = 165;
                    break;
                case 53:
                    shift = 161;
                    break;
                case 54:
                    shift = 47;
                    break;
                case 55:
                    shift = 56;
                    break;
                case 56:
                    shift = 198;
                    break;
                case 57:
                    shift = 216;
                    break;
                case 58:
                    shift = 192;
                    break;
                case 59:
                    shift = 159;
                    break;
                case 60:
                    shift = 71;
                    break;
                case 61:
                    shift = 226;
                    break;
                case 62:
                    shift = 14;
                    break;
                case 63:
                    shift = 125;
                    break;
                case 64:
                    shift = 10;
                    break;
                case 65:
                    shift = 142;
                    break;
                case 66:
                    shift = 141;
                    break;
                case 67:
                    shift = 206;
                    break;
                case 68:
                    shift = 44;
                    break;
                case 69:
                    shift = 170;
                    break;
                case 70:
                    shift = 55;
                    break;
                case 71:
                    shift = 95;
                    break;
                case 72:
                    shift = 86;
                    break;
                case 73:
                    shift = 181;
                    break;
                case 74:
                    shift = 75;
                    break;
                case 75:
                    shift = 137;
                    break;
                case 76:
                    shift = 19;
                    break;
                case 77:
                    shift = 23;
                    break;
                case 78:
                    shift = 126;
                    break;
                case 79:
                    shift = 8;
                    break;
                case 80:
                    shift = 194;
                    break;
                case 81:
                    shift = 224;
                    break;
                case 82:
                    shift = 3;
                    break;
                case 83:
                    shift = 42;
                    break;
                case 84:
                    shift = 123;
                    break;
                case 85:
                    shift = 212;
                    break;
                case 86:
                    shift = 29;
                    break;
                case 87:
                    shift = 175;
                    break;
                case 88:
                    shift = 49;
                    break;
                case 89:
                    shift = 22;
                    break;
                case 90:
                    shift = 232;
                    break;
                case 91:
                    shift = 21;
                    break;
                case 92:
                    shift = 219;
                    break;
                case 93:
                    shift = 36;
                    break;
                case 94:
                    shift = 64;
                    break;
                case 95:
                    shift = 129;
                    break;
                case 96:
                    shift = 162;
                    break;
                case 97:
                    shift = 136;
                    break;
                case 98:
                    shift = 85;
                    break;
                case 99:
                    shift = 20;
                    break;
                case 100:
                    shift = 173;
                    break;
                case 101:
                    shift = 124;
                    break;
                case 102:
                    shift = 171;
                    break;
                case 103:
                    shift = 134;
                    break;
                case 104:
                    shift = 33;
                    break;
                case 105:
                    shift = 46;
                    break;
                case 106:
                    shift = 166;
                    break;
                case 107:
                    shift = 52;
                    break;
                case 108:
                    shift = 11;
                    break;
                case 109:
                    shift = 96;
                    break;
                case 110:
                    shift = 228;
                    break;
                case 111:
                    shift = 205;
                    break;
                case 112:
                    shift = 121;
                    break;
                case 113:
                    shift = 31;
                    break;
                case 114:
                    shift = 79;
                    break;
                case 115:
                    shift = 60;
                    break;
                case 116:
                    shift = 201;
                    break;
                case 117:
                    shift = 150;
                    break;
                case 118:
                    shift = 113;
                    break;
                case 119:
                    shift = 155;
                    break;
                case 120:
                    shift = 78;
                    break;
                case 121:
                    shift = 119;
                    break;
                case 122:
                    shift = 143;
                    break;
                case 123:
                    shift = 188;
                    break;
                case 124:
                    shift = 146;
                    break;
                case 125:
                    shift = 13;
                    break;
                case 126:
                    shift = 112;
                    break;
                case 127:
                    shift = 58;
                    break;
                case 128:
                    shift = 40;
                    break;
                case 129:
                    shift = 204;
                    break;
                case 130:
                    shift = 207;
                    break;
                case 131:
                    shift = 196;
                    break;
                case 132:
                    shift = 54;
                    break;
                case 133:
                    shift = 185;
                    break;
                case 134:
                    shift = 24;
                    break;
                case 135:
                    shift = 199;
                    break;
                case 136:
                    shift = 83;
                    break;
                case 137:
                    shift = 211;
                    break;
                case 138:
                    shift = 153;
                    break;
                case 139:
                    shift = 26;
                    break;
                case 140:
                    shift = 152;
                    break;
                case 141:
                    shift = 89;
                    break;
                case 142:
                    shift = 48;
                    break;
                case 143:
                    shift = 169;
                    break;
                case 144:
                    shift = 189;
                    break;
                case 145:
                    shift = 168;
                    break;
                case 146:
                    shift = 147;
                    break;
                case 147:
                    shift = 117;
                    break;
                case 148:
                    shift = 132;
                    break;
                case 149:
                    shift = 193;
                    break;
                case 150:
                    shift = 179;
                    break;
                case 151:
                    shift = 4;
                    break;
                case 152:
                    shift = 214;
                    break;
                case 153:
                    shift = 106;
                    break;
                case 154:
                    shift = 231;
                    break;
                case 155:
                    shift = 221;
                    break;
                case 156:
                    shift = 253;
                    break;
                case 157:
                    shift = 145;
                    break;
                case 158:
                    shift = 61;
                    break;
                case 159:
                    shift = 233;
                    break;
                case 160:
                    shift = 184;
                    break;
                case 161:
                    shift = 39;
                    break;
                case 162:
                    shift = 144;
                    break;
                case 163:
                    shift = 250;
                    break;
                case 164:
                    shift = 104;
                    break;
                case 165:
                    shift = 218;
                    break;
                case 166:
                    shift = 65;
                    break;
                case 167:
                    shift = 130;
                    break;
                case 168:
                    shift = 50;
                    break;
                case 169:
                    shift = 90;
                    break;
                case 170:
                    shift = 191;
                    break;
                case 171:
                    shift = 215;
                    break;
                case 172:
                    shift = 131;
                    break;
                case 173:
                    shift = 100;
                    break;
                case 174:
                    shift = 240;
                    break;
                case 175:
                    shift = 67;
                    break;
                case 176:
                    shift = 254;
                    break;
                case 177:
                    shift = 35;
                    break;
                case 178:
                    shift = 127;
                    break;
                case 179:
                    shift = 234;
                    break;
                case 180:
                    shift = 164;
                    break;
                case 181:
                    shift = 108;
                    break;
                case 182:
                    shift = 149;
                    break;
                case 183:
                    shift = 66;
                    break;
                case 184:
                    shift = 68;
                    break;
                case 185:
                    shift = 101;
                    break;
                case 186:
                    shift = 247;
                    break;
                case 187:
                    shift = 110;
                    break;
                case 188:
                    shift = 229;
                    break;
                case 189:
                    shift = 156;
                    break;
                case 190:
                    shift = 118;
                    break;
                case 191:
                    shift = 172;
                    break;
                case 192:
                    shift = 15;
                    break;
                case 193:
                    shift = 182;
                    break;
                case 194:
                    shift = 92;
                    break;
                case 195:
                    shift = 195;
                    break;
                case 196:
                    shift = 120;
                    break;
                case 197:
                    shift = 200;
                    break;
                case 198:
                    shift = 102;
                    break;
                case 199:
                    shift = 252;
                    break;
                case 200:
                    shift = 62;
                    break;
                case 201:
                    shift = 73;
                    break;
                case 202:
                    shift = 105;
                    break;
                case 203:
                    shift = 243;
                    break;
                case 204:
                    shift = 135;
                    break;
                case 205:
                    shift = 138;
                    break;
                case 206:
                    shift = 187;
                    break;
                case 207:
                    shift = 220;
                    break;
                case 208:
                    shift = 2;
                    break;
                case 209:
                    shift = 30;
                    break;
                case 210:
                    shift = 34;
                    break;
                case 211:
                    shift = 122;
                    break;
                case 212:
                    shift = 157;
                    break;
                case 213:
                    shift = 18;
                    break;
                case 214:
                    shift = 235;
                    break;
                case 215:
                    shift = 38;
                    break;
                case 216:
                    shift = 128;
                    break;
                case 217:
                    shift = 32;
                    break;
                case 218:
                    shift = 28;
                    break;
                case 219:
                    shift = 222;
                    break;
                case 220:
                    shift = 133;
                    break;
                case 221:
                    shift = 183;
                    break;
                case 222:
                    shift = 255;
                    break;
                case 223:
                    shift = 180;
                    break;
                case 224:
                    shift = 84;
                    break;
                case 225:
                    shift = 238;
                    break;
                case 226:
                    shift = 43;
                    break;
                case 227:
                    shift = 197;
                    break;
                case 228:
                    shift = 81;
                    break;
                case 229:
                    shift = 17;
                    break;
                case 230:
                    shift = 7;
                    break;
                case 231:
                    shift = 151;
                    break;
                case 232:
                    shift = 98;
                    break;
                case 233:
                    shift = 80;
                    break;
                case 234:
                    shift = 251;
                    break;
                case 235:
                    shift = 76;
                    break;
                case 236:
                    shift = 82;
                    break;
                case 237:
                    shift = 87;
                    break;
                case 238:
                    shift = 213;
                    break;
                case 239:
                    shift = 249;
                    break;
                case 240:
                    shift = 53;
                    break;
                case 241:
                    shift = 27;
                    break;
                case 242:
                    shift = 88;
                    break;
                case 243:
                    shift = 45;
                    break;
                case 244:
                    shift = 174;
                    break;
                case 245:
                    shift = 203;
                    break;
                case 246:
                    shift = 91;
                    break;
                case 247:
                    shift = 186;
                    break;
                case 248:
                    shift = 167;
                    break;
                case 249:
                    shift = 51;
                    break;
                case 250:
                    shift = 242;
                    break;
                case 251:
                    shift = 163;
                    break;
                case 252:
                    shift = 227;
                    break;
                case 253:
                    shift = 115;
                    break;
                case 254:
                    shift = 12;
                    break;
                default:
                    shift = 16;
                    break;
            }
            int base = shift;
            // Subtracts the base from the low byte of seed, and the next line wraps the result
            // into 0..255. Seed -21285 is 0xFFFFACDB, whose low byte is 0xDB = 219, so if the base
            // were 16, lo = 203.
            int lo = (seed & 0xFF) - base;
            if (lo < 0) {
                lo += 256;
            }
            // Same step for the second byte: 0xAC = 172 for seed -21285, giving 156 if the base
            // were 16.
            int hi = ((seed & 0xFFFF) >>> 8) - base;
            if (hi < 0) {
                hi += 256;
            }
            // Even and odd positions use separate rolling keys fed by the decoded characters.
            for (int pos = 0; pos < chars.length; pos++) {
                // Position 0 uses lo, position 1 uses hi, position 2 uses lo again, and so on. The
                // first char, which chose the base, is decoded as well.
                int parity = pos % 2;
                int slot = pos;
                char ch = chars[slot];
                if (parity == 0) {
                    chars[slot] = (char)(ch ^ lo);
                    // Rotates lo right by 3 within 8 bits and then mixes in the character just
                    // decoded. For example, 203 (11001011) rotates to 121 (01111001). Each even
                    // position's key therefore depends on every earlier even-position decoded
                    // char.
                    lo = ((lo >>> 3 | lo << 5) ^ chars[pos]) & 0xFF;
                } else {
                    chars[slot] = (char)(ch ^ hi);
                    // Same rolling update for odd positions, independent of the even chain.
                    hi = ((hi >>> 3 | hi << 5) ^ chars[pos]) & 0xFF;
                }
            }
            // The decoded text is stored interned, so every later call for this slot returns one
            // shared instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
