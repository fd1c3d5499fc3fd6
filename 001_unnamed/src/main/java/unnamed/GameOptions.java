/*
 * Holds the program's display, audio, input and tuning settings in public static fields and moves
 * them between those fields, a PropertyMap and settings files. The static initialiser builds the
 * string table that supplies every key and message, assigns defaults, and snapshots colors, scales
 * and distances for restoreValues. An instance seeds its map from the current statics;
 * loadSettings reads files or a stream into it and parses entries back into these statics and into
 * other classes' settings. The converter and adjust methods map float scales onto integer slider
 * steps from -100 to 100, and saveSettings and saveToFile write a short event bus summary.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GameOptions {
    
    public static boolean showHud;
    public static boolean tooltips;
    public static boolean vSyncOn;

    public static boolean verticalSync;

    public static boolean rawInput;
    public static boolean fullscreen;

    public static boolean particles;
    public static boolean shadows;
    public static boolean fog;
    public static boolean lodEnabled;

    public static boolean antiAlias;
    public static boolean motionBlur;
    public static boolean hdr;
    public static boolean waterReflect;
    public static boolean entityShadows;
    public static boolean clouds;
    public static boolean skyDetail;
    public static boolean stars;
    public static boolean weather;
    public static boolean sounds;
    public static boolean music;

    public static boolean ambientOcclusion;
    public static boolean lighting;
    public static boolean ghostBlocks;
    public static boolean wireframe;

    public static boolean glow;
    public static boolean leafDetail;

    /**
     * Selects which pair of limits getPrimaryLimit and getSecondaryLimit return: true picks
     * highLimit and maxLimit, false picks lowLimit and secondaryLowLimit.
     */
    public static boolean useAltLimits;

    public static boolean compactView;

    public static boolean shaderEnabled;

    public static boolean smoothing;

    public static boolean fancyGraphics;

    /**
     * Current detail level, kept private so every write goes through setDetail, which rejects
     * null. Defaults to HIGH in the static initialiser.
     */
    @NotNull
    private static DetailLevel2 detail;

    public static boolean fastMath;

    public static boolean lodSwitch;

    public static boolean hideHand;
    public static boolean hideDebug;
    public static boolean cullBack;

    public static boolean textureFilter;
    public static boolean alphaPass;
    public static boolean debugOverlay;
    public static boolean vignette;

    /**
     * Two limit pairs, read through getPrimaryLimit and getSecondaryLimit. Defaults are 50 and 12
     * for the normal pair and 100 and 20 for the alternate pair; loadSettings keeps the current
     * value when a key is absent.
     */
    public static int lowLimit;
    public static int secondaryLowLimit;
    public static int highLimit;
    public static int maxLimit;
    
    public static boolean autoFocus;
    public static boolean invertY;

    public static boolean cinematic;
    public static boolean pauseOnBlur;
    public static boolean lowFps;
    public static float gamma;

    /**
     * Tint color, persisted as its red, green and blue components separated by spaces, for example
     * "0 255 0" for the GREEN default; alpha is not stored.
     */
    public static Color tintColor;
    public static boolean muted;
    /**
     * Color levels, copied into levelArray after loading so restoreValues can put them back;
     * defaults are 0, 255, 0 and 255.
     */
    public static int redLevel;
    public static int greenLevel;
    public static int blueLevel;
    public static int alphaLevel;
    /**
     * Float forms of slider values: lowScale and lowDistance use the linear toScale mapping,
     * midScale and midDistance use toDistance, and brightnessScale uses toBrightness. adjustLimit
     * and adjustScale step them in slider units.
     */
    public static float lowScale;
    public static float lowDistance;
    public static float midScale;
    public static float midDistance;
    public static final float MID_SCALE_LIMIT = 2.0F;
    public static float brightnessScale;
    /**
     * Equals the 5.0 cap that toBrightness returns for slider values of 100 or more and that
     * fromBrightness maps back to 100.
     */
    public static final float MAX_SCALE_LIMIT = 5.0F;

    /**
     * Camera mode; loadSettings sets it from a stored name and uses LOOKAT when debug flags are
     * off or the stored mode is NOP.
     */
    public static CameraMode cameraMode;

    /**
     * Snapshot of red, green, blue and alpha levels, in that order. Filled from the defaults at
     * class initialisation and refreshed by loadSettings once all earlier parses succeed, so
     * restoreValues reverts to the last fully parsed values.
     */
    private static final int[] levelArray;
    /**
     * Snapshot of lowScale, midScale and brightnessScale in that order; starts as {0.0, 1.0, 1.0}.
     */
    private static final float[] scaleArray;
    /**
     * Snapshot of lowDistance and midDistance; starts as {0.0, 1.0}.
     */
    private static final float[] distanceArray;

    /**
     * Index constants for the snapshot arrays; FIRST_INDEX also serves as the one-unit step in
     * adjustLimit and as the length of the array passed to Registry.setPlugins.
     */
    private static final int FIRST_INDEX = 1;
    private static final int LAST_INDEX = 3;

    /**
     * Constant false, used throughout as the literal false when initialising flags and when
     * choosing the first LimitSettings slot.
     */
    public static final boolean LEGACY_MODE = false;

    public static boolean wideMode;
    public static int frameLimit;
    public static float fovScale;
    public static float fovBase;
    public static boolean mouseSmooth;

    /**
     * Returns highLimit (default 100) when useAltLimits is set, otherwise lowLimit (default 50).
     */
    public static int getPrimaryLimit() {
        int result;
        if (useAltLimits) {
            result = highLimit;
        } else {
            result = lowLimit;
        }
        return result;
    }

    /**
     * Secondary counterpart of getPrimaryLimit: maxLimit (default 20) under useAltLimits,
     * otherwise secondaryLowLimit (default 12).
     */
    public static int getSecondaryLimit() {
        int result;
        if (useAltLimits) {
            result = maxLimit;
        } else {
            result = secondaryLowLimit;
        }
        return result;
    }

    /**
     * Maps a slider value linearly onto a scale of value / 100: 50 gives 0.5 and -100 gives -1.0.
     * No clamping happens here; callers clamp to -100..100 first.
     */
    public static float toScale(int value) {
        return value * 2.0F / 200.0F;
    }

    /**
     * Inverse of toScale, rounded to the nearest step: 0.5 gives 50 and 0.514 gives 51.
     */
    public static int fromScale(float scale) {
        return Math.round(scale * 200.0F / 2.0F);
    }

    /**
     * Maps a slider value to a distance of 1 + value / 100, so 0 gives 1.0 and 50 gives 1.5. At
     * -100 the result would be exactly 0, so it is raised to 0.001 and is never zero for that
     * input.
     */
    public static float toDistance(int value) {
        float distance = 1.0F * (value / 100.0F) + 1.0F;
        if (distance == 0.0F) {
            distance = 0.001F;
        }
        return distance;
    }

    /**
     * Inverse of toDistance, rounded: 1.5 gives 50, and the 0.001 floor gives round(-99.9) = -100,
     * so the -100 end survives a round trip.
     */
    public static int fromDistance(float distance) {
        return Math.round(100.0F * (distance - 1.0F) / 1.0F);
    }

    /**
     * Piecewise-linear brightness curve: -100..0 maps to 0.0..1.0 and 0..100 maps to 1.0..5.0,
     * with values beyond either end clamped. For example -50 gives 0.5 and 25 gives 1 + 4 * 0.25 =
     * 2.0.
     */
    public static float toBrightness(int value) {
        if (value >= 100) {
            return 5.0F;
        }
        if (value <= -100) {
            return 0.0F;
        }
        if (value == 0) {
            return 1.0F;
        }
        if (value < 0) {
            return 1.0F + value / 100.0F;
        }
        return 1.0F + 4.0F * (value / 100.0F);
    }

    /**
     * Inverse of toBrightness: below 1.0 one unit of brightness is 100 steps, above it 25 steps.
     * 0.5 gives -50 and 2.0 gives round(100 / 4) = 25; values at or past 0.0 and 5.0 clamp to -100
     * and 100.
     */
    public static int fromBrightness(float brightness) {
        if (brightness >= 5.0F) {
            return 100;
        }
        if (brightness <= 0.0F) {
            return -100;
        }
        if (brightness < 1.0F) {
            return Math.round(100.0F * (brightness - 1.0F));
        }
        return Math.round(100.0F * (brightness - 1.0F) / 4.0F);
    }

    public static boolean isDetailNone() {
        return getDetail() == DetailLevel2.NONE;
    }

    /**
     * Maps a flag onto a level: true selects HIGH, false selects NONE.
     */
    @Deprecated
    public static void setDetailHighOrNone(boolean enabled) {
        setDetail(enabled ? DetailLevel2.HIGH : DetailLevel2.NONE);
    }

    /**
     * Maps a flag onto a level: true selects MEDIUM, false selects HIGH.
     */
    @Deprecated
    public static void setDetailMediumOrHigh(boolean enabled) {
        setDetail(enabled ? DetailLevel2.MEDIUM : DetailLevel2.HIGH);
    }

    @NotNull
    public static DetailLevel2 getDetail() {
        return detail;
    }

    /**
     * Stores the level after a null check whose message comes from the string table; a null
     * argument throws NullPointerException and leaves the previous level in place. Always returns
     * true.
     */
    public static boolean setDetail(@NotNull DetailLevel2 level) {
        detail = Objects.requireNonNull(level, strings[119]);
        return true;
    }

    /**
     * True when the detail level's base origin is ORIG; isZMode checks getOrigin instead, so the
     * two tests look at different properties of the level.
     */
    public static boolean isOriginalMode() {
        if (getDetail().getBaseOrigin() == ImageOrigin.ORIG) {
            return true;
        }
        return false;
    }

    public static boolean isZMode() {
        if (getDetail().getOrigin() == ImageOrigin.Z) {
            return true;
        }
        return false;
    }

    /**
     * Working key/value map for one instance: seeded with the current settings by the constructor,
     * then filled from files or a stream by loadSettings.
     */
    private PropertyMap properties;
    /**
     * Set by readFileContents to whether the most recent file it checked exists; each call resets
     * it first.
     */
    private boolean fileFound;
    private boolean fileWritten;

    /**
     * Name of the settings file, taken from the string table; loadSettings resolves the same entry
     * against the config, project and user directories.
     */
    public static final String settingsFileName;

    /**
     * Key and message table, indexed by fixed positions throughout the class; it must be assigned
     * before anything else in the static initialiser reads it.
     */
    private static final String[] strings;

    static {
        // Unpacks the string table: two packed tables of length-prefixed, XOR-masked chunks
        String[] strings2 = new String[209];
        // index counts finished entries; position, chunkLength and key describe the current table,
        // with chunkLength starting as the first entry's length.
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 38;
        int position = -1;
        int key = 17;
        boolean lastTable = false;
        // Each pass turns one entry into a string, then either reads the next entry's length from
        // the character that follows it or moves to the second table; once the second table runs
        // out the loop ends.
        while (true) {
            position++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            // Each character is XORed with the table key combined with a mask that cycles through
            // seven values by the character's position in the entry, so the same character gives
            // different results at different positions.
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            // Interning makes equal entries share one String instance.
            strings2[index++] = new String(chars).intern();
            position += chunkLength;
            // The character right after an entry holds the next entry's length, which is why
            // position advances past the entry before this check.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastTable) {
                break;
            }
            // Moves to the second table, which has its own first length and key; lastTable makes
            // the next exhaustion end the loop.
            packed = "";
            packedLength = "".length();
            chunkLength = 29;
            position = -1;
            key = 119;
            lastTable = true;
        }
        // Published only after the loop finishes, so the rest of the initialiser can index into
        // it.
        strings = strings2;
        settingsFileName = strings[51];
        // Defaults follow; LEGACY_MODE is the constant false, and the graphics and audio flags
        // start from Application's matching static fields.
        useAltLimits = LEGACY_MODE;
        compactView = LEGACY_MODE;
        verticalSync = LEGACY_MODE;
        rawInput = LEGACY_MODE;
        fullscreen = true;
        particles = Application.particles;
        shadows = Application.shadows;
        fog = Application.fog;
        lodEnabled = Application.lodEnabled;
        antiAlias = Application.antiAlias;
        motionBlur = Application.motionBlur;
        hdr = Application.hdr;
        waterReflect = Application.waterReflect;
        entityShadows = Application.entityShadows;
        clouds = Application.clouds;
        skyDetail = Application.skyDetail;
        stars = Application.stars;
        weather = Application.weather;
        sounds = Application.sounds;
        music = Application.music;
        ambientOcclusion = Application.ambientOcclusion;
        lighting = Application.lighting;
        ghostBlocks = Application.ghostBlocks;
        wireframe = Application.wireframe;
        glow = Application.glow;
        leafDetail = Application.leafDetail;
        showHud = true;
        tooltips = true;
        vSyncOn = true;
        detail = DetailLevel2.HIGH;
        fancyGraphics = true;
        smoothing = true;
        shaderEnabled = Application.shaderEnabled;
        fastMath = true;
        lodSwitch = LEGACY_MODE;
        hideHand = true;
        hideDebug = true;
        cullBack = true;
        textureFilter = true;
        alphaPass = LEGACY_MODE;
        debugOverlay = LEGACY_MODE;
        vignette = true;
        lowLimit = 50;
        secondaryLowLimit = 12;
        highLimit = 100;
        maxLimit = 20;
        autoFocus = LEGACY_MODE;
        invertY = LEGACY_MODE;
        cinematic = true;
        pauseOnBlur = true;
        lowFps = LEGACY_MODE;
        gamma = 0.0F;
        // The GREEN tint matches the default levels 0, 255, 0 with full alpha 255.
        tintColor = Color.GREEN;
        muted = LEGACY_MODE;
        redLevel = 0;
        greenLevel = 255;
        blueLevel = 0;
        alphaLevel = 255;
        lowScale = 0.0F;
        lowDistance = 0.0F;
        midScale = 1.0F;
        midDistance = 1.0F;
        brightnessScale = 1.0F;
        cameraMode = CameraMode.LOOKAT;
        // Snapshots are built after all defaults above so they hold those values: levels {0, 255,
        // 0, 255}, scales {0.0, 1.0, 1.0}, distances {0.0, 1.0}.
        levelArray = new int[]{redLevel, greenLevel, blueLevel, alphaLevel};
        scaleArray = new float[]{lowScale, midScale, brightnessScale};
        distanceArray = new float[]{lowDistance, midDistance};
        wideMode = LEGACY_MODE;
        frameLimit = 500;
        fovScale = 1.6F;
        fovBase = 25.0F;
        mouseSmooth = LEGACY_MODE;
    }

    /**
     * Starts with no file found and the map already holding the current static settings, before
     * loadSettings reads anything into it.
     */
    public GameOptions(Application eventBus) {
        this.properties = new PropertyMap();
        this.fileFound = LEGACY_MODE;
        this.fileWritten = LEGACY_MODE;
        fillProperties(eventBus);
    }

    /**
     * Writes the current settings into the map under string-table keys. Most values go in as
     * strings via String.valueOf, but a few go in as Boolean, Double, Integer or Float objects.
     * Scale and distance floats are stored in slider form through fromScale and fromDistance, and
     * the tint as "R G B".
     */
    public void fillProperties(Application eventBus) {
        // The first key is given an empty value.
        this.properties.put(strings[204], "");
        this.properties.put(strings[82], String.valueOf(compactView));
        this.properties.put(strings[148], String.valueOf(showHud));
        this.properties.put(strings[143], String.valueOf(fancyGraphics));
        this.properties.put(strings[54], String.valueOf(vSyncOn));
        this.properties.put(strings[5], String.valueOf(particles));
        this.properties.put(strings[142], String.valueOf(shadows));
        this.properties.put(strings[74], String.valueOf(fog));
        this.properties.put(strings[127], String.valueOf(lodEnabled));
        this.properties.put(strings[160], String.valueOf(antiAlias));
        this.properties.put(strings[76], String.valueOf(motionBlur));
        this.properties.put(strings[3], String.valueOf(hdr));
        this.properties.put(strings[88], String.valueOf(waterReflect));
        this.properties.put(strings[67], String.valueOf(smoothing));
        this.properties.put(strings[60], String.valueOf(entityShadows));
        this.properties.put(strings[118], String.valueOf(clouds));
        this.properties.put(strings[208], String.valueOf(skyDetail));
        this.properties.put(strings[137], String.valueOf(stars));
        this.properties.put(strings[26], String.valueOf(weather));
        this.properties.put(strings[145], String.valueOf(sounds));
        this.properties.put(strings[111], String.valueOf(music));
        this.properties.put(strings[116], String.valueOf(ambientOcclusion));
        this.properties.put(strings[11], String.valueOf(lighting));
        this.properties.put(strings[132], String.valueOf(glow));
        this.properties.put(strings[109], String.valueOf(leafDetail));
        this.properties.put(strings[163], String.valueOf(ghostBlocks));
        this.properties.put(strings[198], String.valueOf(wireframe));
        this.properties.put(strings[193], String.valueOf(shaderEnabled));
        this.properties.put(strings[158], String.valueOf(lodSwitch));
        this.properties.put(strings[130], String.valueOf(alphaPass));
        this.properties.put(strings[55], String.valueOf(debugOverlay));
        this.properties.put(strings[117], String.valueOf(vignette));
        this.properties.put(strings[180], String.valueOf(tooltips));
        // The detail level is stored by its enum constant name.
        this.properties.put(strings[38], String.valueOf(getDetail().name()));
        this.properties.put(strings[15], String.valueOf(hideHand));
        this.properties.put(strings[71], String.valueOf(hideDebug));
        Diagnostics[] diagnostics = Registry.getPlugins();
        this.properties.put(strings[8], String.valueOf(cullBack));
        this.properties.put(strings[126], String.valueOf(textureFilter));
        this.properties.put(strings[6], String.valueOf(Application.shaderLevel));
        // Both LimitSettings slots are captured: false selects one and true the other.
        this.properties.put(strings[48], String.valueOf(LimitSettings.getLimit(LEGACY_MODE)));
        this.properties.put(strings[203], String.valueOf(LimitSettings.getLimit(true)));
        this.properties.put(strings[194], String.valueOf(lowLimit));
        this.properties.put(strings[140], String.valueOf(secondaryLowLimit));
        this.properties.put(strings[123], String.valueOf(highLimit));
        this.properties.put(strings[21], String.valueOf(maxLimit));
        this.properties.put(strings[113], String.valueOf(redLevel));
        this.properties.put(strings[190], String.valueOf(greenLevel));
        this.properties.put(strings[31], String.valueOf(fromScale(lowDistance)));
        this.properties.put(strings[206], String.valueOf(fromDistance(midDistance)));
        this.properties.put(strings[36], String.valueOf(blueLevel));
        this.properties.put(strings[30], String.valueOf(alphaLevel));
        this.properties.put(strings[188], String.valueOf(fromScale(lowScale)));
        this.properties.put(strings[39], String.valueOf(fromDistance(midScale)));
        this.properties.put(strings[128], String.valueOf(fromDistance(brightnessScale)));
        this.properties.put(strings[89], Boolean.valueOf(autoFocus));
        this.properties.put(strings[201], Boolean.valueOf(invertY));
        this.properties.put(strings[1], Application.brandingText);
        this.properties.put(strings[171], String.valueOf(pauseOnBlur));
        // Four event bus doubles are copied, with defaults 0.1, 0.1, 10.0 and 10.0 when the bus
        // has no value.
        this.properties.put(strings[68], Double.valueOf(eventBus.properties().getDouble(strings[103], 0.1d)));
        this.properties.put(strings[19], Double.valueOf(eventBus.properties().getDouble(strings[46], 0.1d)));
        this.properties.put(strings[25], Double.valueOf(eventBus.properties().getDouble(strings[70], 10.0d)));
        this.properties.put(strings[154], Double.valueOf(eventBus.properties().getDouble(strings[94], 10.0d)));
        Diagnostics[] diagnostics2 = diagnostics;
        this.properties.put(strings[167], Integer.valueOf(Defaults.savedValue));
        this.properties.put(strings[184], Float.valueOf(Application.graphicsScale));
        this.properties.put(strings[136], Integer.valueOf(Application.graphicsLow));
        this.properties.put(strings[42], Integer.valueOf(Application.graphicsHigh));
        this.properties.put(strings[138], Integer.valueOf(Application.physicsCount));
        this.properties.put(strings[96], Integer.valueOf(Application.physicsSize));
        this.properties.put(strings[133], Double.valueOf(Application.physicsFactor));
        this.properties.put(strings[197], Boolean.valueOf(AudioSettings.enabled));
        this.properties.put(strings[13], String.valueOf(cinematic));
        this.properties.put(strings[2], String.valueOf(lowFps));
        this.properties.put(strings[114], String.valueOf(gamma));
        // The color is written as its red, green and blue components separated by single spaces,
        // the format loadSettings splits on.
        this.properties.put(strings[125], String.valueOf(tintColor.getRed() + " " + tintColor.getGreen() + " " + tintColor.getBlue()));
        this.properties.put(strings[161], String.valueOf(muted));
        if (diagnostics2 == null) {
            Diagnostics.setState(new int[4]);
        }
    }

    /**
     * Fills the map from the settings file in the config directory and then in the project
     * directory, then from the user directory when no stream is given or from the stream
     * otherwise, and parses the entries back into static fields and other classes' settings. An
     * exception during parsing shows an error dialog and logs a warning instead of propagating, so
     * fields assigned before the failure keep their new values and later ones keep their old
     * values. Afterwards every map entry is logged.
     */
    public void loadSettings(Application eventBus, @Nullable InputStream inputStream) {
        try {
            String readFileContents = null;
            Diagnostics[] diagnostics = Registry.getPlugins();
            int i = 0;
            // Each location resolves the same settings file name; resolve is reassigned at each
            // step so the error report names the last location tried.
            Path resolve = AppPaths2.getInstance().getConfigDir().resolve(strings[51]);
            Diagnostics[] diagnostics2 = diagnostics;
            try {
                readFileContents(resolve, strings[10], strings[99]);
                resolve = AppContext3.getInstance().getProject().getDirectory().resolve(strings[51]);
                AppLog.debug(strings[185] + resolve);
                readFileContents(resolve, strings[195], strings[104]);
                if (inputStream == null) {
                    resolve = AppPaths2.getInstance().getUserDir().resolve(strings[51]);
                    AppLog.logger.info(strings[98] + resolve);
                    readFileContents(resolve, strings[78], strings[115]);
                    if (diagnostics2 == null) {
                        AppLog.debug(strings[159]);
                        this.properties.load(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
                    }
                } else {
                    AppLog.debug(strings[159]);
                    // The stream is read fully and decoded as UTF-8 before being loaded into the
                    // map.
                    this.properties.load(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
                }
                // A stored detail name is used first; when none is present the legacy flags below
                // are read.
                String detailName = this.properties.getAs(strings[16], String.class, null);
                legacyDetail:
                {
                    try {
                        if (detailName != null) {
                            // parseEnum receives MEDIUM as its fallback argument.
                            setDetail(CollectionUtils.parseEnum(DetailLevel2.class, detailName, DetailLevel2.MEDIUM));
                            if (diagnostics2 != null) {
                                break legacyDetail;
                            }
                        }
                    } catch (Exception e3) {
                        throw wrapException(e3);
                    }
                    // No usable detail level stored: fall back to the deprecated flags
                    AppLog.info(strings[135]);
                    // Both legacy setters always assign, so the second call wins: its flag gives
                    // HIGH when true and NONE when false, and the first call's result is
                    // discarded.
                    setDetailMediumOrHigh(Boolean.parseBoolean((String) this.properties.get(strings[149])));
                    setDetailHighOrNone(Boolean.parseBoolean((String) this.properties.get(strings[150])));
                    // A String under this key is only reported in a warning; it changes no
                    // setting.
                    Object legacyValue = this.properties.get(strings[169]);
                    if (legacyValue instanceof String) {
                        AppLog.warn(strings[100] + ((String) legacyValue));
                    }
                }
                // Boolean.parseBoolean returns false for a missing key, so absent entries here
                // switch the feature off rather than keeping the default. Each graphics flag is
                // also written to Application's matching static field.
                try {
                    compactView = Boolean.parseBoolean((String) this.properties.get(strings[9]));
                    showHud = Boolean.parseBoolean((String) this.properties.get(strings[69]));
                    fancyGraphics = Boolean.parseBoolean((String) this.properties.get(strings[173]));
                    vSyncOn = Boolean.parseBoolean((String) this.properties.get(strings[191]));
                    smoothing = Boolean.parseBoolean((String) this.properties.get(strings[0]));
                    compactView = Boolean.parseBoolean((String) this.properties.get(strings[9]));
                    particles = Application.particles = Boolean.parseBoolean((String) this.properties.get(strings[157]));
                    shadows = Application.shadows = Boolean.parseBoolean((String) this.properties.get(strings[120]));
                    fog = Application.fog = Boolean.parseBoolean((String) this.properties.get(strings[139]));
                    lodEnabled = Application.lodEnabled = Boolean.parseBoolean((String) this.properties.get(strings[207]));
                    antiAlias = Application.antiAlias = Boolean.parseBoolean((String) this.properties.get(strings[97]));
                    motionBlur = Application.motionBlur = Boolean.parseBoolean((String) this.properties.get(strings[20]));
                    hdr = Application.hdr = Boolean.parseBoolean((String) this.properties.get(strings[40]));
                    // Water reflection is forced on regardless of the stored value.
                    Application.waterReflect = true;
                    waterReflect = true;
                    entityShadows = Application.entityShadows = Boolean.parseBoolean((String) this.properties.get(strings[196]));
                    clouds = Application.clouds = Boolean.parseBoolean((String) this.properties.get(strings[105]));
                    skyDetail = Application.skyDetail = Boolean.parseBoolean((String) this.properties.get(strings[47]));
                    stars = Application.stars = Boolean.parseBoolean((String) this.properties.get(strings[56]));
                    weather = Application.weather = Boolean.parseBoolean((String) this.properties.get(strings[86]));
                    sounds = Application.sounds = Boolean.parseBoolean((String) this.properties.get(strings[77]));
                    music = Application.music = Boolean.parseBoolean((String) this.properties.get(strings[151]));
                    ambientOcclusion = Application.ambientOcclusion = Boolean.parseBoolean((String) this.properties.get(strings[174]));
                    lighting = Application.lighting = Boolean.parseBoolean((String) this.properties.get(strings[112]));
                    glow = Application.glow = Boolean.parseBoolean((String) this.properties.get(strings[147]));
                    leafDetail = Application.leafDetail = Boolean.parseBoolean((String) this.properties.get(strings[85]));
                    ghostBlocks = Application.ghostBlocks = Boolean.parseBoolean((String) this.properties.get(strings[181]));
                    wireframe = Application.wireframe = Boolean.parseBoolean((String) this.properties.get(strings[17]));
                    shaderEnabled = Application.shaderEnabled = Boolean.parseBoolean((String) this.properties.get(strings[95]));
                    lodSwitch = Boolean.parseBoolean((String) this.properties.get(strings[172]));
                    alphaPass = Boolean.parseBoolean((String) this.properties.get(strings[43]));
                    debugOverlay = Boolean.parseBoolean((String) this.properties.get(strings[12]));
                    vignette = Boolean.parseBoolean((String) this.properties.get(strings[164]));
                    autoFocus = Boolean.parseBoolean((String) this.properties.get(strings[144]));
                    // invertY is only changed when its key exists, so a missing entry keeps the
                    // current value.
                    if (this.properties.contains(strings[37])) {
                        invertY = Boolean.parseBoolean((String) this.properties.get(strings[37]));
                    }
                } catch (Exception e2) {
                    throw wrapException(e2);
                }
                tooltips = Boolean.parseBoolean((String) this.properties.get(strings[29]));
                // These four flags use getString with a string-table default for a missing key
                // instead of falling to false.
                hideHand = Boolean.parseBoolean(this.properties.getString(strings[176], strings[106]));
                hideDebug = Boolean.parseBoolean(this.properties.getString(strings[32], strings[49]));
                cullBack = Boolean.parseBoolean(this.properties.getString(strings[121], strings[49]));
                textureFilter = Boolean.parseBoolean(this.properties.getString(strings[165], strings[168]));
                // Limits default to their current values; a non-numeric entry throws
                // NumberFormatException and sends control to the error dialog, skipping every
                // assignment after this one.
                lowLimit = Integer.parseInt(this.properties.getString(strings[183], String.valueOf(lowLimit)));
                secondaryLowLimit = Integer.parseInt(this.properties.getString(strings[81], String.valueOf(secondaryLowLimit)));
                highLimit = Integer.parseInt(this.properties.getString(strings[175], String.valueOf(highLimit)));
                maxLimit = Integer.parseInt(this.properties.getString(strings[61], String.valueOf(maxLimit)));
                // These reads have no default, so Integer.parseInt on a missing key throws and
                // ends parsing through the same error path.
                Application.shaderLevel = Integer.parseInt((String) this.properties.get(strings[93]));
                LimitSettings.setLimit(LEGACY_MODE, Integer.parseInt((String) this.properties.get(strings[53])));
                LimitSettings.setLimit(true, Integer.parseInt((String) this.properties.get(strings[156])));
                // CameraMode.valueOf throws IllegalArgumentException for an unknown name, which
                // also lands in the outer error handler.
                String cameraName = this.properties.getString(strings[166], (String) null);
                if (cameraName != null) {
                    CameraMode mode = CameraMode.valueOf(cameraName);
                    try {
                        AppLog.info(strings[80], cameraName);
                        cameraCheck:
                        {
                            // The stored mode is assigned only in debug mode and when it is not
                            // NOP; otherwise the camera resets to LOOKAT.
                            if (DebugFlags.isEnabled() && mode != CameraMode.NOP) {
                                AppLog.debug(strings[129]);
                                cameraMode = mode;
                                if (diagnostics2 != null) {
                                    break cameraCheck;
                                }
                            }
                            AppLog.debug(strings[4]);
                            cameraMode = CameraMode.LOOKAT;
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                }
                // Branding text keeps its current value when the key is absent.
                Application.brandingText = this.properties.getString(strings[91], Application.brandingText);
                pauseOnBlur = Boolean.parseBoolean((String) this.properties.get(strings[23]));
                redLevel = Integer.parseInt((String) this.properties.get(strings[110]));
                greenLevel = Integer.parseInt((String) this.properties.get(strings[44]));
                // Slider integers are converted back to floats, the low values through toScale and
                // the mid values through toDistance, so a stored 50 becomes 0.5 for a low value
                // and 1.5 for a mid value.
                int lowDistanceValue = Integer.parseInt((String) this.properties.get(strings[62]));
                int midDistanceValue = Integer.parseInt((String) this.properties.get(strings[186]));
                lowDistance = toScale(lowDistanceValue);
                midDistance = toDistance(midDistanceValue);
                blueLevel = Integer.parseInt((String) this.properties.get(strings[73]));
                alphaLevel = Integer.parseInt((String) this.properties.get(strings[33]));
                int lowScaleValue = Integer.parseInt((String) this.properties.get(strings[58]));
                int midScaleValue = Integer.parseInt((String) this.properties.get(strings[153]));
                int brightnessValue = Integer.parseInt((String) this.properties.get(strings[63]));
                lowScale = toScale(lowScaleValue);
                midScale = toDistance(midScaleValue);
                // Brightness uses the two-slope curve, so a stored 25 becomes 2.0.
                brightnessScale = toBrightness(brightnessValue);
                // Snapshots are refreshed only after every parse above succeeds, so restoreValues
                // returns to the last fully parsed values.
                levelArray[0] = redLevel;
                levelArray[1] = greenLevel;
                levelArray[2] = blueLevel;
                levelArray[3] = alphaLevel;
                scaleArray[0] = lowScale;
                scaleArray[1] = midScale;
                scaleArray[2] = brightnessScale;
                distanceArray[0] = lowDistance;
                distanceArray[1] = midDistance;
                // Four doubles are copied from the map to the event bus, with defaults 10.0, 10.0,
                // 0.1 and 0.1 when a key is missing.
                eventBus.properties().put(strings[65], this.properties.getDouble(strings[22], 10.0d));
                eventBus.properties().put(strings[182], this.properties.getDouble(strings[152], 10.0d));
                eventBus.properties().put(strings[155], this.properties.getDouble(strings[108], 0.1d));
                eventBus.properties().put(strings[18], this.properties.getDouble(strings[107], 0.1d));
                // These typed getters take the current value as the default, so missing keys leave
                // those settings untouched.
                Defaults.savedValue = this.properties.getInt(strings[75], Defaults.savedValue);
                Application.graphicsScale = this.properties.getFloat(strings[90], Application.graphicsScale);
                Application.graphicsLow = this.properties.getInt(strings[170], Application.graphicsLow);
                Application.graphicsHigh = this.properties.getInt(strings[24], Application.graphicsHigh);
                Application.physicsCount = this.properties.getInt(strings[124], Application.physicsCount);
                Application.physicsSize = this.properties.getInt(strings[141], Application.physicsSize);
                Application.physicsFactor = this.properties.getDouble(strings[189], Application.physicsFactor);
                // Each quality preset's minimum, maximum and step size can be overridden
                // individually; missing keys keep the preset's current value.
                QualityPresets.POWERFUL.setMinValue(this.properties.getInt(strings[64], QualityPresets.POWERFUL.getMinValue()));
                QualityPresets.POWERFUL.setMaxValue(this.properties.getInt(strings[83], QualityPresets.POWERFUL.getMaxValue()));
                QualityPresets.POWERFUL.setStepSize(this.properties.getInt(strings[14], QualityPresets.POWERFUL.getStepSize()));
                QualityPresets.MEDIUM.setMinValue(this.properties.getInt(strings[52], QualityPresets.MEDIUM.getMinValue()));
                QualityPresets.MEDIUM.setMaxValue(this.properties.getInt(strings[87], QualityPresets.MEDIUM.getMaxValue()));
                QualityPresets.MEDIUM.setStepSize(this.properties.getInt(strings[72], QualityPresets.MEDIUM.getStepSize()));
                QualityPresets.SMALL.setMinValue(this.properties.getInt(strings[92], QualityPresets.SMALL.getMinValue()));
                QualityPresets.SMALL.setMaxValue(this.properties.getInt(strings[177], QualityPresets.SMALL.getMaxValue()));
                QualityPresets.SMALL.setStepSize(this.properties.getInt(strings[202], QualityPresets.SMALL.getStepSize()));
                AudioSettings.enabled = this.properties.getBoolean(strings[57], AudioSettings.enabled);
                cinematic = this.properties.getBoolean(strings[102], cinematic);
                lowFps = Boolean.parseBoolean((String) this.properties.get(strings[146]));
                // gamma is parsed with NumberParser, which receives an empty string when the key
                // is missing and 0.0 as the fallback argument.
                gamma = (float) NumberParser.parse(this.properties.getString(strings[35], ""), 0.0d);
                // The tint is replaced only when the text splits into exactly three
                // space-separated tokens: "0 255 0" gives Color(0, 255, 0), while two or four
                // tokens keep the current tint.
                String colorText = this.properties.getString(strings[59]);
                if (!CollectionUtils.isEmpty(colorText)) {
                    String[] split = colorText.trim().split(" ");
                    if (split.length == 3) {
                        tintColor = new Color(NumberParser.parse(split[0].trim(), 0), NumberParser.parse(split[1].trim(), 0), NumberParser.parse(split[2].trim(), 0));
                    }
                }
                frameLimit = this.properties.getInt(strings[200], frameLimit);
                fovScale = this.properties.getFloat(strings[7], fovScale);
                fovBase = this.properties.getFloat(strings[192], fovBase);
                // Defaults to false rather than to the current value.
                mouseSmooth = this.properties.getBoolean(strings[187], LEGACY_MODE);
                muted = Boolean.parseBoolean((String) this.properties.get(strings[131]));
                // 250 is used when the key is missing.
                Application.refreshInterval = this.properties.getInt(strings[79], 250);
            } catch (Exception e4) {
                // The dialog text and the log line report the last resolved path together with the
                // i and readFileContents locals.
                String str = Messages.get(strings[134]) + resolve + strings[122] + i + strings[66] + readFileContents + "";
                String title = Messages.get(strings[199]);
                JFrame frame = null;
                // With no current application the dialog gets a null parent, and Swing shows it
                // over its default frame.
                if (Application.current() != null) {
                    frame = Application.current().getFrame();
                }
                JOptionPane.showMessageDialog(frame, str, title, JOptionPane.ERROR_MESSAGE);
                AppLog.warn(strings[28] + String.valueOf(resolve) + strings[41] + i + strings[162] + readFileContents + "");
                AppLog.warn(AppLog.stackTrace(e4));
            }
            AppLog.debug(strings[101]);
            AppLog.debug(strings[205]);
            // Every map entry is written to the debug log as a formatted key/value pair.
            Object[] keys = this.properties.keys().toArray();
            int keyIndex = 0;
            boolean checkBounds = diagnostics2 != null;
            while (!checkBounds || keyIndex < keys.length) {
                Object key = keys[keyIndex];
                AppLog.debug(String.format(strings[84], key, this.properties.get(key)));
                // One specific key gets an extra debug line when its value equals a particular
                // string-table entry.
                if (key.equals(strings[45])) {
                    try {
                        if (this.properties.get(key).equals(strings[49])) {
                            AppLog.debug(strings[34]);
                        }
                    } catch (Exception e5) {
                        throw wrapException(e5);
                    }
                }
                keyIndex++;
                checkBounds = true;
            }
            try {
                // When a current Diagnostics exists, the registry is given a one-element array.
                if (Diagnostics.current() != null) {
                    Registry.setPlugins(new Diagnostics[FIRST_INDEX]);
                }
            } catch (Exception e6) {
                throw wrapException(e6);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Checks one candidate location: if the file exists it records fileFound, logs the found
     * message with the path, and hands the file and the shared map to NumberParser.readInto;
     * otherwise it logs the not-found message as a warning. An IOException is rethrown unchanged
     * via sneakyThrow. The returned value stays null, and the data ends up in properties.
     */
    private String readFileContents(Path fileName, String foundLogMessage, String notFoundLogMessage) {
        String readFile = null;
        // Reset first so fileFound reflects only this call.
        this.fileFound = false;
        File file = fileName.toFile();
        if (file.exists()) {
            this.fileFound = true;
            AppLog.debug(foundLogMessage + fileName);
            try { NumberParser.readInto(file, this.properties); } catch (IOException e) { throw sneakyThrow(e); }
        } else {
            AppLog.warn(notFoundLogMessage + fileName);
        }
        return readFile;
    }

    /**
     * Writes the summary to the given stream; closing the PrintWriter also closes the stream, so
     * the caller can't reuse it afterwards.
     */
    public static void saveSettings(Application eventBus, OutputStream outputStream) {
        Diagnostics[] diagnostics = Registry.getPlugins();
        try (PrintWriter printWriter = new PrintWriter(outputStream)) {
            writeSummary(eventBus, printWriter);
        }
    }

    /**
     * Writes the summary to a file in the user directory, replacing its contents; an IOException
     * is logged with its stack trace and not rethrown.
     */
    public static void saveToFile(Application eventBus) {
        Diagnostics[] diagnostics = Registry.getPlugins();
        Path resolve = AppPaths2.getInstance().getUserDir().resolve(strings[179]);
        try (FileWriter fileWriter = new FileWriter(resolve.toFile());
             PrintWriter printWriter = new PrintWriter(fileWriter)) {
            writeSummary(eventBus, printWriter);
        } catch (IOException e) {
            AppLog.warn(strings[178] + AppLog.stackTrace(e));
        }
    }

    /**
     * Prints five lines of key, separator and value, taking four doubles and one boolean from the
     * event bus with defaults 10.0, 10.0, 0.1, 0.1 and true. It closes the writer itself, so the
     * writer can't be used after this call, and the later close by try-with-resources in the
     * callers has no further effect.
     */
    public static void writeSummary(Application eventBus, PrintWriter printWriter) {
        String str = strings[27];
        printWriter.println(strings[22] + str + eventBus.properties().getDouble(strings[65], 10.0d));
        printWriter.println(strings[152] + str + eventBus.properties().getDouble(strings[182], 10.0d));
        printWriter.println(strings[108] + str + eventBus.properties().getDouble(strings[155], 0.1d));
        printWriter.println(strings[107] + str + eventBus.properties().getDouble(strings[18], 0.1d));
        printWriter.println(strings[102] + str + eventBus.properties().getBoolean(strings[102], true));
        printWriter.close();
    }

    /**
     * Reverts colors, scales and distances to the snapshot arrays, which hold the defaults until
     * loadSettings refreshes them. adjustLimit and adjustScale change the fields but not the
     * snapshots, so this undoes their steps.
     */
    public static void restoreValues() {
        redLevel = levelArray[0];
        greenLevel = levelArray[FIRST_INDEX];
        blueLevel = levelArray[2];
        alphaLevel = levelArray[LAST_INDEX];
        lowScale = scaleArray[0];
        midScale = scaleArray[FIRST_INDEX];
        brightnessScale = scaleArray[2];
        lowDistance = distanceArray[0];
        midDistance = distanceArray[FIRST_INDEX];
    }

    /**
     * Steps a low value by one slider unit and moves the matching mid value by the same amount;
     * forScale picks the lowScale/midScale pair, otherwise lowDistance/midDistance. Example: with
     * lowScale 0.5, midScale 1.0 and an increase, 50 becomes 51, so lowScale is 0.51, delta is 1,
     * the mid step goes from 0 to 1, and midScale becomes 1.01.
     */
    public static void adjustLimit(boolean increase, boolean forScale) {
        Diagnostics[] diagnostics = Registry.getPlugins();
        int fromScale;
        if (forScale) {
            fromScale = fromScale(lowScale);
            if (diagnostics == null) {
                fromScale = fromScale(lowDistance);
            }
        } else {
            fromScale = fromScale(lowDistance);
        }
        int value = fromScale;
        if (increase) {
            value += FIRST_INDEX;
            if (diagnostics == null) {
                value -= FIRST_INDEX;
            }
        } else {
            value -= FIRST_INDEX;
        }
        // Clamps to the slider range; at a bound the delta is 0 and the mid value is left alone.
        if (value < -100) {
            value = -100;
        }
        if (value > 100) {
            value = 100;
        }
        if (forScale) {
            lowScale = toScale(value);
            if (diagnostics == null) {
                lowDistance = toScale(value);
            }
        } else {
            lowDistance = toScale(value);
        }
        // delta is the step actually taken after clamping.
        int delta = value - fromScale;
        if (delta != 0) {
            int fromDistance = (forScale ? fromDistance(midScale) : fromDistance(midDistance)) + delta;
            if (fromDistance < -100) {
                fromDistance = -100;
            }
            if (fromDistance > 100) {
                fromDistance = 100;
            }
            // A mid value landing on 0 (distance 1.0) is pushed one more step in the direction of
            // travel: from 1 with delta -1 it becomes -1, so midScale 1.01 goes to 0.99.
            if (fromDistance == 0.0f) {
                fromDistance = delta;
            }
            if (forScale) {
                midScale = toDistance(fromDistance);
                if (diagnostics != null) {
                    return;
                }
            }
            midDistance = toDistance(fromDistance);
        }
    }

    /**
     * Steps brightness by three slider units, clamped to -100..100, and converts back through the
     * two-slope curve: from 1.0 an increase gives 3, which is 1.12, and a decrease gives -3, which
     * is 0.97. Rounding in fromBrightness snaps a value between steps to the nearest step first.
     */
    public static void adjustScale(boolean increase) {
        Diagnostics[] diagnostics = Registry.getPlugins();
        int fromBrightness = fromBrightness(brightnessScale);
        if (increase) {
            fromBrightness += 3;
            if (diagnostics == null) {
                fromBrightness -= 3;
            }
        } else {
            fromBrightness -= 3;
        }
        if (fromBrightness > 100) {
            fromBrightness = 100;
        }
        if (fromBrightness < -100) {
            fromBrightness = -100;
        }
        brightnessScale = toBrightness(fromBrightness);
    }

    /**
     * Returns its argument unchanged, so throw wrapException(e) rethrows the original exception.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as-is
     * without a throws clause; the declared RuntimeException return type only lets callers write
     * throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
