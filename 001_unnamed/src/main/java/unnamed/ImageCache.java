/*
 * Reads a settings PropertyMap into one lazily created sub-map per screen area (header, body,
 * footer, sidebar, menu, dialog, toolbar, status, panel) and into a private image cache, then
 * serves those values through static per-area getters. Every key is looked up in a string table
 * built once by the static initializer, and all state is static and shared by every caller. Until
 * loadSettings has created an area's map, that area's Chars, Name, List and Map getters return
 * null, its Count getter returns defaultCount and its Enabled getter returns true. Repeated
 * loadSettings calls replace source but add to area maps that already exist instead of recreating
 * them.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ImageCache {
    //<editor-fold defaultstate="collapsed" desc="Initialize Variables i">
    private static final String strings [];

    // Decodes the packed string table
    static {
        // The table has 89 slots, indexed by the order in which chunks are decoded; the key
        // constants and every lookup below read indexes up to 88, and any slot the loop does not
        // fill stays null.
        String[] decoded = new String[89];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk length is the char value of the apostrophe, 39; every later chunk length
        // in a segment is read from the char stored just after the previous chunk.
        int chunkLength = '\'';
        // The seed is combined with a per-position mask in the inner loop, so the same packed char
        // decodes differently depending on segment and position.
        int seed = 107;
        // Two packed segments are decoded in turn, and this flag is set once the loop has switched
        // to the second one, so reaching its end stops the loop.
        boolean lastPart = false;
        // Starts one before zero because the loop increments pos first, which also makes that
        // increment skip the length char stored between chunks.
        int pos = -1;
        while (true) {
            pos++;
            // Checked before substring is taken so a segment with no text ends the loop instead of
            // throwing.
            if (packed.isEmpty()) break;
            // Takes exactly chunkLength chars from pos; if a stored length runs past the end of
            // the segment, substring throws StringIndexOutOfBoundsException.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven positions within a chunk; for example index 8 uses
                // the same mask as index 1, because 8 % 7 == 1.
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                // Each char is XORed with seed XOR mask, so running the same step again on the
                // result gives back the packed char.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets the decoded keys be shared with other equal interned strings, and
            // count is the table index the later code uses.
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk; if text remains, the char at the new position is the next
            // chunk length, and the pos++ at the top of the loop steps over it.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // Both segments are done, so the loop ends here.
            if (lastPart) {
                break;
            }
            // Switches to the second segment with its own chunk length of 16 and seed of 86,
            // resetting pos to -1 so the next increment starts at 0.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0010';
            seed = 86;
            pos = -1;
            lastPart = true;
        }
        // Assigned only after decoding, so the table is complete before the field initializers
        // below read from it.
        strings = decoded;
    }

    /**
     * Holds the map given to the most recent loadSettings call, and every area block and image
     * path is read from it.
     */
    public static PropertyMap source = new PropertyMap();

    /**
     * Each area map stays null until loadSettings finds one of that area's keys, and the getters
     * treat null as meaning the area is not configured.
     */
    public static PropertyMap headerMap = null;
    public static PropertyMap bodyMap = null;
    public static PropertyMap footerMap = null;
    public static PropertyMap sidebarMap = null;
    public static PropertyMap menuMap = null;
    public static PropertyMap dialogMap = null;
    public static PropertyMap toolbarMap = null;
    public static PropertyMap statusMap = null;
    public static PropertyMap panelMap = null;

    /**
     * Static initializers run in textual order, so these constants must stay below the static
     * block or they would read a null table.
     */
    public static final String primaryKey = strings[2];
    public static final String secondaryKey = strings[19];
    public static final String tertiaryKey = strings[3];
    public static final String quaternaryKey = strings[73];
    public static final String rootKey = strings[69];

    /**
     * Fallback returned by every Count getter when the area map is null or does not hold the count
     * key.
     */
    public static final int defaultCount = 18;
    //</editor-fold>

    private static PropertyMap imageCache = new PropertyMap();

    /**
     * Returns the entry stored under name by the image step of loadSettings, cast to
     * BufferedImage; a stored value of another type throws ClassCastException.
     */
    public static BufferedImage loadImage(String name) {
        return (BufferedImage) imageCache.get(name);
    }

    /**
     * Each area is handled the same way: each optional key is checked with contains, the area map
     * is created on first need, and then a char array, a raw value, a parsed list or a parsed map
     * is stored in it.
     */
    public static void loadSettings(PropertyMap propertyMap) {
        // Replaces the reference rather than merging, so values from an earlier map are no longer
        // reachable through source.
        source = propertyMap;
        // Header
        if(source.contains(strings[0])) {
            // Created lazily so an area with none of its keys stays null and its getters fall back
            // to defaults.
            if(headerMap == null)
                headerMap = new PropertyMap();
            // String.split with an empty regex breaks the value into one-character strings, for
            // example "abc" gives {"a","b","c"}; a null value throws NullPointerException here.
            headerMap.put(strings[81], ((String) source.get(strings[68])).split(""));
        }
        if(source.contains(strings[49])) {
            if(headerMap == null)
                headerMap = new PropertyMap();
            // The raw string is handed to addValue unchanged, with no cast check beyond String.
            headerMap.addValue((String) source.get(strings[82]));
        }
        if(source.contains(strings[18])) {
            if(headerMap == null)
                headerMap = new PropertyMap();
            String list = (String) source.get(strings[38]);
            // A null list skips the put, but the area map has already been created, so the getters
            // now see a non-null map whose list entry is absent.
            if(list != null) {
                // ConfigParser turns the text into one PropertyMap per entry, and the resulting
                // list is stored whole under a single key.
                ArrayList<PropertyMap> value = ConfigParser.parseList(list);
                headerMap.put(strings[84], value);
            }
        }
        if(source.contains(strings[72])) {
            if(headerMap == null)
                headerMap = new PropertyMap();
            // Unlike the list branch there is no null check, so the value read from source goes
            // straight to parseMap.
            PropertyMap value = ConfigParser.parseMap((String) source.get(strings[52]));
            headerMap.put(strings[43], value);
        }

        // Body
        if(source.contains(strings[44])) {
            if(bodyMap == null)
                bodyMap = new PropertyMap();
            // Same one-char-per-element split as the header, stored under the same table key that
            // every area uses for its chars.
            bodyMap.put(strings[81], ((String) source.get(strings[11])).split(""));
        }
        if(source.contains(strings[23])) {
            if(bodyMap == null)
                bodyMap = new PropertyMap();
            // Body values are added to bodyMap only, not to any other area map.
            bodyMap.addValue((String) source.get(strings[22]));
        }
        if(source.contains(strings[57])) {
            if(bodyMap == null)
                bodyMap = new PropertyMap();
            String list = (String) source.get(strings[58]);
            if(list != null) {
                // Parsed fresh on every call, so a later loadSettings replaces the earlier list
                // under this key.
                ArrayList<PropertyMap> value = ConfigParser.parseList(list);
                bodyMap.put(strings[84], value);
            }
        }
        if(source.contains(strings[9])) {
            if(bodyMap == null)
                bodyMap = new PropertyMap();
            // The parsed map is nested inside the area map, so getBodyMap returns a second-level
            // PropertyMap rather than bodyMap itself.
            PropertyMap value = ConfigParser.parseMap((String) source.get(strings[16]));
            bodyMap.put(strings[43], value);
        }

        // Footer
        if(source.contains(strings[14])) {
            if(footerMap == null)
                footerMap = new PropertyMap();
            // An empty configured string yields a one-element array holding "", not an empty
            // array.
            footerMap.put(strings[81], ((String) source.get(strings[53])).split(""));
        }
        if(source.contains(strings[79])) {
            if(footerMap == null)
                footerMap = new PropertyMap();
            // Reached whether or not the footer chars branch ran, because each key is tested on
            // its own.
            footerMap.addValue((String) source.get(strings[31]));
        }
        if(source.contains(strings[40])) {
            if(footerMap == null)
                footerMap = new PropertyMap();
            String list = (String) source.get(strings[4]);
            if(list != null) {
                // Footer list parsing matches the header and body branches, including the skip on
                // null text.
                ArrayList<PropertyMap> value = ConfigParser.parseList(list);
                footerMap.put(strings[84], value);
            }
        }
        if(source.contains(strings[64])) {
            if(footerMap == null)
                footerMap = new PropertyMap();
            // The footer is the last area that gets a parsed nested map; the blocks below store
            // only chars, a value and a list.
            PropertyMap value = ConfigParser.parseMap((String) source.get(strings[70]));
            footerMap.put(strings[43], value);
        }

        // Sidebar
        if(source.contains(strings[50])) {
            // Sidebar and every area after it handle three keys: the split chars, a raw value and
            // a parsed list.
            if(sidebarMap == null)
                sidebarMap = new PropertyMap();
            sidebarMap.put(strings[81], ((String) source.get(strings[77])).split(""));
            String[] verify = ((String) source.get(strings[77])).split("");
        }
        if(source.contains(strings[13])) {
            if(sidebarMap == null)
                sidebarMap = new PropertyMap();
            // Passed to addValue, just like the same step in the other areas.
            sidebarMap.addValue((String) source.get(strings[1]));
        }
        if(source.contains(strings[7])) {
            if(sidebarMap == null)
                sidebarMap = new PropertyMap();
            String list = (String) source.get(strings[54]);
            if(list != null) {
                // Stored under the shared list key, which getSidebarList reads back.
                ArrayList<PropertyMap> value = ConfigParser.parseList(list);
                sidebarMap.put(strings[84], value);
            }
        }

        // Menu
        if(source.contains(strings[26])) {
            if(menuMap == null)
                menuMap = new PropertyMap();
            // The menu chars go into menuMap, created just above when this is the first menu key
            // seen.
            menuMap.put(strings[81], ((String) source.get(strings[71])).split(""));
            String[] verify = ((String) source.get(strings[71])).split("");
        }
        if(source.contains(strings[8])) {
            if(menuMap == null)
                menuMap = new PropertyMap();
            // The menu value is handed to addValue without parsing.
            menuMap.addValue((String) source.get(strings[74]));
        }
        if(source.contains(strings[24])) {
            if(menuMap == null)
                menuMap = new PropertyMap();
            String list = (String) source.get(strings[36]);
            if(list != null) {
                // Each list is parsed into new PropertyMap objects, so areas never share list
                // instances.
                ArrayList<PropertyMap> value = ConfigParser.parseList(list);
                menuMap.put(strings[84], value);
            }
        }

        // Dialog
        if(source.contains(strings[62])) {
            if(dialogMap == null)
                dialogMap = new PropertyMap();
            // The dialog chars are split one character per element, like the other areas.
            dialogMap.put(strings[81], ((String) source.get(strings[65])).split(""));
            String[] verify = ((String) source.get(strings[65])).split("");
        }
        if(source.contains(strings[45])) {
            if(dialogMap == null)
                dialogMap = new PropertyMap();
            dialogMap.addValue((String) source.get(strings[76]));
        }
        if(source.contains(strings[67])) {
            if(dialogMap == null)
                dialogMap = new PropertyMap();
            String list = (String) source.get(strings[33]);
            if(list != null) {
                // Dialog list parsing follows the same null-skipping rule.
                ArrayList<PropertyMap> value = ConfigParser.parseList(list);
                dialogMap.put(strings[84], value);
            }
        }

        // Toolbar
        if(source.contains(strings[85])) {
            if(toolbarMap == null)
                toolbarMap = new PropertyMap();
            // Toolbar chars reuse the shared chars key within toolbarMap.
            toolbarMap.put(strings[81], ((String) source.get(strings[55])).split(""));
            String[] verify = ((String) source.get(strings[55])).split("");
        }
        if(source.contains(strings[86])) {
            if(toolbarMap == null)
                toolbarMap = new PropertyMap();
            // The toolbar value goes to addValue without parsing.
            toolbarMap.addValue((String) source.get(strings[47]));
        }
        if(source.contains(strings[17])) {
            if(toolbarMap == null)
                toolbarMap = new PropertyMap();
            String list = (String) source.get(strings[80]);
            if(list != null) {
                // The parsed toolbar list is stored under the shared list key.
                ArrayList<PropertyMap> value = ConfigParser.parseList(list);
                toolbarMap.put(strings[84], value);
            }
        }

        // Status
        if(source.contains(strings[61])) {
            if(statusMap == null)
                statusMap = new PropertyMap();
            // Status chars follow the same split rule, so a null value throws here.
            statusMap.put(strings[81], ((String) source.get(strings[28])).split(""));
            String[] verify = ((String) source.get(strings[28])).split("");
        }
        if(source.contains(strings[35])) {
            if(statusMap == null)
                statusMap = new PropertyMap();
            // The status value is added to statusMap through addValue.
            statusMap.addValue((String) source.get(strings[20]));
        }
        if(source.contains(strings[88])) {
            if(statusMap == null)
                statusMap = new PropertyMap();
            String list = (String) source.get(strings[41]);
            if(list != null) {
                // Status list parsing uses the same helper as every other area.
                ArrayList<PropertyMap> value = ConfigParser.parseList(list);
                statusMap.put(strings[84], value);
            }
        }

        // Panel
        if(source.contains(strings[60])) {
            if(panelMap == null)
                panelMap = new PropertyMap();
            // Panel is the last area handled, and it stores chars, a value and a list like the
            // others after the footer.
            panelMap.put(strings[81], ((String) source.get(strings[10])).split(""));
            String[] verify = ((String) source.get(strings[10])).split("");
        }
        if(source.contains(strings[63])) {
            if(panelMap == null)
                panelMap = new PropertyMap();
            panelMap.addValue((String) source.get(strings[32]));
        }
        if(source.contains(strings[34])) {
            if(panelMap == null)
                panelMap = new PropertyMap();
            String list = (String) source.get(strings[39]);
            if(list != null) {
                // Once the panel list is stored, the area blocks are finished and only the image
                // loading is left.
                ArrayList<PropertyMap> value = ConfigParser.parseList(list);
                panelMap.put(strings[84], value);
            }
        }

        // Load Images
        imageCache.put(strings[5], ImageUtils.loadImage(ResourceLocator.resolveUrl((String) source.get(strings[78]))));
        // Each of the five images reads a path from source, resolves it through ResourceLocator,
        // loads it with ImageUtils and stores it in the cache under a table key; this runs on
        // every call whatever area keys were present.
        imageCache.put(strings[42], ImageUtils.loadImage(ResourceLocator.resolveUrl((String) source.get(strings[15]))));
        imageCache.put(strings[25], ImageUtils.loadImage(ResourceLocator.resolveUrl((String) source.get(strings[51]))));
        imageCache.put(strings[12], ImageUtils.loadImage(ResourceLocator.resolveUrl((String) source.get(strings[46]))));
        imageCache.put(strings[21], ImageUtils.loadImage(ResourceLocator.resolveUrl((String) source.get(strings[6]))));
    }

    // Header Methods
    public static String[] getHeaderChars() {
        // Null when loadSettings never created headerMap; otherwise whatever array is stored under
        // the chars key, or its absence if only other header keys were set.
        if(headerMap == null) {
            return null;
        } else {
            return (String []) headerMap.get(strings[81]);
        }
    }

    public static int getHeaderCount() {
        if(headerMap == null) {
            return defaultCount;
        } else {
            if(headerMap.contains(strings[48])) {
                // Integer.parseInt turns a stored "12" into 12, but non-numeric text throws
                // NumberFormatException, and a non-String value throws ClassCastException at the
                // cast.
                return Integer.parseInt((String) headerMap.get(strings[48]));
            } else {
                return defaultCount;
            }
        }
    }

    public static boolean isHeaderEnabled() {
        if(headerMap == null) {
            return true;
        } else {
            if(headerMap.contains(strings[37])) {
                // Returns false only when the stored value equals that table entry ignoring letter
                // case; any other value, a missing key or a null map gives true.
                return !((String) headerMap.get(strings[37])).equalsIgnoreCase(strings[29]);
            } else {
                return true;
            }
        }
    }

    public static String getHeaderName() {
        if(headerMap == null) {
            return null;
        } else {
            // Returns null when the map exists but holds no value under the name key.
            return (String) headerMap.get(strings[56]);
        }
    }

    public static ArrayList<PropertyMap> getHeaderList() {
        if(headerMap == null) {
            return null;
        } else {
            // Only the ArrayList itself is checked at runtime; the element type is not, so a wrong
            // element type only shows up where the elements are used.
            return (ArrayList<PropertyMap>) headerMap.get(strings[84]);
        }
    }

    public static PropertyMap getHeaderMap() {
        if(headerMap == null) {
            return null;
        } else {
            // Returns a nested PropertyMap read from headerMap, not headerMap itself.
            return (PropertyMap) headerMap.get(strings[87]);
        }
    }
    // End Header Methods

    // Body Methods
    public static String[] getBodyChars() {
        if(bodyMap == null) {
            return null;
        } else {
            return (String []) bodyMap.get(strings[81]);
        }
    }

    public static int getBodyCount() {
        if(bodyMap == null) {
            return defaultCount;
        } else {
            if(bodyMap.contains(strings[48])) {
                // Same parsing rule as getHeaderCount: the text must be a valid int or parseInt
                // throws.
                return Integer.parseInt((String) bodyMap.get(strings[48]));
            } else {
                return defaultCount;
            }
        }
    }

    public static boolean isBodyEnabled() {
        if(bodyMap == null) {
            return true;
        } else {
            if(bodyMap.contains(strings[66])) {
                // Body is enabled unless the stored text matches that table entry, compared
                // ignoring case.
                return !((String) bodyMap.get(strings[37])).equalsIgnoreCase(strings[75]);
            } else {
                return true;
            }
        }
    }

    public static String getBodyName() {
        if(bodyMap == null) {
            return null;
        } else {
            return (String) bodyMap.get(strings[83]);
        }
    }

    public static ArrayList<PropertyMap> getBodyList() {
        if(bodyMap == null) {
            return null;
        } else {
            // The same unchecked list cast as the header getter.
            return (ArrayList<PropertyMap>) bodyMap.get(strings[84]);
        }
    }

    public static PropertyMap getBodyMap() {
        if(bodyMap == null) {
            return null;
        } else {
            return (PropertyMap) bodyMap.get(strings[43]);
        }
    }
    // End Body Methods

    // Footer Methods
    public static String[] getFooterChars() {
        if(footerMap == null) {
            return null;
        } else {
            return (String []) footerMap.get(strings[30]);
        }
    }

    public static int getFooterCount() {
        if(footerMap == null) {
            return defaultCount;
        } else {
            if(footerMap.contains(strings[48])) {
                // Footer count falls back to defaultCount when the key is absent.
                return Integer.parseInt((String) footerMap.get(strings[48]));
            } else {
                return defaultCount;
            }
        }
    }

    public static boolean isFooterEnabled() {
        if(footerMap == null) {
            return true;
        } else {
            if(footerMap.contains(strings[37])) {
                // Missing key or missing map means enabled.
                return !((String) footerMap.get(strings[37])).equalsIgnoreCase(strings[29]);
            } else {
                return true;
            }
        }
    }

    public static String getFooterName() {
        if(footerMap == null) {
            return null;
        } else {
            return (String) footerMap.get(strings[56]);
        }
    }

    public static ArrayList<PropertyMap> getFooterList() {
        if(footerMap == null) {
            return null;
        } else {
            return (ArrayList<PropertyMap>) footerMap.get(strings[84]);
        }
    }

    public static PropertyMap getFooterMap() {
        if(footerMap == null) {
            return null;
        } else {
            return (PropertyMap) footerMap.get(strings[43]);
        }
    }
    // End Footer Methods

    // Sidebar Methods
    public static String[] getSidebarChars() {
        if(sidebarMap == null) {
            return null;
        } else {
            return (String []) sidebarMap.get(strings[81]);
        }
    }

    public static int getSidebarCount() {
        if(sidebarMap == null) {
            return defaultCount;
        } else {
            if(sidebarMap.contains(strings[48])) {
                // parseInt also accepts a leading sign, so a stored "-1" returns -1 with no range
                // check.
                return Integer.parseInt((String) sidebarMap.get(strings[48]));
            } else {
                return defaultCount;
            }
        }
    }

    public static boolean isSidebarEnabled() {
        if(sidebarMap == null) {
            return true;
        } else {
            if(sidebarMap.contains(strings[37])) {
                return !((String) sidebarMap.get(strings[37])).equalsIgnoreCase(strings[29]);
            } else {
                return true;
            }
        }
    }

    public static String getSidebarName() {
        if(sidebarMap == null) {
            return null;
        } else {
            return (String) sidebarMap.get(strings[56]);
        }
    }

    public static ArrayList<PropertyMap> getSidebarList() {
        if(sidebarMap == null) {
            return null;
        } else {
            return (ArrayList<PropertyMap>) sidebarMap.get(strings[84]);
        }
    }
    // End Sidebar Methods

    // Menu Methods
    public static String[] getMenuChars() {
        if(menuMap == null) {
            return null;
        } else {
            return (String []) menuMap.get(strings[81]);
        }
    }

    public static int getMenuCount() {
        if(menuMap == null) {
            return defaultCount;
        } else {
            if(menuMap.contains(strings[59])) {
                // A non-numeric stored value throws NumberFormatException rather than falling back
                // to defaultCount.
                return Integer.parseInt((String) menuMap.get(strings[48]));
            } else {
                return defaultCount;
            }
        }
    }

    public static boolean isMenuEnabled() {
        if(menuMap == null) {
            return true;
        } else {
            if(menuMap.contains(strings[37])) {
                // A menu with no stored flag is reported as enabled.
                return !((String) menuMap.get(strings[37])).equalsIgnoreCase(strings[29]);
            } else {
                return true;
            }
        }
    }

    public static String getMenuName() {
        if(menuMap == null) {
            return null;
        } else {
            return (String) menuMap.get(strings[56]);
        }
    }

    public static ArrayList<PropertyMap> getMenuList() {
        if(menuMap == null) {
            return null;
        } else {
            return (ArrayList<PropertyMap>) menuMap.get(strings[84]);
        }
    }

    public static PropertyMap getMenuMap() {
        if(menuMap == null) {
            return null;
        } else {
            return (PropertyMap) menuMap.get(strings[43]);
        }
    }
    // End Menu Methods

    // Dialog Methods
    public static String[] getDialogChars() {
        if(dialogMap == null) {
            return null;
        } else {
            return (String []) dialogMap.get(strings[81]);
        }
    }

    public static int getDialogCount() {
        if(dialogMap == null) {
            return defaultCount;
        } else {
            if(dialogMap.contains(strings[48])) {
                // Dialog count parsing has no bounds check on the parsed number.
                return Integer.parseInt((String) dialogMap.get(strings[48]));
            } else {
                return defaultCount;
            }
        }
    }

    public static boolean isDialogEnabled() {
        if(dialogMap == null) {
            return true;
        } else {
            if(dialogMap.contains(strings[37])) {
                return !((String) dialogMap.get(strings[37])).equalsIgnoreCase(strings[29]);
            } else {
                return true;
            }
        }
    }

    public static String getDialogName() {
        if(dialogMap == null) {
            return null;
        } else {
            return (String) dialogMap.get(strings[56]);
        }
    }

    public static ArrayList<PropertyMap> getDialogList() {
        if(dialogMap == null) {
            return null;
        } else {
            return (ArrayList<PropertyMap>) dialogMap.get(strings[84]);
        }
    }
    // End Dialog Methods

    // Toolbar Methods
    public static String[] getToolbarChars() {
        if(toolbarMap == null) {
            return null;
        } else {
            return (String []) toolbarMap.get(strings[81]);
        }
    }

    public static int getToolbarCount() {
        if(toolbarMap == null) {
            return defaultCount;
        } else {
            if(toolbarMap.contains(strings[48])) {
                // Toolbar count follows the same parse-or-default rule.
                return Integer.parseInt((String) toolbarMap.get(strings[48]));
            } else {
                return defaultCount;
            }
        }
    }

    public static boolean isToolbarEnabled() {
        if(toolbarMap == null) {
            return true;
        } else {
            if(toolbarMap.contains(strings[37])) {
                return !((String) toolbarMap.get(strings[37])).equalsIgnoreCase(strings[29]);
            } else {
                return true;
            }
        }
    }

    public static String getToolbarName() {
        if(toolbarMap == null) {
            return null;
        } else {
            return (String) toolbarMap.get(strings[56]);
        }
    }

    public static ArrayList<PropertyMap> getToolbarList() {
        if(toolbarMap == null) {
            return null;
        } else {
            // The cast is unchecked for element type, like the other list getters.
            return (ArrayList<PropertyMap>) toolbarMap.get(strings[27]);
        }
    }
    // End Toolbar Methods

    // Status Methods
    public static String[] getStatusChars() {
        if(statusMap == null) {
            return null;
        } else {
            return (String []) statusMap.get(strings[81]);
        }
    }

    public static int getStatusCount() {
        if(statusMap == null) {
            return defaultCount;
        } else {
            if(statusMap.contains(strings[48])) {
                // Status count is parsed on each call; nothing is cached.
                return Integer.parseInt((String) statusMap.get(strings[48]));
            } else {
                return defaultCount;
            }
        }
    }

    public static boolean isStatusEnabled() {
        if(statusMap == null) {
            return true;
        } else {
            if(statusMap.contains(strings[37])) {
                // The comparison ignores letter case, so any case variant of that entry disables
                // the status area.
                return !((String) statusMap.get(strings[37])).equalsIgnoreCase(strings[29]);
            } else {
                return true;
            }
        }
    }

    public static String getStatusName() {
        if(statusMap == null) {
            return null;
        } else {
            return (String) statusMap.get(strings[56]);
        }
    }

    public static ArrayList<PropertyMap> getStatusList() {
        if(statusMap == null) {
            return null;
        } else {
            return (ArrayList<PropertyMap>) statusMap.get(strings[84]);
        }
    }

    public static PropertyMap getStatusMap() {
        if(statusMap == null) {
            return null;
        } else {
            return (PropertyMap) statusMap.get(strings[43]);
        }
    }
    // End Status Methods

    // Panel Methods
    public static String[] getPanelChars() {
        if(panelMap == null) {
            return null;
        } else {
            return (String []) panelMap.get(strings[81]);
        }
    }

    public static int getPanelCount() {
        if(panelMap == null) {
            return defaultCount;
        } else {
            if(panelMap.contains(strings[48])) {
                // Panel count returns defaultCount only when the map or key is missing, never on
                // bad text.
                return Integer.parseInt((String) panelMap.get(strings[48]));
            } else {
                return defaultCount;
            }
        }
    }

    public static boolean isPanelEnabled() {
        if(panelMap == null) {
            return true;
        } else {
            if(panelMap.contains(strings[37])) {
                // Returns true unless the stored flag matches that table entry ignoring case.
                return !((String) panelMap.get(strings[37])).equalsIgnoreCase(strings[29]);
            } else {
                return true;
            }
        }
    }

    public static String getPanelName() {
        if(panelMap == null) {
            return null;
        } else {
            return (String) panelMap.get(strings[56]);
        }
    }

    public static ArrayList<PropertyMap> getPanelList() {
        if(panelMap == null) {
            return null;
        } else {
            // Returns the list stored by the panel list branch of loadSettings, or null if that
            // branch never stored one.
            return (ArrayList<PropertyMap>) panelMap.get(strings[84]);
        }
    }

    public static PropertyMap getPanelMap() {
        if(panelMap == null) {
            return null;
        } else {
            // A null panelMap gives null here, the same as every other Map getter.
            return (PropertyMap) panelMap.get(strings[43]);
        }
    }
    // End Panel Methods


}
