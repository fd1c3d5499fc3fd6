/*
 * Holds the program's tuning values as mutable static fields with built-in defaults, and
 * loadSettings overwrites those that appear in a PropertyMap. It converts degree inputs to radians
 * or absolute cosines and parses keyed text entries into lookup tables: an ascending level list,
 * bounds, ranges and angles per lowercased key, and a group membership map. Accessors read those
 * tables and fall back to defaults. Four optional PropertyMaps (configCI, configCK, configCM,
 * configCO) are reached directly or through the section dispatchers at the end, and formatting
 * methods render ranges, angles and scalars as text. A second part indexes the shapes in
 * itemGroups by a name property into pairs, rebuilt lazily after resetIndex marks the index dirty.
 */
package unnamed;

import geometry.Point2;
import geometry.Vec3;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSettings {

    /**
     * Static fields initialize in textual order, so this table is unpacked before the key
     * constants and text fields below read fixed indices from it; declaring it lower would leave
     * it null while those initializers run, and class loading would fail.
     */
    private static final String[] stringTable = unpackStrings();

    public static final double shadeStep = 0.03;
    public static final double shadeMin = 0.01;
    public static final double hatchGap = 0.05;
    public static final double hatchOffset = 0.05;
    public static final double unitScale = 1.0;
    /** The paired shapes (ShapeElement): depth from their offset, the image edge search, the scan export defaults. */
    public static double depthFactor = 1.0, maxDepth = 1.0, searchMargin = 0.02, edgeThreshold = 0.5;
    public static boolean showSolids = true;
    public static double rotation;
    public static boolean mirrorDefault, smoothDefault = true, fillDefault, invertDefault;
    public static double xOffset = 0.03, yOffset = 0.01, zOffset = 0.05, wScale = 1.0, tiltOffset = 0.05;
    public static final double oneValue = 1.0;
    public static final double halfValue = 0.5;
    public static final double maxRange = 20.0;
    public static final boolean enabledFlag = true;
    public static final int maxTries = 3;
    public static final double kiloScale = 1000d;
    /**
     * Multiplying by this converts degrees to radians (pi / 180); cosThreshold below is the cosine
     * of that one-degree angle, just under 1.
     */
    public static final double degToRad = 0.017453292519943295;
    public static final double smallStep = 0.05;
    public static final double cosThreshold = Math.cos(degToRad);
    /**
     * Stays null until loadSettings runs, because it is built there from pitchScale after any
     * override of pitchScale has been read.
     */
    public static TickLayout tickLayout;

    /**
     * Returns the xValues entry at the first index whose yValues level is at or above the key,
     * relying on loadSettings keeping yValues ascending. Example: levels [1, 5] with values [0.1,
     * 0.3] give 0.1 for key 0.5, 0.3 for key 3, and for key 7 the loop finishes and the last
     * value, 0.3, is returned.
     */
    public static double lookupValue(double key) {
        int idx = 0;
        for (double level : yValues) {
            if (key <= level) {
                return xValues.get(idx);
            }
            idx++;
        }

        // Keys above every level reuse the last value; with both lists empty, get(-1) throws
        // IndexOutOfBoundsException.
        return xValues.get(xValues.size() - 1);
    }

    /**
     * Turns the looked-up value into a range symmetric about zero, e.g. 0.3 becomes (-0.3, 0.3).
     */
    public static Point2 rangeFor(double key) {
        double boundVal = lookupValue(key);
        return new Point2(-boundVal, boundVal);
    }

    /**
     * Parallel lists: xValues.get(i) belongs to yValues.get(i), so both must be cleared and
     * inserted at the same index together, as loadSettings does.
     */
    public static List<Double> xValues = new ArrayList<>();
    public static List<Double> yValues = new ArrayList<>();
    public static double minAlpha = 0.01;
    public static double minBeta = 0.01;
    /**
     * Copies enabledFlag (true) at class initialization; nothing in this class changes it
     * afterwards.
     */
    public static boolean useFlag = enabledFlag;

    /**
     * These constants are filled once from fixed table positions during class initialization and
     * are interned strings, so comparing them by reference with equal literals holds.
     */
    public static final String keyu = stringTable[316];
    public static final String keyv = stringTable[170];
    public static final String keyw = stringTable[281];
    public static final String keyx = stringTable[178];
    public static final String keyy = stringTable[38];
    public static final String keyz = stringTable[362];
    public static final String keyA = stringTable[301];
    public static final String keyB = stringTable[72];
    public static final String keyC = stringTable[226];
    public static final String keyD = stringTable[325];
    public static final String keyE = stringTable[26];
    public static final String keyF = stringTable[148];
    public static final String keyG = stringTable[347];
    public static final String keyH = stringTable[97];
    public static final String keyI = stringTable[282];
    public static final String keyJ = stringTable[139];
    public static final String keyK = stringTable[313];
    public static final String keyL = stringTable[202];
    public static final String keyM = stringTable[144];
    public static final String keyN = stringTable[186];
    public static final String keyO = stringTable[109];
    public static final String keyP = stringTable[176];
    public static final String keyQ = stringTable[98];
    public static final String keyR = stringTable[161];
    public static final String keyS = stringTable[128];
    public static final String keyT = stringTable[348];
    public static final String keyU = stringTable[211];
    public static final String keyV = stringTable[251];
    public static final String keyW = stringTable[73];
    public static final String keyX = stringTable[371];
    public static final String keyY = stringTable[235];
    public static final String keyZ = stringTable[349];
    public static final String keyaa = stringTable[33];
    public static final String keyab = stringTable[9];
    public static final String keyac = stringTable[212];
    public static final String keyai = stringTable[317];
    public static final String keyaj = stringTable[107];
    public static final String keyak = stringTable[91];
    public static final String keyal = stringTable[196];
    public static final String keyam = stringTable[3];
    public static final String keyan = stringTable[328];
    public static final String keyao = stringTable[287];
    public static final String keyap = stringTable[257];
    public static final String keyaq = stringTable[165];
    public static final String keyar = stringTable[166];
    public static final String keyas = stringTable[93];
    public static final String keyat = stringTable[100];
    public static final String keyau = stringTable[162];
    public static final String keyav = stringTable[307];
    public static final String keyaw = stringTable[236];
    public static final String keyax = stringTable[60];
    public static final String keyay = stringTable[258];
    public static final String keyaz = stringTable[150];
    public static final String keyaA = stringTable[203];
    public static final String keyaB = stringTable[177];
    /**
     * Count returned by keyCount, listCount, altCount and thirdCount when their PropertyMap is
     * missing or lacks a count entry.
     */
    public static final int DEFAULT_SIZE = 18;
    public static final String keyaD = stringTable[82];
    public static final String keyaE = stringTable[124];
    public static final String keyaF = stringTable[51];
    public static final String keyaG = stringTable[194];
    public static final String keyaH = stringTable[70];
    public static final String keyaI = stringTable[223];
    public static final String keyaJ = stringTable[83];
    public static final String keyaK = stringTable[243];
    public static final String keyaL = stringTable[140];

    /**
     * Absolute cosines of fixed angles in radians; loadSettings replaces each with the absolute
     * cosine of a degree value, so they stay in [0, 1].
     */
    public static double cosLimitA = Math.abs(Math.cos(0.8726646259971648));
    public static double cosLimitB = Math.abs(Math.cos(0.8726646259971648));
    public static double cosLimitC = Math.abs(Math.cos(0.3490658503988659));
    public static double lowScale = 5d;
    public static double highScale = 10d;
    public static int bufferSize = 8192;
    public static boolean flagAS = false;
    /**
     * Default to true; loadSettings passes true as the fallback to getBoolean when it reads them.
     */
    public static boolean flagAT = enabledFlag;
    public static boolean flagAU = enabledFlag;
    public static boolean flagAV = enabledFlag;
    public static boolean flagAW = enabledFlag;
    public static int countAX = 1;
    public static int countAY = 1;
    public static int countAZ = 1;
    public static int countA0 = 1;
    public static double ratioA1 = 0.65;
    public static double ratioA2 = 0.65;
    public static double ratioA3 = 0.65;
    public static double ratioA4 = 0.65;
    public static int limitA5 = 5;
    public static int limitA6 = 5;
    public static int limitA7 = 5;
    public static int limitA8 = 5;

    /**
     * Null means no group list has been configured, which hasGroupMember treats as every item
     * being in every group, and groupsContaining reports as null.
     */
    public static java.util.Map<String, java.util.List<String>> groupMap = null;
    /**
     * Keyed by lowercased name; each entry holds the one or two points read from a bounds setting,
     * consumed by rangeForKey.
     */
    public static Map<String, RangePair> boundsMap = new HashMap<>();
    /**
     * Keyed by lowercased name; read by rangeOfKey, with defaultRange covering missing keys.
     */
    public static java.util.Map<String, Point2> rangeMap = new HashMap<>();
    /**
     * Keyed by lowercased name, holding angles already converted by MathUtil.toRadians; read by
     * angleOf.
     */
    public static java.util.Map<String, Double> valueMap = new HashMap<>();
    public static double minScaleC = 0.01;
    public static double minScaleD = 0.01;
    /**
     * Half-width of the symmetric range that rangeForKey returns for a key missing from boundsMap;
     * 0.02 gives (-0.02, 0.02).
     */
    private static double defaultSpan = 0.02;
    /**
     * This same object is returned by rangeOfKey, so when loadSettings rewrites its x and y in
     * place every holder of the returned point sees the new values.
     */
    private static Point2 defaultRange = new Point2(-0.05, 0.05);
    public static double spanScale = 0.05;
    public static double bandH = 0.02;
    public static double bandI = 0.02;
    public static double bandJ = 0.02;
    public static double bandK = 0.02;
    public static double weightL = 1.5;
    public static double weightM = 1.5;
    public static double weightN = 0.8;
    public static double weightO = 0.8;
    public static double weightP = 1.5;
    public static double weightQ = 2.5;
    public static double weightR = 0.8;
    public static double weightS = 2.0;
    public static double weightT = 1.5;
    public static double weightU = 1.5;
    public static double weightV = 0.8;
    public static double weightW = 0.8;
    public static double weightX = 1.5;
    public static double weightY = 1.5;
    public static double weightZ = 1.5;
    public static double weightAA = 1.5;
    public static double weightAB = 1.5;
    public static double weightAC = 1.5;
    public static double weightAD = 1.5;
    public static double weightAE = 1.5;
    public static double weightAF = 2.0;
    public static double weightAG = 1.3;
    public static double weightAH = 0.8;
    public static double weightAI = 0.8;
    public static double weightAJ = 1.0;
    /**
     * Held in radians; loadSettings converts its degree input and may also set it from the special
     * key in the angle entries.
     */
    public static double defaultAngle = 0.010000736613927507;
    public static double defaultRadians = 0.017453292519943295;
    public static double weightBM = 0.05;
    public static double weightBN = 0.005;
    public static double weightBO = 0.010000736613927507;
    public static double weightBP = 0.01;
    /**
     * Step for the seven tick positions built at the end of loadSettings; the default 0.001 gives
     * ticks from -0.03 to 0.03.
     */
    public static double pitchScale = 0.001;
    public static int maxIterations = 100;

    public static String textBS = stringTable[279];
    public static String textBT = stringTable[129];
    public static String textBU = stringTable[339];
    public static String textBV = stringTable[331];
    public static String textBW = stringTable[336];
    public static String textBX = stringTable[71];
    public static int depthBY = 3;
    public static boolean flagBZ = enabledFlag;
    public static double tolB0 = 0.003;
    public static boolean flagB1 = false;
    public static double lengthB2 = 5.0;
    public static double lengthB3 = 20d;
    public static double ratioB4 = 0.1;
    public static double ratioB5 = 0.015;
    public static int countB6 = 60;
    public static double ratioB7 = 0.1;
    public static double ratioB8 = 4.0;
    public static double ratioB9 = 0.5;
    public static int countB_ = 5;
    public static int countCA = 2;
    public static int countCB = 5;
    public static int countCC = 2;
    public static double ratioCD = 0.05;
    public static double ratioCE = 0.1;
    public static int countCF = 100;
    /**
     * Components are floats in [0, 1]; fillColor below takes this object at class initialization,
     * so a later baseColor replaced by loadSettings does not change fillColor.
     */
    public static Color baseColor = new Color(0f, 0.5f, 0f);
    /** The defaults of the outlined shapes: guides shown, stroke, fill, texture and the shades of their faces. */
    public static boolean showGuides = enabledFlag;
    public static Color strokeColor = Color.WHITE;
    public static float strokeWidth = 2f;
    public static float fillAlpha = 0.5f;
    public static Color fillColor = baseColor;
    public static boolean texturedEnabled = enabledFlag;
    public static double shadeA = 1.0, shadeB = 0.8, shadeC = 0.6;
    /** The defaults of the edges: their colours when selected, and their labels (shown or not, font and colours). */
    public static Color selectedStrokeColor = Color.YELLOW, selectedFillColor = Color.YELLOW;
    public static boolean labelsVisible = enabledFlag;
    public static Font labelFont = new Font(Font.DIALOG, Font.PLAIN, 12);
    public static Color labelColor = Color.WHITE, labelBackground = Color.DARK_GRAY;
    /** The defaults of the panels: live dimensions, tolerances (m), texture resolution (pixels per m), their frame and
     * inset (m), and the texture and material of the panels (default) and of the panels in a group (secondary). */
    public static boolean hasLiveDimensions = enabledFlag;
    public static double shapeTolerance = 0.01, planeTolerance = 0.01;
    public static double textureResolution = 1000;
    public static double frameWidth = 0.05, frameMargin = 0.01, panelInset = 0.02;
    public static double defaultRepeatX = 1, defaultRepeatY = 1, defaultOffsetX = 0, defaultOffsetY = 0;
    public static double secondaryRepeatX = 1, secondaryRepeatY = 1, secondaryOffsetX = 0, secondaryOffsetY = 0;
    public static boolean defaultDoubleSided = enabledFlag, secondaryDoubleSided = enabledFlag;
    public static float defaultAmbient = 0.2f, defaultDiffuse = 0.8f, defaultSpecular = 0.1f;
    public static float secondaryAmbient = 0.3f, secondaryDiffuse = 0.7f, secondarySpecular = 0.1f;

    /** @return the shape the given one stands under, or null */
    public static AbstractShapeObject findParent(final AbstractShapeObject shape) {
        return shape != null ? shape.getParent() : null;
    }

    /** @return the shapes of the item groups listed in the named result group, or null where none is */
    public static List<AbstractShapeObject> getCachedObjects(final String group) {
        List<AbstractShapeObject> shapes = new ArrayList<>();
        // Walks every group in itemGroups, skipping null ones; the group argument must not be null
        // since its equals is called on each shape's group.
        for (ItemGroup items : itemGroups)
            if (items != null)
                for (AbstractShapeObject shape : items.items())
                    if (group.equals(shape.getGroup()))
                        shapes.add(shape);
        return shapes.isEmpty() ? null : shapes;
    }
    /**
     * Each names array is filled by loadSettings from a setting's text and stays null when that
     * setting is absent.
     */
    public static String[] namesCH = null;
    public static PropertyMap configCI = null;
    public static String[] namesCJ = null;
    public static PropertyMap configCK = null;
    public static String[] namesCL = null;
    public static PropertyMap configCM = null;
    public static String[] namesCN = null;
    public static PropertyMap configCO = null;
    public static boolean flagCP = enabledFlag;
    public static boolean flagCQ = enabledFlag;
    public static double ratioCR = 0.002;
    /**
     * Replaced wholesale by loadSettings; settingFor reads from whichever map was given last.
     */
    public static PropertyMap settings = new PropertyMap();
    public static String[] namesCT = null;
    public static final String keycu = stringTable[255];
    public static final String keycv = stringTable[35];
    public static final String keycw = stringTable[54];
    public static final String keycx = stringTable[99];

    // Builds the string table from two packed segment lists; each segment is XOR-masked.
    private static String[] unpackStrings() {
        // The first segment list fills slots from 0 and returns how many it wrote, so the second
        // list appends right after it.
        String[] table = new String[377];
        int count = unpack("", 3, 121, table, 0);
        unpack("", 24, 47, table, count);
        return table;
    }

    // Each segment is followed by a char holding the length of the next one.
    private static int unpack(String packed, int firstLength, int key, String[] table, int count) {
        int length = packed.length();
        int segmentLength = firstLength;
        // Starting one before the text lets the pos++ at the top of the loop land on 0 for the
        // first segment and step over the length char before each later one.
        int pos = -1;
        if (packed.isEmpty()) return count;
        while (true) {
            pos++;
            // Segment runs from pos for segmentLength chars; count is advanced so the caller knows
            // the next free slot.
            table[count++] = decode(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
            // After the segment pos sits on the next length char; reaching the end stops the loop
            // and returns the slot count.
            if (pos >= length) {
                return count;
            }
            // The length char is used as a number. With first length 3, chars 0-2 form the first
            // segment, char 3 holds the next length L, and the next segment spans chars 4 to 3 +
            // L.
            segmentLength = packed.charAt(pos);
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask repeats every seven chars, so chars 0 and 7 share one mask, 1 and 8 the
            // next, and so on.
            switch (index % 7) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 112;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 22;
                    break;
            }
            // Each char is XORed with the list key combined with the positional mask; applying the
            // same XOR again gives back the input.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes equal strings share one object, which the reference comparisons in
        // rangeForKey depend on.
        return new String(chars).intern();
    }

    /**
     * Each block below checks whether a setting is present and, if so, overwrites one static
     * field; absent settings leave the field as it was, which may be a value from an earlier call
     * rather than the default. The (double), (int) and (boolean) casts unbox the stored Object and
     * throw ClassCastException if it holds another boxed type, such as an Integer where a Double
     * is expected.
     */
    public static void loadSettings(final PropertyMap data) {
        settings = data;

        if(settings.has(stringTable[113])) {
            ratioCE = (double) settings.get(stringTable[209]);
        }

        if(settings.has(stringTable[55])) {
            // Degrees become an absolute cosine: 60 gives pi/3 radians, cos 0.5; 120 gives -0.5,
            // stored as 0.5.
            cosLimitB = Math.abs(Math.cos(Math.PI * (double) settings.get(stringTable[110]) / 180));
        }

        if(settings.has(stringTable[81])) {
            cosLimitC = Math.abs(Math.cos(Math.PI * (double) settings.get(stringTable[39]) / 180));
        }

        if(settings.has(stringTable[43])) {
            cosLimitA = Math.abs(Math.cos(Math.PI * (double) settings.get(stringTable[145]) / 180));
        }

        if(settings.has(stringTable[143])) {
            highScale = (double) settings.get(stringTable[16]);
        }
        if(settings.has(stringTable[263])) {
            lowScale = (double) settings.get(stringTable[119]);
        }

        if(settings.has(stringTable[366])) {
            flagAS = (boolean) settings.get(stringTable[294]);
        }
        if(settings.has(stringTable[220])) {
            // The cast requires the stored value to be an Integer.
            bufferSize = (int) settings.get(stringTable[183]);
        }

        if(settings.has(stringTable[130])) {
            defaultSpan = (double) settings.get(stringTable[12]);
        }
        if(settings.has(stringTable[67])) {
            // Writes into the existing defaultRange object instead of replacing it, so a value
            // 0.05 yields (-0.05, 0.05) for every holder of that object.
            double v = (double) settings.get(stringTable[264]);
            defaultRange.x = -v;
            defaultRange.y = v;
        }
        if(settings.has(stringTable[52])) {
            // The setting is in degrees and stored in radians, e.g. 1.5 becomes about 0.02618.
            defaultAngle = (double) settings.get(stringTable[14]) * Math.PI / 180;
        }
        if(settings.has(stringTable[121])) {
            defaultRadians = (double) settings.get(stringTable[169]) * Math.PI / 180;
        }

        if(settings.has(stringTable[332])) {
            spanScale = (double) settings.get(stringTable[175]);
        }
        if(settings.has(stringTable[23])) {
            weightBM = (double) settings.get(stringTable[75]);
        }
        if(settings.has(stringTable[74])) {
            weightBN = (double) settings.get(stringTable[78]);
        }
        if(settings.has(stringTable[64])) {
            // Also a degree input stored in radians; angleDegText converts it back for display.
            weightBO = (double) settings.get(stringTable[278]) * Math.PI / 180;
        }
        if(settings.has(stringTable[92])) {
            weightBP = (double) settings.get(stringTable[310]);
        }
        if(settings.has(stringTable[25])) {
            minScaleC = (double) settings.get(stringTable[193]);
        }
        if(settings.has(stringTable[123])) {
            minScaleD = (double) settings.get(stringTable[156]);
        }
        if(settings.has(stringTable[363])) {
            pitchScale = (double) settings.get(stringTable[188]);
        }

        if(settings.has(stringTable[227])) {
            bandH = (double) settings.get(stringTable[189]);
        }
        if(settings.has(stringTable[275])) {
            bandI = (double) settings.get(stringTable[259]);
        }
        if(settings.has(stringTable[321])) {
            bandJ = (double) settings.get(stringTable[195]);
        }
        if(settings.has(stringTable[319])) {
            bandK = (double) settings.get(stringTable[244]);
        }

        if(settings.has(stringTable[239])) {
            textBS = (String) settings.get(stringTable[146]);
        }
        if(settings.has(stringTable[364])) {
            depthBY = (int) settings.get(stringTable[260]);
        }

        if(settings.has(stringTable[233])) {
            tolB0 = (double) settings.get(stringTable[118]);
        }
        if(settings.has(stringTable[238])) {
            ratioB4 = (double) settings.get(stringTable[153]);
        }
        if(settings.has(stringTable[24])) {
            ratioB5 = (double) settings.get(stringTable[108]);
        }
        if(settings.has(stringTable[171])) {
            // Uses the PropertyMap's typed getter with false as its fallback, unlike the casts
            // elsewhere.
            flagB1 = settings.getBoolean(stringTable[250], false);
        }
        if(settings.has(stringTable[283])) {
            // The current value is passed as the fallback so a missing or unusable entry keeps it.
            lengthB2 = settings.getDouble(stringTable[208], lengthB2);
        }
        if(settings.has(stringTable[207])) {
            lengthB3 = settings.getDouble(stringTable[355], lengthB3);
        }

        if(settings.has(stringTable[158])) {
            countB6 = (int) settings.get(stringTable[340]);
        }
        if(settings.has(stringTable[13])) {
            ratioB7 = (double) settings.get(stringTable[356]);
        }
        if(settings.has(stringTable[343])) {
            ratioB8 = (double) settings.get(stringTable[201]);
        }
        if(settings.has(stringTable[234])) {
            ratioB9 = (double) settings.get(stringTable[105]);
        }
        if(settings.has(stringTable[315])) {
            countB_ = (int) settings.get(stringTable[253]);
        }
        if(settings.has(stringTable[274])) {
            countCA = (int) settings.get(stringTable[289]);
        }
        if(settings.has(stringTable[376])) {
            countCB = (int) settings.get(stringTable[341]);
        }
        if(settings.has(stringTable[111])) {
            countCC = (int) settings.get(stringTable[137]);
        }
        if(settings.has(stringTable[40])) {
            ratioCD = (double) settings.get(stringTable[273]);
        }
        if(settings.has(stringTable[300]))    {
            // Reads a Vec3 with a default; java.awt.Color rejects float components outside [0, 1]
            // with IllegalArgumentException.
            Vec3 rgb = settings.getAs(stringTable[57], Vec3.class, new Vec3(0f, 0.5882353f, 0f));
            baseColor = new Color(rgb.getX(), rgb.getY(), rgb.getZ());
        }
        if(settings.has(stringTable[159])) {
            countCF = (int) settings.get(stringTable[27]);
        }

        if(settings.has(stringTable[271])) {
            flagBZ = (boolean) settings.get(stringTable[372]);
        }

        if(settings.has(stringTable[149])) {
            weightL = (double) settings.get(stringTable[135]);
        }
        if(settings.has(stringTable[30])) {
            weightM = (double) settings.get(stringTable[167]);
        }
        if(settings.has(stringTable[89])) {
            weightN = (double) settings.get(stringTable[103]);
        }
        if(settings.has(stringTable[168])) {
            weightO = (double) settings.get(stringTable[154]);
        }
        if(settings.has(stringTable[58])) {
            weightP = (double) settings.get(stringTable[219]);
        }
        if(settings.has(stringTable[375])) {
            weightQ = (double) settings.get(stringTable[246]);
        }
        if(settings.has(stringTable[352])) {
            weightR = (double) settings.get(stringTable[184]);
        }
        if(settings.has(stringTable[217])) {
            weightS = (double) settings.get(stringTable[160]);
        }
        if(settings.has(stringTable[117])) {
            weightT = (double) settings.get(stringTable[269]);
        }
        if(settings.has(stringTable[94])) {
            weightU = (double) settings.get(stringTable[199]);
        }
        if(settings.has(stringTable[344])) {
            weightV = (double) settings.get(stringTable[122]);
        }
        if(settings.has(stringTable[5])) {
            weightW = (double) settings.get(stringTable[277]);
        }
        if(settings.has(stringTable[373])) {
            weightX = (double) settings.get(stringTable[214]);
        }
        if(settings.has(stringTable[361])) {
            weightY = (double) settings.get(stringTable[41]);
        }
        if(settings.has(stringTable[172])) {
            weightZ = (double) settings.get(stringTable[305]);
        }
        if(settings.has(stringTable[291])) {
            weightAA = (double) settings.get(stringTable[29]);
        }
        if(settings.has(stringTable[248])) {
            weightAB = (double) settings.get(stringTable[365]);
        }
        if(settings.has(stringTable[163])) {
            weightAC = (double) settings.get(stringTable[47]);
        }
        if(settings.has(stringTable[96])) {
            weightAD = (double) settings.get(stringTable[322]);
        }
        if(settings.has(stringTable[224])) {
            weightAE = (double) settings.get(stringTable[106]);
        }
        if(settings.has(stringTable[213])) {
            weightAF = (double) settings.get(stringTable[334]);
        }
        if(settings.has(stringTable[297])) {
            weightAG = (double) settings.get(stringTable[367]);
        }
        if(settings.has(stringTable[204])) {
            weightAH = (double) settings.get(stringTable[215]);
        }
        if(settings.has(stringTable[20])) {
            weightAI = (double) settings.get(stringTable[59]);
        }
        if(settings.has(stringTable[326])) {
            weightAJ = (double) settings.get(stringTable[197]);
        }

        if(settings.has(stringTable[228]))  {
            // flagCZ is declared further down, but static fields are all in place before any
            // static method runs, so the order does not matter here.
            flagCZ = (boolean) settings.get(stringTable[302]);
        }

        if(settings.has(stringTable[298])) {
            xOffset = (double) settings.get(stringTable[61]);
        }
        if(settings.has(stringTable[266])) {
            yOffset = (double) settings.get(stringTable[112]);
        }
        if(settings.has(stringTable[179])) {
            zOffset = (double) settings.get(stringTable[268]);
        }
        if(settings.has(stringTable[299])) {
            wScale = (double) settings.get(stringTable[295]);
        }
        if(settings.has(stringTable[17])) {
            minAlpha = (double) settings.get(stringTable[192]);
        }
        if(settings.has(stringTable[360])) {
            minBeta = (double) settings.get(stringTable[187]);
        }
        if(settings.has(stringTable[102])) {
            flagAT = settings.getBoolean(stringTable[342], true);
        }
        if(settings.has(stringTable[31])) {
            flagAU = settings.getBoolean(stringTable[216], true);
        }
        if(settings.has(stringTable[7])) {
            flagAV = settings.getBoolean(stringTable[4], true);
        }
        if(settings.has(stringTable[182])) {
            flagAW = settings.getBoolean(stringTable[254], true);
        }
        if(settings.has(stringTable[79])) {
            countAX = (int) settings.get(stringTable[374]);
        }
        if(settings.has(stringTable[311])) {
            countAY = (int) settings.get(stringTable[261]);
        }
        if(settings.has(stringTable[50])) {
            countAZ = (int) settings.get(stringTable[191]);
        }
        if(settings.has(stringTable[296])) {
            countA0 = (int) settings.get(stringTable[358]);
        }
        if(settings.has(stringTable[157])) {
            ratioA1 = (double) settings.get(stringTable[241]);
        }
        if(settings.has(stringTable[292])) {
            ratioA2 = (double) settings.get(stringTable[323]);
        }
        if(settings.has(stringTable[303])) {
            ratioA3 = (double) settings.get(stringTable[181]);
        }
        if(settings.has(stringTable[240])) {
            ratioA4 = (double) settings.get(stringTable[44]);
        }
        if(settings.has(stringTable[11]))  {
            limitA5 = (int) settings.get(stringTable[293]);
        }
        if(settings.has(stringTable[237])) {
            limitA6 = (int) settings.get(stringTable[337]);
        }
        if(settings.has(stringTable[173])) {
            limitA7 = (int) settings.get(stringTable[164]);
        }
        if(settings.has(stringTable[131])) {
            limitA8 = (int) settings.get(stringTable[133]);
        }
        if(settings.has(stringTable[357])) {
            flagCQ = settings.getBoolean(stringTable[329], false);
        }
        if(settings.has(stringTable[218])) {
            ratioCR = (double) settings.get(stringTable[262]);
        }
        if(settings.has(stringTable[265])) {
            flagCB = settings.getBoolean(stringTable[151], false);
        }
        if(settings.has(stringTable[354]))   {
            // A fresh map is built each time the setting is present, so earlier groups are dropped
            // rather than merged.
            groupMap = new HashMap<>();
            String[] members = ((String) settings.get(stringTable[369])).split("");
            if(members != null) {
                for(String token : members) {
                    // Blank entries are skipped; an entry must split into exactly two parts to be
                    // used.
                    if(EmptyUtil.isEmptyText(token)) {
                        continue;
                    }
                    String[] parts = token.split("");
                    if(parts == null || parts.length != 2) {
                        continue;
                    }
                    String groupName = null;
                    String items = null;
                    // The two parts may come in either order; each is recognised by its lowercase
                    // prefix and must split into a name and a value matching the expected label,
                    // ignoring case.
                    for(int i = 0; i < 2; i++) {
                        String part = parts[i].trim();
                        if(!part.contains("")) {
                            continue;
                        }
                        if(part.toLowerCase().startsWith(stringTable[85])) {
                            String[] p = part.split("");
                            if(p.length == 2 && p[0].trim().equalsIgnoreCase(stringTable[126])) {
                                groupName = p[1].trim();
                            }
                            continue;
                        }
                        if(part.toLowerCase().startsWith(stringTable[200])) {
                            String[] p = part.split("");
                            if(p.length == 2 && p[0].trim().equalsIgnoreCase(stringTable[115])) {
                                items = p[1].trim();
                            }
                        }
                    }
                    // An entry missing either the group name or the item text is dropped.
                    if(EmptyUtil.isEmptyText(groupName) || EmptyUtil.isEmptyText(items)) {
                        continue;
                    }
                    if(!items.contains("")) {
                        items += "";
                    }
                    String[] names = items.split("");
                    if(names == null || names.length == 0) {
                        continue;
                    }
                    // Item names are trimmed; a name listed twice stays twice in the list.
                    List<String> list = new ArrayList<>();
                    for(String name : names) {
                        list.add(name.trim());
                    }
                    // Only a non-empty list is stored; a later entry with the same group name
                    // replaces an earlier one.
                    if(!EmptyUtil.isEmptyList(list)) {
                        groupMap.put(groupName, list);
                    }
                }
            }
        }
        if(settings.has(stringTable[84])) {
            String raw = (String) settings.get(stringTable[142]);
            String[] entries = raw.split("");
            // Both arrays get one slot per entry, and every suffix starts as the default table
            // string until an entry supplies its own.
            namesCT = new String[entries.length];
            suffixesCY = new String[entries.length];
            for(int i = 0; i < suffixesCY.length; i++) {
                suffixesCY[i] = stringTable[229];
            }
            for(int i = 0; i < namesCT.length; i++) {
                String val = entries[i].trim();
                // An entry containing the separator gives a name before it and, when the part
                // after it carries the suffix marker, a suffix with that marker removed; other
                // entries are used whole as the name.
                if(val.contains(stringTable[304])) {
                    String[] parts = val.split(stringTable[65]);
                    namesCT[i] = parts[0].trim();
                    if(parts[1].trim().startsWith(stringTable[2])) {
                        suffixesCY[i] = parts[1].substring(stringTable[62].length()).trim();
                    }
                } else {
                    namesCT[i] = val;
                }
            }
            // The parsed names and suffixes are pushed into AbstractShapeObject's static fields,
            // with the first name as the default type.
            AbstractShapeObject.typeNames = namesCT;
            AbstractShapeObject.typeSuffixes = suffixesCY;
            AbstractShapeObject.defaultTypeName = namesCT[0];
        }
        // configCI is created the first time any of its settings appears, then collects up to four
        // entries: a key array, loaded properties, a parsed item list and a parsed map. configCK,
        // configCM and configCO below are filled the same way.
        if(settings.has(stringTable[80])) {
            if(configCI == null) {
                configCI = new PropertyMap();
            }
            configCI.put(stringTable[1], ((String) settings.get(stringTable[306])).split(""));
        }
        if(settings.has(stringTable[225])) {
            if(configCI == null) {
                configCI = new PropertyMap();
            }
            configCI.load((String) settings.get(stringTable[230]));
        }
        if(settings.has(stringTable[10])) {
            if(configCI == null) {
                configCI = new PropertyMap();
            }
            String itemText_ = (String) settings.get(stringTable[247]);
            if(itemText_ != null) {
                // ConfigParser turns the text into a list of PropertyMaps, stored under the shared
                // items key that keyItems reads back.
                ArrayList<PropertyMap> itemsList = ConfigParser.parseList(itemText_);
                configCI.put(stringTable[134], itemsList);
            }
        }
        if(settings.has(stringTable[272])) {
            // The parsed map goes under the shared map key read by keyMap.
            PropertyMap itemMap_ = ConfigParser.parseMap((String) settings.get(stringTable[45]));
            configCI.put(stringTable[353], itemMap_);
        }
        // Held as a plain array beside configCI rather than inside it.
        if(settings.has(stringTable[87])) {
            namesCH = ((String) settings.get(stringTable[174])).split("");
        }
        // Same four-step fill for configCK, read back by the third* accessors.
        if(settings.has(stringTable[221])) {
            if(configCK == null) {
                configCK = new PropertyMap();
            }
            configCK.put(stringTable[1], ((String) settings.get(stringTable[22])).split(""));
        }
        if(settings.has(stringTable[132])) {
            if(configCK == null) {
                configCK = new PropertyMap();
            }
            configCK.load((String) settings.get(stringTable[63]));
        }
        if(settings.has(stringTable[280])) {
            if(configCK == null) {
                configCK = new PropertyMap();
            }
            String itemText_ = (String) settings.get(stringTable[114]);
            if(itemText_ != null) {
                ArrayList<PropertyMap> itemsList = ConfigParser.parseList(itemText_);
                configCK.put(stringTable[134], itemsList);
            }
        }
        if(settings.has(stringTable[28])) {
            PropertyMap itemMap_ = ConfigParser.parseMap((String) settings.get(stringTable[320]));
            configCK.put(stringTable[353], itemMap_);
        }
        if(settings.has(stringTable[312])) {
            namesCJ = ((String) settings.get(stringTable[88])).split("");
        }
        // Same fill for configCM, read back by the list* accessors.
        if(settings.has(stringTable[285])) {
            if(configCM == null) {
                configCM = new PropertyMap();
            }
            configCM.put(stringTable[1], ((String) settings.get(stringTable[222])).split(""));
        }
        if(settings.has(stringTable[69])) {
            if(configCM == null) {
                configCM = new PropertyMap();
            }
            configCM.load((String) settings.get(stringTable[210]));
        }
        if(settings.has(stringTable[330])) {
            if(configCM == null) {
                configCM = new PropertyMap();
            }
            String listText_ = (String) settings.get(stringTable[324]);
            if(listText_ != null) {
                ArrayList<PropertyMap> itemsList = ConfigParser.parseList(listText_);
                configCM.put(stringTable[134], itemsList);
            }
        }
        if(settings.has(stringTable[141]))  {
            PropertyMap listMap_ = ConfigParser.parseMap((String) settings.get(stringTable[359]));
            configCM.put(stringTable[353], listMap_);
        }
        if(settings.has(stringTable[36])) {
            namesCL = ((String) settings.get(stringTable[256])).split("");
        }
        // Same fill for configCO, read back by the alt* accessors.
        if(settings.has(stringTable[147])) {
            if(configCO == null) {
                configCO = new PropertyMap();
            }
            configCO.put(stringTable[1], ((String) settings.get(stringTable[284])).split(""));
        }
        if(settings.has(stringTable[34])) {
            if(configCO == null) {
                configCO = new PropertyMap();
            }
            configCO.load((String) settings.get(stringTable[120]));
        }
        if(settings.has(stringTable[345]))   {
            if(configCO == null) {
                configCO = new PropertyMap();
            }
            String altText_ = (String) settings.get(stringTable[48]);
            if(altText_ != null) {
                ArrayList<PropertyMap> boundsList = ConfigParser.parseList(altText_);
                configCO.put(stringTable[134], boundsList);
            }
        }
        if(settings.has(stringTable[37])) {
            PropertyMap boundsMap_ = ConfigParser.parseMap((String) settings.get(stringTable[267]));
            configCO.put(stringTable[353], boundsMap_);
        }
        if(settings.has(stringTable[53])) {
            namesCN = ((String) settings.get(stringTable[18])).split("");
        }
        // Seven tick positions at -30, -10, -1, 0, 1, 10 and 30 steps of pitchScale; with 0.001
        // that is -0.03, -0.01, -0.001, 0, 0.001, 0.01, 0.03. They are rebuilt on every call,
        // after pitchScale may have changed.
        float val0 = (float) -30 * (float) pitchScale;
        float val1 = (float) -10 * (float) pitchScale;
        float val2 = -(float) pitchScale;
        float val3 = (float) 0;
        float val4 = (float) pitchScale;
        float val5 = (float) 10 * (float) pitchScale;
        float val6 = (float) 30 * (float) pitchScale;
        tickLayout = new TickLayout(val0, val1, val2, val3, val4, val5, val6);

        // Both parallel lists are cleared together, so the level table is replaced, not extended.
        if(settings.has(stringTable[333])) {
            yValues.clear();
            xValues.clear();
            String[] entries = ((String) settings.get(stringTable[155])).split("");
            if(entries != null) {
                for(String entry : entries) {
                    if(EmptyUtil.isEmptyText(entry)) {
                        continue;
                    }
                    String[] keyParts = entry.split("");
                    if(keyParts == null || keyParts.length != 2) {
                        continue;
                    }
                    // Positive infinity marks a part not yet seen, so an entry is kept only when
                    // both the level and its value were parsed.
                    double val = Double.POSITIVE_INFINITY;
                    double dataY = Double.POSITIVE_INFINITY;
                    for(int k = 0; k < 2; k++) {
                        String keyPart = keyParts[k].trim();
                        if(keyPart.contains("")) {
                            if(keyPart.toLowerCase().startsWith(stringTable[21])) {
                                String[] parts = keyPart.split("");
                                if(parts.length != 2 || !parts[0].trim().equalsIgnoreCase(stringTable[32])) {
                                    continue;
                                }
                                String valStr = parts[1].trim();
                                // Double.parseDouble throws NumberFormatException on bad text,
                                // which ends loadSettings with only the earlier settings applied.
                                val = Double.parseDouble(valStr);
                                continue;
                            }
                            if(keyPart.toLowerCase().startsWith(stringTable[138])) {
                                String[] parts = keyPart.split("");
                                if(parts.length != 2 || !parts[0].trim().equalsIgnoreCase(stringTable[327])) {
                                    continue;
                                }
                                String yStr = parts[1].trim();
                                dataY = Double.parseDouble(yStr);
                            }
                        }
                    }
                    // Sorted insert: the new level goes before the first larger level, so equal
                    // levels keep their input order. Example: levels [1, 5] plus 3 finds index 1
                    // and become [1, 3, 5], with the value inserted at the same index.
                    if(val != Double.POSITIVE_INFINITY && dataY != Double.POSITIVE_INFINITY) {
                        int found = -1;
                        int idxPos = 0;
                        for(double val_i : yValues) {
                            if(val < val_i) {
                                found = idxPos;
                                break;
                            }
                            idxPos++;
                        }
                        if(found != -1) {
                            yValues.add(found, val);
                            xValues.add(found, dataY);
                        } else {
                            yValues.add(val);
                            xValues.add(dataY);
                        }
                    }
                }
            }
        }
        // Bounds entries replace the whole boundsMap; each needs a key part and a value part.
        if(settings.has(stringTable[290])) {
            boundsMap.clear();
            String[] entries = ((String) settings.get(stringTable[116])).split("");
            if(entries != null) {
                for(String entry : entries) {
                    if(EmptyUtil.isEmptyText(entry)) {
                        continue;
                    }
                    String[] keyParts = entry.split("");
                    if(keyParts == null || keyParts.length != 2) {
                        continue;
                    }
                    String key = null;
                    RangePair bounds = null;
                    for(int k = 0; k < 2; k++) {
                        String keyPart = keyParts[k].trim();
                        if(keyPart.contains("")) {
                            if(keyPart.toLowerCase().startsWith(stringTable[125])) {
                                String[] parts = keyPart.split("");
                                if(parts.length != 2 || !parts[0].trim().equalsIgnoreCase(stringTable[136])) {
                                    continue;
                                }
                                key = parts[1].trim();
                                continue;
                            }
                            if(keyPart.toLowerCase().startsWith(stringTable[327])) {
                                // The value holds one or two points, each written as "x y"
                                // separated by a space; missing coordinates make the indexing
                                // throw.
                                String[] parts = keyPart.split("")[1].split(stringTable[0]);
                                String valStr1 = parts[0].trim();
                                String[] coords1 = valStr1.split(" ");
                                double x1 = Double.parseDouble(coords1[0].trim());
                                double y1 = Double.parseDouble(coords1[1].trim());
                                Point2 pt1 = new Point2(x1, y1);
                                Point2 pt2;
                                // With a single point, the same point serves as both members of
                                // the pair.
                                if(parts.length == 1) {
                                    pt2 = pt1;
                                } else {
                                    String valStr2 = parts[1].trim();
                                    String[] coords2 = valStr2.split(" ");
                                    double x2 = Double.parseDouble(coords2[0].trim());
                                    double y2 = Double.parseDouble(coords2[1].trim());
                                    pt2 = new Point2(x2, y2);
                                }
                                bounds = new RangePair(pt1, pt2);
                            }
                        }
                    }
                    if(EmptyUtil.isEmptyText(key) || bounds == null) {
                        continue;
                    }
                    // Keys are stored lowercased, so rangeForKey lookups ignore case.
                    boundsMap.put(key.toLowerCase(), bounds);
                }
            }
        }
        // Range entries replace rangeMap; each value is a single "x y" point.
        if(settings.has(stringTable[42])) {
            rangeMap.clear();
            String[] entries = ((String) settings.get(stringTable[231])).split("");
            if(entries != null) {
                for(String entry : entries) {
                    if(EmptyUtil.isEmptyText(entry)) {
                        continue;
                    }
                    String[] keyParts = entry.split("");
                    if(keyParts == null || keyParts.length != 2) {
                        continue;
                    }
                    String key = null;
                    Point2 rangeVal = null;
                    for(int k = 0; k < 2; k++) {
                        String keyPart = keyParts[k].trim();
                        if(keyPart.contains("")) {
                            if(keyPart.toLowerCase().startsWith(stringTable[136])) {
                                String[] parts = keyPart.split("");
                                if(parts.length != 2 || !parts[0].trim().equalsIgnoreCase(stringTable[136])) {
                                    continue;
                                }
                                key = parts[1].trim();
                                continue;
                            }
                            if(keyPart.toLowerCase().startsWith(stringTable[327])) {
                                String[] parts = keyPart.split("");
                                if(parts.length != 2 || !parts[0].trim().equalsIgnoreCase(stringTable[327])) {
                                    continue;
                                }

                                String valStr1 = parts[1].trim();
                                String[] coords = valStr1.split(" ");
                                double x1 = Double.parseDouble(coords[0].trim());
                                double y1 = Double.parseDouble(coords[1].trim());
                                rangeVal = new Point2(x1, y1);
                            }
                        }
                    }
                    if(EmptyUtil.isEmptyText(key) || rangeVal == null) {
                        continue;
                    }
                    // The special key sets defaultRange to a new object instead of adding a map
                    // entry, so points returned before this call keep their old values.
                    if(stringTable[205].equalsIgnoreCase(key)) {
                        defaultRange = rangeVal;
                        continue;
                    }
                    rangeMap.put(key.toLowerCase(), rangeVal);
                }
            }
        }
        // Angle entries replace valueMap; values are given in degrees.
        if(settings.has(stringTable[350])) {
            valueMap.clear();
            String[] entries = ((String) settings.get(stringTable[180])).split("");
            if(entries != null) {
                for(String entry : entries) {
                    if(EmptyUtil.isEmptyText(entry)) {
                        continue;
                    }
                    String[] keyParts = entry.split("");
                    if(keyParts == null || keyParts.length != 2) {
                        continue;
                    }
                    String key = null;
                    // An entry with a key but no usable value part stores 0.0.
                    double val = 0.0d;
                    for(int k = 0; k < 2; k++) {
                        String keyPart = keyParts[k].trim();
                        if(keyPart.contains("")) {
                            if(keyPart.toLowerCase().startsWith(stringTable[136])) {
                                String[] parts = keyPart.split("");
                                if(parts.length != 2 || !parts[0].trim().equalsIgnoreCase(stringTable[136])) {
                                    continue;
                                }
                                key = parts[1].trim();
                                continue;
                            }
                            if(keyPart.toLowerCase().startsWith(stringTable[327])) {
                                String[] parts = keyPart.split("");
                                if(parts.length != 2 || !parts[0].trim().equalsIgnoreCase(stringTable[327])) {
                                    continue;
                                }

                                String valStr = parts[1].trim();
                                double radAngle = Double.parseDouble(valStr);
                                // Converted to radians before storing, so valueMap and
                                // defaultAngle hold radians.
                                val = MathUtil.toRadians(radAngle);
                            }
                        }
                    }
                    if(EmptyUtil.isEmptyText(key)) {
                        continue;
                    }
                    // The special key sets defaultAngle instead of a map entry.
                    if(stringTable[346].equalsIgnoreCase(key)) {
                        defaultAngle = val;
                        continue;
                    }
                    valueMap.put(key.toLowerCase(), val);
                }
            }
        }
    }

    /**
     * Angle for the key in degrees, rounded to three decimals: round(x * 1000) * 1000 / 1000 /
     * 1000 is round(x * 1000) / 1000. Example: 0.5 radians is 28.6479 degrees, shown as "28.648".
     */
    public static String formatAngle(final String key) {
        double angleRad = AppSettings.angleOf(key);
        double num = MathUtil.toDegrees(angleRad);
        return String.valueOf(Math.round(num * kiloScale) * kiloScale / kiloScale / kiloScale) + "";
    }

    /**
     * Null or unknown keys give defaultAngle; lookup is by lowercased key.
     */
    public static double angleOf(final String key) {
        if(key == null) {
            return defaultAngle;
        }
        String k = key.toLowerCase();
        if(valueMap.containsKey(k)) {
            return valueMap.get(k);
        }
        return defaultAngle;
    }

    /**
     * A null key becomes the empty string before lookup. A key missing from boundsMap gives a new
     * symmetric range of defaultSpan; a known key gives the first or second point depending on the
     * field.
     */
    public static Point2 rangeForKey(final String field, final String key) {
        String k = key != null ? key.toLowerCase() : "";
        RangePair bounds = boundsMap.get(k);
        if(bounds == null) {
            return new Point2(-defaultSpan, defaultSpan);
        }
        // Field names are compared by reference.
        if(field == stringTable[232] || field == stringTable[56]) {
            return bounds.first();
        }
        if(field == stringTable[198]) {
            return bounds.second();
        }
        // A field matching neither table string returns null, which rangeToText renders as empty
        // text.
        return null;
    }

    /**
     * Null or unknown keys return the shared defaultRange object itself, not a copy.
     */
    public static Point2 rangeOfKey(final String key) {
        if(key == null) {
            return defaultRange;
        }
        String k = key.toLowerCase();
        if(!rangeMap.containsKey(k)) {
            return defaultRange;
        }
        return rangeMap.get(k);
    }

    /**
     * Keys stored by loadSettings as a split array; null when configCI was never created.
     */
    public static String[] keyList() {
        if(configCI == null) {
            return null;
        }
        return (String[]) configCI.get(stringTable[1]);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the stored count is not a whole number.
     */
    public static int keyCount() {
        if(configCI == null) {
            return DEFAULT_SIZE;
        }
        if(configCI.has(stringTable[8])) {
            return Integer.parseInt((String) configCI.get(stringTable[8]));
        }
        return DEFAULT_SIZE;
    }

    /**
     * Enabled unless configCI holds the checked entry and its text equals the off value, ignoring
     * case.
     */
    public static boolean keyEnabled() {
        if(configCI == null) {
            return enabledFlag;
        }
        if(configCI.has(stringTable[314]) && ((String) configCI.get(stringTable[90])).equalsIgnoreCase(stringTable[368])) {
            return false;
        }
        return enabledFlag;
    }

    public static String keyValue() {
        if(configCI == null) {
            return null;
        }
        return (String) configCI.get(stringTable[104]);
    }

    /**
     * Unchecked cast: the entry must have been stored as an ArrayList of PropertyMap, as
     * loadSettings does.
     */
    public static ArrayList<PropertyMap> keyItems() {
        if(configCI == null) {
            return null;
        }
        return (ArrayList<PropertyMap>) configCI.get(stringTable[134]);
    }

    public static PropertyMap keyMap() {
        if(configCI == null) {
            return null;
        }
        return (PropertyMap) configCI.get(stringTable[353]);
    }

    /**
     * The list* accessors mirror the key* ones but read configCM, with the same null and default
     * fallbacks.
     */
    public static String[] listKeys() {
        if(configCM == null) {
            return null;
        }
        return (String[]) configCM.get(stringTable[1]);
    }

    public static int listCount() {
        if(configCM == null) {
            return DEFAULT_SIZE;
        }
        if(configCM.has(stringTable[8])) {
            return Integer.parseInt((String) configCM.get(stringTable[8]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean listEnabled() {
        if(configCM == null) {
            return enabledFlag;
        }
        if(configCM.has(stringTable[90]) && ((String) configCM.get(stringTable[90])).equalsIgnoreCase(stringTable[66])) {
            return false;
        }
        return enabledFlag;
    }

    public static String listValue() {
        if(configCM == null) {
            return null;
        }
        return (String) configCM.get(stringTable[249]);
    }

    public static ArrayList<PropertyMap> listItems() {
        if(configCM == null) {
            return null;
        }
        return (ArrayList<PropertyMap>) configCM.get(stringTable[134]);
    }

    public static PropertyMap listMap() {
        if(configCM == null) {
            return null;
        }
        return (PropertyMap) configCM.get(stringTable[353]);
    }

    /**
     * The alt* accessors read configCO, with the same fallbacks.
     */
    public static String[] altKeys() {
        if(configCO == null) {
            return null;
        }
        return (String[]) configCO.get(stringTable[308]);
    }

    public static int altCount() {
        if(configCO == null) {
            return DEFAULT_SIZE;
        }
        if(configCO.has(stringTable[8])) {
            return Integer.parseInt((String) configCO.get(stringTable[8]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean altEnabled() {
        if(configCO == null) {
            return enabledFlag;
        }
        if(configCO.has(stringTable[90]) && ((String) configCO.get(stringTable[90])).equalsIgnoreCase(stringTable[66])) {
            return false;
        }
        return enabledFlag;
    }

    public static String altValue() {
        if(configCO == null) {
            return null;
        }
        return (String) configCO.get(stringTable[249]);
    }

    public static ArrayList<PropertyMap> altItems() {
        if(configCO == null) {
            return null;
        }
        return (ArrayList<PropertyMap>) configCO.get(stringTable[134]);
    }

    public static PropertyMap altMap() {
        if(configCO == null) {
            return null;
        }
        return (PropertyMap) configCO.get(stringTable[353]);
    }

    /**
     * The third* accessors read configCK, with the same fallbacks.
     */
    public static String[] thirdKeys() {
        if(configCK == null) {
            return null;
        }
        return (String[]) configCK.get(stringTable[1]);
    }

    public static int thirdCount() {
        if(configCK == null) {
            return DEFAULT_SIZE;
        }
        if(configCK.has(stringTable[206])) {
            return Integer.parseInt((String) configCK.get(stringTable[8]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean thirdEnabled() {
        if(configCK == null) {
            return enabledFlag;
        }
        if(configCK.has(stringTable[90]) && ((String) configCK.get(stringTable[90])).equalsIgnoreCase(stringTable[66])) {
            return false;
        }
        return enabledFlag;
    }

    public static String thirdValue() {
        if(configCK == null) {
            return null;
        }
        return (String) configCK.get(stringTable[249]);
    }

    public static ArrayList<PropertyMap> thirdItems() {
        if(configCK == null) {
            return null;
        }
        return (ArrayList<PropertyMap>) configCK.get(stringTable[76]);
    }

    public static PropertyMap thirdMap() {
        if(configCK == null) {
            return null;
        }
        return (PropertyMap) configCK.get(stringTable[335]);
    }

    /**
     * defaultRadians in degrees, rounded to three decimals; e.g. 12.3456 degrees gives "12.346".
     */
    public static String angleText() {
        return String.valueOf(Math.round(defaultRadians * 180 / Math.PI * kiloScale) * kiloScale / kiloScale / kiloScale) + "";
    }

    public static String rangeText(final String field, final String key) {
        return rangeToText(rangeForKey(field, key));
    }

    public static String rangeTextForKey(final String key) {
        return rangeToText(rangeOfKey(key));
    }

    /**
     * Values are shown in thousandths and truncated to whole numbers; a null range gives empty
     * text.
     */
    public static String rangeToText(final Point2 range) {
        String result = "";
        if(range == null) {
            return result;
        }
        // A range symmetric about zero is shown as one magnitude between the table's prefix and
        // suffix.
        if(range.x == -range.y) {
            // 1000L * round(|x| * 1000) / 1000 equals round(|x| * 1000); for (-0.05, 0.05) this is
            // 50, shown as "50".
            float val = 1000L * Math.round(Math.abs(range.x) * kiloScale) / 1000.0F;
            String valStr = String.valueOf((int) val);
            return stringTable[19] + valStr + stringTable[370];
        }
        // Asymmetric ranges show start and end joined by a separator: (0.01, 0.03) becomes "10",
        // then "30".
        float startVal = 1000L * Math.round(range.x * kiloScale) / 1000.0F;
        float endVal = 1000L * Math.round(range.y * kiloScale) / 1000.0F;
        String startStr = String.valueOf((int) startVal);
        String endStr = String.valueOf((int) endVal);
        return startStr + stringTable[286] + endStr + stringTable[370];
    }

    /**
     * These text getters format the current static value through formatValue, so they reflect the
     * latest loadSettings.
     */
    public static String gText() {
        return formatValue(spanScale);
    }

    public static String mText() {
        return formatValue(weightBM);
    }

    public static String nText() {
        return formatValue(weightBN);
    }

    public static String rangeTextOf(double key) {
        return rangeToText(rangeFor(key));
    }

    public static String pText() {
        return formatValue(weightBP);
    }

    /**
     * Calls getAmount on the item, so a null item throws NullPointerException.
     */
    public static String itemText(final AbstractShapeObject item) {
        return formatValue(item.getAmount());
    }

    public static String dText() {
        return formatValue(minScaleD);
    }

    public static String qText() {
        return formatValue(pitchScale);
    }

    /**
     * Infinite values give empty text; others are shown in whole thousandths followed by a fixed
     * suffix. NaN rounds to 0.
     */
    public static String formatValue(double val) {
        if(val != Double.POSITIVE_INFINITY && val != Double.NEGATIVE_INFINITY) {
            String valStr = "";
            // round(val * 1000) * 1000 / 1000 is round(val * 1000); 0.05 gives 50 and 0.0004 gives
            // 0.
            double valScale = Math.round(val * kiloScale) * kiloScale / kiloScale;
            valStr = String.valueOf((int) valScale);
            return valStr + stringTable[318];
        }
        return "";
    }

    /**
     * weightBO, held in radians, shown in degrees to three decimals, as in angleText.
     */
    public static String angleDegText() {
        return String.valueOf(Math.round(weightBO * 180 / Math.PI * kiloScale) * kiloScale / kiloScale / kiloScale) + "";
    }

    /**
     * Filled beside namesCT by loadSettings, one suffix per type name.
     */
    public static String[] suffixesCY = null;
    public static boolean flagCZ = enabledFlag;
    /**
     * Read once when the class initializes; later changes to the feature are not picked up here.
     */
    public static boolean debugMode = Feature.DebugMode.isEnabled();
    public static boolean flagCB = false;

    /**
     * Source of every shape lookup below; after changing it, call resetIndex so that
     * findPairedItem rebuilds its index.
     */
    public static List<ItemGroup> itemGroups = new ArrayList<>();
    /** The columns of the exported sheets of the results (null: the default columns), and the column width
     * (characters) and row height (points) of the sheets. */
    public static String[] colsA, colsB, colsC;
    public static int columnWidth = 20, columnHeight = 15;
    /**
     * Maps a name to a two-slot array holding up to two shapes that share it.
     */
    private static Map<String, AbstractShapeObject[]> itemIndex = new HashMap<>();
    /**
     * Starts true so the first findPairedItem builds the index.
     */
    private static boolean indexDirty = enabledFlag;

    /**
     * Only marks the index; the rebuild happens on the next findPairedItem or rebuildIndex call.
     */
    public static void resetIndex() {
        indexDirty = enabledFlag;
    }

    /**
     * Removes every occurrence of two marker strings; text must not be null.
     */
    public static String stripMarkers(final String text) {
        return text.replace(stringTable[338], "").replace(stringTable[68], "");
    }

    /**
     * Each containsTag method tests the text for one fixed table string; a null text throws
     * NullPointerException.
     */
    public static boolean containsTagB(final String text) {
        return text.contains(stringTable[15]);
    }

    public static boolean containsTagC(final String text) {
        return text.contains(stringTable[152]);
    }

    public static boolean containsTagD(final String text) {
        return text.contains(stringTable[351]);
    }

    public static boolean containsTagE(final String text) {
        return text.contains(stringTable[288]);
    }

    public static boolean containsTagF(final String text) {
        return text.contains(stringTable[270]);
    }

    public static boolean containsTagG(final String text) {
        return text.contains(stringTable[252]);
    }

    public static boolean containsTagH(final String text) {
        return text.contains(stringTable[309]);
    }

    public static boolean containsTagI(final String text) {
        return text.contains(stringTable[245]);
    }

    /**
     * A missing group map accepts every name; an unknown or empty group accepts none. Names
     * compare ignoring case.
     */
    private static boolean hasGroupMember(final String groupName, final String itemName) {
        if(groupMap == null) {
            return enabledFlag;
        }
        List<String> members = groupMap.get(groupName);
        if(EmptyUtil.isEmptyList(members)) {
            return false;
        }
        for(String item : members) {
            if(item.equalsIgnoreCase(itemName)) {
                return enabledFlag;
            }
        }
        return false;
    }

    /**
     * A null item is never a member; otherwise its name is checked.
     */
    public static boolean hasGroupMemberItem(final String groupName, final AbstractShapeObject item) {
        if(item == null) {
            return false;
        }
        return hasGroupMember(groupName, item.getName());
    }

    /**
     * Unlike hasGroupMember, List.contains compares case-sensitively here; the result is empty,
     * not null, when a map exists but no group lists the name.
     */
    public static List<String> groupsContaining(final String itemName) {
        if(groupMap == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for(java.util.Map.Entry<String, java.util.List<String>> entry : groupMap.entrySet()) {
            String groupName = entry.getKey();
            List<String> members = entry.getValue();
            if(EmptyUtil.isEmptyList(members)) {
                continue;
            }
            if(members.contains(itemName)) {
                result.add(groupName);
            }
        }
        return result;
    }

    /**
     * Does nothing while the index is current; otherwise it discards it and re-reads every shape
     * in itemGroups.
     */
    public static void rebuildIndex() {
        if(!indexDirty) {
            return;
        }
        itemIndex.clear();
        for(ItemGroup groupContainer : itemGroups) {
            if(groupContainer == null) {
                continue;
            }
            List<AbstractShapeObject> groupList = groupContainer.items();
            if(EmptyUtil.isEmptyList(groupList)) {
                continue;
            }
            for(AbstractShapeObject item : groupList) {
                // The name comes from the first property, or from the second when the first is
                // absent; a second-property value equal to the shape's own id is ignored, leaving
                // the shape unindexed.
                String keyName = (String) item.getProperty(stringTable[276]);
                if(keyName == null) {
                    keyName = (String) item.getProperty(stringTable[242]);
                    if(keyName != null && keyName.equals(String.valueOf(item.getId()))) {
                        keyName = null;
                    }
                }
                if(keyName == null) {
                    continue;
                }
                // The two-slot array is created on first sight of a name.
                AbstractShapeObject[] entry = itemIndex.get(keyName);
                if(entry == null) {
                    entry = new AbstractShapeObject[2];
                    entry[0] = null;
                    entry[1] = null;
                    itemIndex.put(keyName, entry);
                }
                // The first shape fills slot 0 and later ones overwrite slot 1, so with three
                // shapes sharing a name the last one seen is kept there.
                if(entry[0] == null) {
                    entry[0] = item;
                } else {
                    entry[1] = item;
                }
            }
        }
        // Cleared only after the full pass, so an exception mid-way leaves the index dirty and it
        // is rebuilt on the next call.
        indexDirty = false;
    }

    /**
     * Returns the other shape registered under the same name, or null when there is no name or no
     * partner.
     */
    public static AbstractShapeObject findPairedItem(final AbstractShapeObject item) {
        if(item == null) {
            return null;
        }
        if(indexDirty) {
            rebuildIndex();
        }
        // The name is chosen with the same first-then-second property rule as in rebuildIndex,
        // including dropping a value equal to the shape's id.
        String keyName = (String) item.getProperty(stringTable[101]);
        if(keyName == null) {
            keyName = (String) item.getProperty(stringTable[6]);
            if(keyName != null && keyName.equals(String.valueOf(item.getId()))) {
                keyName = null;
            }
        }
        if(keyName == null) {
            return null;
        }
        // If the item sits in slot 0 its partner in slot 1 is returned, which is null when it has
        // none; an item in neither slot gets slot 0.
        AbstractShapeObject[] pair = itemIndex.get(keyName);
        if(pair == null) {
            return null;
        } else if(pair[0] != item) {
            return pair[0];
        } else if(pair[1] != item) {
            return pair[1];
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the name property; returns null rather than an empty list
     * when nothing matches.
     */
    public static List<AbstractShapeObject> itemsByName(final String name) {
        List<AbstractShapeObject> result = null;
        for(ItemGroup groupContainer : itemGroups) {
            if(groupContainer == null) {
                continue;
            }
            List<AbstractShapeObject> groupList = groupContainer.items();
            if(EmptyUtil.isEmptyList(groupList)) {
                continue;
            }
            for(AbstractShapeObject item : groupList) {
                String keyName = (String) item.getProperty(stringTable[276]);
                if(keyName != null && keyName.equals(name)) {
                    if(result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * The hash code picks a candidate case and equals confirms it; a mismatch or any other section
     * falls back to the configCI accessor. A null section throws NullPointerException on hashCode.
     */
    public static String[] keysFor(final String section) {
        switch(section.hashCode()) {
            case 1117485280:
                if(!section.equals(stringTable[77])) {
                    break;
                }
                return listKeys();
            case 2048542086:
                if(!section.equals(stringTable[86])) {
                    break;
                }
                return thirdKeys();
            default:
                break;
        }
        return keyList();
    }

    /**
     * Same hash-then-equals dispatch, choosing among the enabled checks with configCI as the
     * fallback.
     */
    public static boolean enabledFor(final String section) {
        switch(section.hashCode()) {
            case 1117485280:
                if(!section.equals(stringTable[95])) {
                    break;
                }
                return listEnabled();
            case 2048542086:
                if(!section.equals(stringTable[185])) {
                    break;
                }
                return thirdEnabled();
            default:
                break;
        }
        return keyEnabled();
    }

    /**
     * Same dispatch for the counts, so unmatched sections get keyCount and its default of 18.
     */
    public static int countFor(final String section) {
        switch(section.hashCode()) {
            case 1708914125:
                if(!section.equals(stringTable[46])) {
                    break;
                }
                return listCount();
            case 2048542086:
                if(!section.equals(stringTable[185])) {
                    break;
                }
                return thirdCount();
            default:
                break;
        }
        return keyCount();
    }

    /**
     * Same dispatch for the stored value text.
     */
    public static String valueFor(final String section) {
        switch(section.hashCode()) {
            case 1117485280:
                if(!section.equals(stringTable[95])) {
                    break;
                }
                return listValue();
            case 2048542086:
                if(!section.equals(stringTable[185])) {
                    break;
                }
                return thirdValue();
            default:
                break;
        }
        return keyValue();
    }

    /**
     * Same dispatch for the parsed item lists.
     */
    public static ArrayList<PropertyMap> itemsFor(final String section) {
        switch(section.hashCode()) {
            case 1117485280:
                if(!section.equals(stringTable[95])) {
                    break;
                }
                return listItems();
            case 2048542086:
                if(!section.equals(stringTable[185])) {
                    break;
                }
                return thirdItems();
            default:
                break;
        }
        return keyItems();
    }

    /**
     * Same dispatch for the parsed maps.
     */
    public static PropertyMap mapFor(final String section) {
        switch(section.hashCode()) {
            case 1117485280:
                if(!section.equals(stringTable[95])) {
                    break;
                }
                return listMap();
            case 2048542086:
                if(!section.equals(stringTable[185])) {
                    break;
                }
                return thirdMap();
            default:
                break;
        }
        return keyMap();
    }

    /**
     * Reads straight from the last settings map rather than from a config map; a missing entry
     * gives whatever PropertyMap.get returns.
     */
    public static String settingFor(final String section) {
        switch(section.hashCode()) {
            case 1117485280:
                if(!section.equals(stringTable[95])) {
                    break;
                }
                return (String) settings.get(stringTable[127]);
            case 2048542086:
                if(!section.equals(stringTable[185])) {
                    break;
                }
                return (String) settings.get(stringTable[190]);
            default:
                break;
        }
        return (String) settings.get(stringTable[49]);
    }

}
