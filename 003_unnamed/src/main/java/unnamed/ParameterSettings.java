/*
 * Holds the application's tuning parameters as static fields, with defaults set in the static
 * initializer, and lets one registered instance load them from up to three settings files, write
 * them back, and expose some of them to the user interface through Action2 keys. loadSettings
 * reads every file it finds into one properties object, copies each key that is present into its
 * field, then recomputes the derived squares and cosines with updateDerivedValues. getState,
 * getValue and validateAndSet answer queries and edits for ParameterKey settings, and
 * validateAndSet pushes values to observers through postValue when an enable flag changes. A
 * separate path scans a text block for a numeric code and builds the matching Locale2 loader by
 * reflection, using a code-to-class map filled during class initialization.
 */
package unnamed;

import annotations.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.Logger;

/**
 * Application parameter settings.
 * <p>
 * This is a singleton.
 */
public class ParameterSettings implements Accessor {

    /**
     * Set when a settings file was found while loading.
     */
    private boolean loading = false;

    /**
     * Declared next to loading, but no method shown here reads or writes it.
     */
    private boolean saving = false;

    /** Settings file name. */
    public static final String fileName;

    public static final boolean verbose = false;

    /** Convert from degrees to radians. */
    public static final double DEG_TO_RAD = Math.PI / 180.0;

    /** Cosine of one degree. */
    public static final double COS_ONE_DEGREE;

    /**
     * The plain static fields from here on get their defaults in the static initializer;
     * loadSettings overwrites only those whose key appears in a settings file, and validateAndSet
     * changes only the ParameterKey-backed subset.
     */
    public static double scanStep;

    public static double gridScale;

    public static double threshold;

    public static int iterations;

    public static double epsilon;

    public static double maxRadius;

    public static final double BASE_SCALE = 10.0;

    public static final double SMALL_DELTA = 0.02;

    /**
     * The cylinder radius bounds are kept ordered by validateAndSet: the maximum is accepted only
     * above the current minimum and the minimum only below the current maximum.
     */
    public static double cylRadiusMax;

    public static double cylRadiusMin;

    public static boolean cylEnabled;

    public static double sphereRadiusMax;

    public static double sphereRadiusMin;

    public static boolean sphereEnabled;

    /**
     * Not read by loadSettings and not written by saveSettings; only validateAndSet
     * (PLANE_WITH_TEXTURE_HQ) changes it after initialization.
     */
    public static boolean acceptFit;

    public static int axisSamples;
    public static int planeSamples;
    public static double ratioTolerance;
    public static int halfThickSamples;
    public static int precisionLowSamples;
    public static double searchSpan;
    public static double searchMargin;
    public static double searchStep;
    public static double axisTolerance;
    public static int maxIterations;
    /**
     * Changing this requires updateDerivedValues so that radiusDeltaSq matches; validateAndSet
     * does this itself after accepting a new value.
     */
    public static double radiusDelta;
    public static int precisionHighSamples;
    public static int precisionLowPoints;
    public static double fitTolerance;
    /**
     * Still loaded from and written to the settings file like any other integer setting.
     */
    @Deprecated public static int legacyLevel;
    public static double textureScale;
    /** Square of {@link #radiusDelta}. */
    public static double radiusDeltaSq;
    public static double minEpsilon;
    public static double ratioLimit;
    public static double axisLimit;
    public static int gridCount;
    public static short quality;
    public static int maxSamples;
    public static double sphereRatio;
    public static int passCount;
    public static int maxEvaluations;
    public static int searchMode;
    public static double coneStep;
    public static double sphereStep;
    public static int bufferSize;
    public static double bandDelta;
    public static int sampleCount;
    /** Ten degrees in radians. */
    public static double ANGLE_TEN_DEG;

    /** Cosine of {@link #ANGLE_TEN_DEG}. */
    public static double cosTenDegree;
    public static double fitWeight;
    public static double dampingFactor;
    /**
     * Held in radians; the settings file gives it in degrees, and loadSettings and saveSettings
     * convert in each direction.
     */
    public static double angleLimit;
    /**
     * Derived from angleLimit by updateDerivedValues; not read from or written to the settings
     * file.
     */
    public static double cosAngleLimit;
    public static double zeroEpsilon;
    public static float floatEpsilon;
    public static double mergeDistance;
    public static double floatTolerance;
    /**
     * Held in radians, converted from and to degrees at load and save time in the same way as
     * angleLimit.
     */
    public static double smallAngle;
    public static double cosSmallAngle;
    public static double minDistance;
    public static double largeValue;
    public static double microEpsilon;
    public static double radiusStep;
    /** Square of {@link #radiusStep}. */
    public static double radiusStepSq;
    public static int maxPoints;
    public static int minPoints;
    public static double fitRatio;
    public static double fitRatioMax;
    public static double cosTwoDegrees;
    /**
     * Held in radians and private, so besides the static initializer only loadSettings sets it;
     * cosConeAngle must be refreshed through updateDerivedValues after any change.
     */
    private static double coneAngle;
    /**
     * Derived value; becomes stale if coneAngle changes without a call to updateDerivedValues.
     */
    public static double cosConeAngle;
    public static double sphereTolerance;
    public static double sphereRatioMin;
    public static double sphereSizeLimit;
    public static double sphereSizeMax;
    public static double sphereSizeMin;

    /**
     * <p>
     * observers</p>
     */
    protected final ObserverList observers = new ObserverList();

    /**
     * <p>
     * Get the instance of this object.</p>
     *
     * @return Instance of this object.
     */
    @Nullable public static ParameterSettings getInstance() {
        // Null until the constructor has run once; callers that run before any instance is created
        // get null.
        return instance;
    }

    /**
     * <p>
     * constructor.</p>
     */
    public ParameterSettings() {
        // Locking on the class makes the check and the assignment one atomic step, so two threads
        // constructing at once cannot both register; the loser gets IllegalStateException.
        synchronized (ParameterSettings.class) {
            if (instance != null) {
                throw new IllegalStateException(strings[93]);
            }
            instance = this;
        }
    }

    /**
     * <p>
     * Load settings. The settings will be determined in the following order:
     * </p>
     * <ul>
     * <li>defaults, hardcoded in this class</li>
     * <li>the settings file in the base directory</li>
     * <li>the settings file in the calculator's folder</li>
     * <li>the settings file in the user directory</li>
     * </ul> <p>
     * If a setting cannot be parsed, an error dialog is shown and the
     * remaining settings keep their current values.</p>
     */
    public void loadSettings() {
        // These two values are only used to build the error message; nothing in the parsing below
        // updates them, so the message shows 0 and null for them.
        String lineText = null;
        int lineNumber = 0;
        // One properties object collects the contents of all three files; fields are updated only
        // after every file has been read into it.
        NumberParser properties = new NumberParser();
        // First candidate: the settings file in the base directory; resPath is reassigned for each
        // candidate so the error handler reports the path of the last file attempted.
        Path resPath = AppPaths2.getInstance().getBaseDir().resolve(ParameterSettings.fileName);
        try {
            // Cleared first so that it ends true only when at least one of the three files exists
            // during this call.
            loading = false;
            File resFile = resPath.toFile();
            if (resFile.exists()) {
                loading = true;
                if (Log.logger != null) {
                    Log.logger.info(strings[79] + resPath);
                }
                else {
                    System.out.println(strings[103] + resPath);
                }
                // Reads the base-directory file into the shared properties; a missing file is only
                // logged and loading continues.
                SettingsFileReader.read(resFile, properties);
            }
            else if (Log.logger != null) {
                Log.logger.error(strings[36] + resPath);
            }
            else {
                System.out.println(strings[57] + resPath);
            }

            // Then the settings file in the calculator's folder.
            Calculator calculator = AppContext4.getInstance().getCalculator();
            // Second candidate: the file of the same name inside the calculator's folder under its
            // root path; a missing file is logged as a warning rather than an error.
            resPath = calculator.getRootPath().resolve(Paths.get(calculator.getFolderName(), ParameterSettings.fileName));
            Log.logger.info(strings[29] + resPath);
            resFile = resPath.toFile();
            if (resFile.exists()) {
                loading = true;
                if (Log.logger != null) {
                    Log.logger.info(strings[38] + resPath);
                }
                else {
                    System.out.println(strings[18] + resPath);
                }
                // Reads the calculator-folder file into the same properties object that already
                // holds the base-directory values.
                SettingsFileReader.read(resFile, properties);
            }
            else if (Log.logger != null) {
                Log.logger.warn(strings[77] + resPath);
            }
            else {
                System.out.println(strings[20] + resPath);
            }

            // Then the settings file in the user directory; it is read last.
            Path userPath = AppPaths2.getInstance().getUserDir();
            // Third candidate: the file of the same name in the user directory.
            resPath = userPath.resolve(ParameterSettings.fileName);
            Log.logger.info(strings[51] + resPath);
            resFile = resPath.toFile();
            if (resFile.exists()) {
                loading = true;
                if (Log.logger != null) {
                    Log.logger.info(strings[15] + resPath);
                }
                else {
                    System.out.println(strings[154] + resPath);
                }
                // The last read into the shared properties; once all three sources are loaded, the
                // field updates below run over the combined keys.
                SettingsFileReader.read(resFile, properties);
            }
            else if (Log.logger != null) {
                Log.logger.warn(strings[73] + resPath);
            }
            else {
                System.out.println(strings[95] + resPath);
            }

            // Update fields.
            if (properties.hasKey(strings[30])) {
                // Each setting follows the same pattern: an absent key keeps the field's current
                // value, while a present key whose text fails to parse throws and jumps to the
                // error handler, leaving this and every later setting unchanged.
                scanStep = Double.parseDouble(properties.getString(strings[30]));
            }
            if (properties.hasKey(strings[11])) {
                gridScale = Double.parseDouble(properties.getString(strings[11]));
            }
            if (properties.hasKey(strings[55])) {
                threshold = Double.parseDouble(properties.getString(strings[55]));
            }
            if (properties.hasKey(strings[125])) {
                iterations = Integer.parseInt(properties.getString(strings[125]));
            }
            if (properties.hasKey(strings[116])) {
                epsilon = Double.parseDouble(properties.getString(strings[116]));
            }
            if (properties.hasKey(strings[45])) {
                maxRadius = Double.parseDouble(properties.getString(strings[45]));
            }
            if (properties.hasKey(strings[59])) {
                cylRadiusMax = Double.parseDouble(properties.getString(strings[59]));
            }
            if (properties.hasKey(strings[147])) {
                cylRadiusMin = Double.parseDouble(properties.getString(strings[147]));
            }
            if (properties.hasKey(strings[24])) {
                sphereRadiusMax = Double.parseDouble(properties.getString(strings[24]));
            }
            if (properties.hasKey(strings[97])) {
                sphereRadiusMin = Double.parseDouble(properties.getString(strings[97]));
            }
            if (properties.hasKey(strings[17])) {
                sphereEnabled = "".equals(properties.getString(strings[17]));
            }
            if (properties.hasKey(strings[10])) {
                cylEnabled = "".equals(properties.getString(strings[10]));
            }
            if (properties.hasKey(strings[50])) {
                axisSamples = Integer.parseInt(properties.getString(strings[50]));
            }
            if (properties.hasKey(strings[85])) {
                ratioTolerance = Double.parseDouble(properties.getString(strings[85]));
            }
            if (properties.hasKey(strings[70])) {
                halfThickSamples = Integer.parseInt(properties.getString(strings[70]));
            }
            if (properties.hasKey(strings[88])) {
                precisionLowSamples = Integer.parseInt(properties.getString(strings[88]));
            }
            if (properties.hasKey(strings[140])) {
                searchSpan = Double.parseDouble(properties.getString(strings[140]));
            }
            if (properties.hasKey(strings[120])) {
                searchMargin = Double.parseDouble(properties.getString(strings[120]));
            }
            if (properties.hasKey(strings[41])) {
                searchStep = Double.parseDouble(properties.getString(strings[41]));
            }
            if (properties.hasKey(strings[22])) {
                axisTolerance = Double.parseDouble(properties.getString(strings[22]));
            }
            if (properties.hasKey(strings[132])) {
                maxIterations = Integer.parseInt(properties.getString(strings[132]));
            }
            if (properties.hasKey(strings[33])) {
                radiusDelta = Double.parseDouble(properties.getString(strings[33]));
            }
            if (properties.hasKey(strings[62])) {
                precisionHighSamples = Integer.parseInt(properties.getString(strings[62]));
            }
            if (properties.hasKey(strings[61])) {
                precisionLowPoints = Integer.parseInt(properties.getString(strings[61]));
            }
            if (properties.hasKey(strings[16])) {
                fitTolerance = Double.parseDouble(properties.getString(strings[16]));
            }
            if (properties.hasKey(strings[89])) {
                legacyLevel = Integer.parseInt(properties.getString(strings[89]));
            }
            if (properties.hasKey(strings[111])) {
                // The text is parsed as a float and widened into the double field, so the stored
                // value carries float precision.
                textureScale = Float.parseFloat(properties.getString(strings[111]));
            }
            if (properties.hasKey(strings[123])) {
                minEpsilon = Double.parseDouble(properties.getString(strings[123]));
            }
            if (properties.hasKey(strings[148])) {
                ratioLimit = Double.parseDouble(properties.getString(strings[148]));
            }
            if (properties.hasKey(strings[119])) {
                axisLimit = Double.parseDouble(properties.getString(strings[119]));
            }
            if (properties.hasKey(strings[65])) {
                gridCount = Integer.parseInt(properties.getString(strings[65]));
            }
            if (properties.hasKey(strings[99])) {
                // Short.parseShort rejects values outside −32768..32767, which sends control to
                // the error handler.
                quality = Short.parseShort(properties.getString(strings[99]));
            }
            if (properties.hasKey(strings[157])) {
                maxSamples = Integer.parseInt(properties.getString(strings[157]));
            }
            if (properties.hasKey(strings[130])) {
                sphereRatio = Double.parseDouble(properties.getString(strings[130]));
            }
            if (properties.hasKey(strings[2])) {
                passCount = Integer.parseInt(properties.getString(strings[2]));
            }
            if (properties.hasKey(strings[151])) {
                maxEvaluations = Integer.parseInt(properties.getString(strings[151]));
            }
            if (properties.hasKey(strings[40])) {
                searchMode = Integer.parseInt(properties.getString(strings[40]));
            }
            if (properties.hasKey(strings[43])) {
                coneStep = Double.parseDouble(properties.getString(strings[43]));
            }
            if (properties.hasKey(strings[131])) {
                sphereStep = Double.parseDouble(properties.getString(strings[131]));
            }
            if (properties.hasKey(strings[86])) {
                bufferSize = Integer.parseInt(properties.getString(strings[86]));
            }
            if (properties.hasKey(strings[13])) {
                bandDelta = Double.parseDouble(properties.getString(strings[13]));
            }
            if (properties.hasKey(strings[160])) {
                sampleCount = Integer.parseInt(properties.getString(strings[160]));
            }
            if (properties.hasKey(strings[110])) {
                fitWeight = Double.parseDouble(properties.getString(strings[110]));
            }
            if (properties.hasKey(strings[145])) {
                dampingFactor = Double.parseDouble(properties.getString(strings[145]));
            }
            if (properties.hasKey(strings[35])) {
                // The file holds degrees and the field radians: a value of 30 becomes 30 × π / 180
                // ≈ 0.5236, and updateDerivedValues then sets cosAngleLimit to about 0.866.
                angleLimit = Double.parseDouble(properties.getString(strings[35])) * Math.PI / 180.0;
            }
            if (properties.hasKey(strings[107])) {
                zeroEpsilon = Double.parseDouble(properties.getString(strings[107]));
            }
            if (properties.hasKey(strings[74])) {
                mergeDistance = Double.parseDouble(properties.getString(strings[74]));
            }
            if (properties.hasKey(strings[31])) {
                // Same degree-to-radian conversion as angleLimit, for example 0.15 in the file
                // becomes about 0.002618 radians.
                smallAngle = Double.parseDouble(properties.getString(strings[31])) * Math.PI / 180.0;
            }
            if (properties.hasKey(strings[49])) {
                minDistance = Double.parseDouble(properties.getString(strings[49]));
            }
            if (properties.hasKey(strings[134])) {
                microEpsilon = Double.parseDouble(properties.getString(strings[134]));
            }
            if (properties.hasKey(strings[82])) {
                radiusStep = Double.parseDouble(properties.getString(strings[82]));
            }
            if (properties.hasKey(strings[87])) {
                maxPoints = Integer.parseInt(properties.getString(strings[87]));
            }
            if (properties.hasKey(strings[139])) {
                minPoints = Integer.parseInt(properties.getString(strings[139]));
            }
            if (properties.hasKey(strings[5])) {
                fitRatio = Double.parseDouble(properties.getString(strings[5]));
            }
            if (properties.hasKey(strings[141])) {
                fitRatioMax = Double.parseDouble(properties.getString(strings[141]));
            }
            if (properties.hasKey(strings[90])) {
                // Converted to radians as the other angles are; cosConeAngle follows it only
                // through the updateDerivedValues call below.
                coneAngle = Double.parseDouble(properties.getString(strings[90])) * Math.PI / 180.0;
            }
            if (properties.hasKey(strings[48])) {
                sphereTolerance = Double.parseDouble(properties.getString(strings[48]));
            }
            if (properties.hasKey(strings[129])) {
                sphereRatioMin = Double.parseDouble(properties.getString(strings[129]));
            }
            if (properties.hasKey(strings[52])) {
                sphereSizeLimit = Double.parseDouble(properties.getString(strings[52]));
            }
            if (properties.hasKey(strings[135])) {
                sphereSizeMax = Double.parseDouble(properties.getString(strings[135]));
            }
            if (properties.hasKey(strings[66])) {
                sphereSizeMin = Double.parseDouble(properties.getString(strings[66]));
            }
            // Reached only when every present key parsed; after a parse failure the squares and
            // cosines are not recomputed here.
            updateDerivedValues();
        }
        catch (Exception ex) {
            // Builds the dialog text from a localized message, the last path attempted and the
            // unchanged line number and text values.
            String errMsg = Messages.get(strings[53], new Object[0])
                            + resPath
                            + strings[3]
                            + lineNumber
                            + strings[14]
                            + lineText
                            + "";
            String title = Messages.get(strings[91], new Object[0]);
            // The dialog gets the application frame as parent when an Application instance exists;
            // otherwise it is shown with a null parent.
            JFrame frame = null;
            if (Application.getInstance() != null) {
                frame = Application.getInstance().getFrame();
            }
            // Modal dialog on the calling thread; loadSettings does not return until the user
            // dismisses it.
            JOptionPane.showMessageDialog(frame, errMsg, title, JOptionPane.ERROR_MESSAGE);
            if (Log.logger != null) {
                Log.logger.error(strings[92] + resPath + strings[108] + lineNumber + strings[46] + lineText + "");
                // The stack trace is logged only when a logger exists; the dialog above is shown
                // either way.
                Log.logger.error(Log.stackTrace(ex));
            }
        }

        // Log all settings.
        Log.logger.info(strings[47]);
        // Logging continues after a failure, so whatever keys were collected before the exception
        // are still listed.
        Log.logger.info(strings[156]);
        // Lists the keys held by the properties object, which covers every key read from any of
        // the files, including ones that map to no field.
        Object[] allParams = properties.getKeys();
        // One log line per key, formatted with the key and its value through a format string from
        // the table.
        for (Object key : allParams) {
            Log.logger.info(String.format(strings[1], key, properties.getValue(key)));
        }
    }

    /**
     * <p>saveSettings.</p>
     *
     * @param app a {@link unnamed.Application} object.
     */
    public void saveSettings(Application app) {
        // Saves only to the user directory, the last of the locations that loadSettings reads.
        Path userPath = AppPaths2.getInstance().getUserDir();
        // The target name comes from its own table entry rather than from the fileName field.
        Path resPath = userPath.resolve(strings[32]);

        // FileWriter replaces any existing file; try-with-resources closes the PrintWriter and
        // then the FileWriter even if a println throws.
        try (FileWriter fileWriter = new FileWriter(resPath.toFile())) {
            try (PrintWriter printWriter = new PrintWriter(fileWriter)) {
                // Separator placed between each setting name and its value; each line is name,
                // separator, a space, then the value.
                String s = strings[80];

                // Values go out through string concatenation, so doubles use Java's default
                // decimal or scientific form, for example 1.0E-10.
                printWriter.println(strings[71] + s + " " + scanStep);

                printWriter.println(strings[8] + s + " " + gridScale);

                printWriter.println(strings[63] + s + " " + threshold);

                printWriter.println(strings[42] + s + " " + iterations);
                printWriter.println(strings[121] + s + " " + epsilon);
                printWriter.println(strings[12] + s + " " + maxRadius);

                printWriter.println(strings[54] + s + " " + cylRadiusMax);
                printWriter.println(strings[152] + s + " " + cylRadiusMin);
                printWriter.println(strings[142] + s + " " + sphereRadiusMax);
                printWriter.println(strings[67] + s + " " + sphereRadiusMin);
                // The two enable flags are written as 1 or 0 instead of true or false.
                printWriter.println(strings[143] + s + " " + (sphereEnabled ? 1 : 0));
                printWriter.println(strings[112] + s + " " + (cylEnabled ? 1 : 0));
                printWriter.println(strings[72] + s + " " + axisSamples);
                printWriter.println(strings[100] + s + " " + ratioTolerance);
                printWriter.println(strings[158] + s + " " + halfThickSamples);
                printWriter.println(strings[153] + s + " " + precisionLowSamples);
                printWriter.println(strings[19] + s + " " + searchSpan);
                printWriter.println(strings[124] + s + " " + searchMargin);
                printWriter.println(strings[68] + s + " " + searchStep);
                printWriter.println(strings[113] + s + " " + axisTolerance);
                printWriter.println(strings[146] + s + " " + maxIterations);
                printWriter.println(strings[83] + s + " " + radiusDelta);
                printWriter.println(strings[78] + s + " " + precisionHighSamples);
                printWriter.println(strings[137] + s + " " + precisionLowPoints);
                printWriter.println(strings[105] + s + " " + fitTolerance);
                printWriter.println(strings[58] + s + " " + legacyLevel);
                printWriter.println(strings[101] + s + " " + textureScale);
                printWriter.println(strings[75] + s + " " + minEpsilon);
                printWriter.println(strings[104] + s + " " + ratioLimit);
                printWriter.println(strings[117] + s + " " + axisLimit);
                printWriter.println(strings[26] + s + " " + gridCount);
                printWriter.println(strings[81] + s + " " + quality);
                printWriter.println(strings[118] + s + " " + maxSamples);
                printWriter.println(strings[60] + s + " " + sphereRatio);
                printWriter.println(strings[144] + s + " " + passCount);
                printWriter.println(strings[149] + s + " " + maxEvaluations);
                printWriter.println(strings[4] + s + " " + searchMode);
                printWriter.println(strings[27] + s + " " + coneStep);
                printWriter.println(strings[138] + s + " " + sphereStep);
                printWriter.println(strings[115] + s + " " + bufferSize);
                printWriter.println(strings[7] + s + " " + bandDelta);
                printWriter.println(strings[106] + s + " " + sampleCount);
                printWriter.println(strings[159] + s + " " + fitWeight);
                printWriter.println(strings[28] + s + " " + dampingFactor);
                // Angles are written back in degrees, reversing the conversion in loadSettings:
                // 0.5236 radians is written as about 30.0.
                printWriter.println(strings[96] + s + " " + (angleLimit * 180.0 / Math.PI));
                printWriter.println(strings[0] + s + " " + zeroEpsilon);
                printWriter.println(strings[34] + s + " " + mergeDistance);
                printWriter.println(strings[126] + s + " " + (smallAngle * 180.0 / Math.PI));
                printWriter.println(strings[122] + s + " " + minDistance);
                printWriter.println(strings[98] + s + " " + microEpsilon);
                printWriter.println(strings[127] + s + " " + radiusStep);
                printWriter.println(strings[155] + s + " " + maxPoints);
                printWriter.println(strings[21] + s + " " + minPoints);
                printWriter.println(strings[9] + s + " " + fitRatio);
                printWriter.println(strings[128] + s + " " + fitRatioMax);
                // coneAngle has no public accessor, so this line and loadSettings are the way it
                // is stored and restored.
                printWriter.println(strings[64] + s + " " + (coneAngle * 180.0 / Math.PI));
                printWriter.println(strings[94] + s + " " + sphereTolerance);
                printWriter.println(strings[150] + s + " " + sphereRatioMin);
                printWriter.println(strings[109] + s + " " + sphereSizeLimit);
                printWriter.println(strings[84] + s + " " + sphereSizeMax);
                printWriter.println(strings[6] + s + " " + sphereSizeMin);
            }
        }
        catch (IOException ex) {
            // Write failures are logged only; the caller is not told and any partial file is left
            // in place.
            Log.logger.error(strings[69] + Log.stackTrace(ex));
        }
    }

    /**
     * Recomputes the values derived from other settings.
     */
    public static void updateDerivedValues() {
        // Recomputes every derived field from its source; callers must run it after changing
        // radiusDelta, radiusStep, coneAngle, angleLimit or smallAngle, for example radiusDelta
        // 0.005 gives radiusDeltaSq 2.5e-5.
        radiusDeltaSq = radiusDelta * radiusDelta;
        radiusStepSq = radiusStep * radiusStep;
        cosConeAngle = Math.cos(coneAngle);
        cosAngleLimit = Math.cos(angleLimit);
        cosSmallAngle = Math.cos(smallAngle);
        // ANGLE_TEN_DEG is not a settings-file key, but recomputing its cosine here keeps
        // cosTenDegree consistent if the field is reassigned.
        cosTenDegree = Math.cos(ANGLE_TEN_DEG);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Returns the action state for a given setting.
     */
    @Override
    public ActionState getState(Action2 action, Object dummy) {
        // A ParameterKey is checked first; only actions that are not one fall through to the
        // attribute check.
        final ParameterKey parameterKey = action.as(ParameterKey.class);
        if (parameterKey == null) {
            AttributeKind attribute = action.as(AttributeKind.class);
            if (attribute == null) {
                return null;
            }
            // Of the attributes, NAME is reported read-only; every other attribute, and an action
            // that is neither kind, gets null.
            switch (attribute) {
                case NAME:
                    return ActionState.READ_ONLY;
                default:
                    return null;
            }
        }
        // The radius bounds of each shape follow that shape's enable flag, so switching a
        // constraint off greys out its minimum and maximum.
        switch (parameterKey) {
            case CYL_RADIUS_ALLOWED_MIN:
            case CYL_RADIUS_ALLOWED_MAX:
                return cylEnabled ? ActionState.ENABLED : ActionState.DISABLED;
            case SPHERE_RADIUS_ALLOWED_MAX:
            case SPHERE_RADIUS_ALLOWED_MIN:
                return sphereEnabled ? ActionState.ENABLED : ActionState.DISABLED;
            default:
                // Every other parameter key, including the enable flags themselves, is editable.
                return ActionState.ENABLED;
        }
    }

    @Override
    public Stream<Action2> getParameterKeys() {
        // Exposes every ParameterKey constant, including ones that getValue and validateAndSet
        // report as unsupported.
        return Stream.of(ParameterKey.values());
    }

    @Override
    public Object getValue(Action2 action) {
        // Returns null for actions that are not ParameterKeys, matching getState's handling of
        // non-key actions.
        final ParameterKey parameterKey = action.as(ParameterKey.class);
        if (parameterKey == null) {
            return null;
        }
        // An action with no value type is treated as a generic scalar when wrapping values below.
        ValueType2 valueType = action.getInfo().getValueType();
        if (valueType == null) {
            valueType = ValueType2.SCALAR_GENERIC;
        }
        // Used only by the cases that return a Measure, so those values carry the unit type
        // declared for the action.
        final ScalarType scalarType = valueType.getScalarType();
        // Some keys return raw Double or Boolean values and others a Measure wrapping the same
        // double, so callers must handle both forms.
        switch (parameterKey) {
            case SEARCH_VOL_SIZE:
                return maxRadius;
            case ACCEPT_FIT_DIST:
                return new Measure<>(scalarType, radiusDelta);
            case RATIO_TOLERANCE_DELTA_RADIUS:
                return threshold;
            case RATIO_TOLERANCE_AXIS:
                return axisTolerance;
            case PLANE_WITH_TEXTURE_HQ:
                return acceptFit;
            case PRECISION_HIGH_QUALITY:
                return sphereStep;
            case PRECISION_LOW_QUALITY:
                return coneStep;
            case SEARCH_HALF_THICK_DEFAULT:
                return new Measure<>(scalarType, ratioLimit);
            case SPHERE_ENABLE_RADIUS_CONSTRAINT:
                return sphereEnabled;
            case SPHERE_RADIUS_ALLOWED_MIN:
                return new Measure<>(scalarType, sphereRadiusMin);
            case SPHERE_RADIUS_ALLOWED_MAX:
                return new Measure<>(scalarType, sphereRadiusMax);
            case CYL_ENABLE_RADIUS_CONSTRAINT:
                return cylEnabled;
            case CYL_RADIUS_ALLOWED_MIN:
                return new Measure<>(scalarType, cylRadiusMin);
            case CYL_RADIUS_ALLOWED_MAX:
                return new Measure<>(scalarType, cylRadiusMax);
            // Any key without a case is logged as an error and returns null.
            default:
                final Logger log = Log.logger;
                log.error(strings[25] + getClass().getSimpleName() + strings[39] + action + "");
                break;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateAndSet(Action2 action, Object val, boolean oldValuesPresent) {
        // Non-ParameterKey actions are rejected with false and nothing is changed.
        final ParameterKey parameterKey = action.as(ParameterKey.class);
        if (parameterKey == null) {
            Log.logger.error(action + strings[23]);
            return false;
        }
        ValueType2 valueType = action.getInfo().getValueType();
        // When the action has no value type the number is taken as 0.0, which fails every
        // positive-range check below, so numeric settings stay unchanged while boolean ones still
        // use val.
        Double dval = valueType != null ? Measure.toNumber(val, valueType.getScalarType()).doubleValue() : 0.0;
        if (dval == null) {
            Log.logger.error(strings[133] + getClass().getSimpleName() + strings[114] + action + "");
            return false;
        }
        // Out-of-range values are ignored silently; false is returned only for non-key actions or
        // keys with no case here, so true does not by itself mean the value was stored.
        switch (parameterKey) {
            case RATIO_TOLERANCE_DELTA_RADIUS:
                // Accepted only strictly between 0 and 1: 0.5 is stored, while 0.0 or 1.0 leaves
                // threshold as it was.
                if (dval > 0.0 && dval < 1.0) {
                    threshold = dval;
                    updateDerivedValues();
                }
                break;
            case SEARCH_VOL_SIZE:
                if (dval > 0.0) {
                    maxRadius = dval;
                    updateDerivedValues();
                }
                break;
            case ACCEPT_FIT_DIST:
                if (dval > 0.0) {
                    radiusDelta = dval;
                    updateDerivedValues();
                }
                break;
            case CYL_RADIUS_ALLOWED_MAX:
                // Must exceed both zero and the current minimum: with the minimum at 0.02, a new
                // maximum of 0.01 is ignored.
                if (dval > 0.0 && dval > cylRadiusMin) {
                    cylRadiusMax = dval;
                    updateDerivedValues();
                }
                break;
            case CYL_RADIUS_ALLOWED_MIN:
                // Must be positive and below the current maximum: with the maximum at 2.0, 2.5 is
                // ignored while 0.5 is stored.
                if (dval > 0.0 && dval < cylRadiusMax) {
                    cylRadiusMin = dval;
                    updateDerivedValues();
                }
                break;
            case CYL_ENABLE_RADIUS_CONSTRAINT:
                // Boolean settings take val directly, so it must be a Boolean or the cast throws
                // ClassCastException.
                cylEnabled = (Boolean) val;
                updateDerivedValues();

                // Update UI.
                postValue(ParameterKey.CYL_RADIUS_ALLOWED_MAX, Double.valueOf(cylRadiusMax));
                // Observers of both bounds are notified with their unchanged values so that they
                // re-read state, which getState now reports according to the new flag.
                postValue(ParameterKey.CYL_RADIUS_ALLOWED_MIN, Double.valueOf(cylRadiusMin));
                break;
            case SPHERE_RADIUS_ALLOWED_MAX:
                if (dval > 0.0 && dval > sphereRadiusMin) {
                    sphereRadiusMax = dval;
                    updateDerivedValues();
                }
                break;
            case SPHERE_RADIUS_ALLOWED_MIN:
                if (dval > 0.0 && dval < sphereRadiusMax) {
                    sphereRadiusMin = dval;
                    updateDerivedValues();
                }
                break;
            case SPHERE_ENABLE_RADIUS_CONSTRAINT:
                sphereEnabled = (Boolean) val;
                updateDerivedValues();

                // Update UI.
                postValue(ParameterKey.SPHERE_RADIUS_ALLOWED_MAX, Double.valueOf(sphereRadiusMax));
                // Same observer refresh for the sphere bounds after their enable flag changes.
                postValue(ParameterKey.SPHERE_RADIUS_ALLOWED_MIN, Double.valueOf(sphereRadiusMin));
                break;
            case RATIO_TOLERANCE_AXIS:
                if (dval > 0.0) {
                    axisTolerance = dval;
                    updateDerivedValues();
                }
                break;
            case SEARCH_HALF_THICK_DEFAULT:
                if (dval > 0.0) {
                    ratioLimit = dval;
                    updateDerivedValues();
                }
                break;
            case PRECISION_LOW_QUALITY:
                if (dval > 0.0) {
                    coneStep = dval;
                    updateDerivedValues();
                }
                break;
            case PRECISION_HIGH_QUALITY:
                if (dval > 0.0) {
                    sphereStep = dval;
                    updateDerivedValues();
                }
                break;
            case PLANE_WITH_TEXTURE_HQ:
                // Stored directly from val without any range check, and no observers are notified.
                acceptFit = (Boolean) val;
                updateDerivedValues();
                break;
            default:
                // Failed to invoke the settings.
                Log.logger.error(strings[136] + getClass().getSimpleName() + strings[39] + action + "");
                // Keys without a case are logged and reported as failures.
                return false;
        }
        return true;
    }

    /**
     * Called from the static initializer.
     */
    public static void registerLoaders() {
        // Maps each numeric code found by parseVersion to the Locale2 class that createLoader
        // instantiates; the static initializer creates the map before calling this, and a code
        // with no entry yields no loader.
        loaderClasses.put(100001, ConfigSectionOne.class);
        loaderClasses.put(100002, ConfigSectionTwo.class);
        loaderClasses.put(100003, ConfigSectionFour.class);
        loaderClasses.put(100004, ConfigSectionThree.class);
    }

    /**
     * <p>parseLoader.</p>
     *
     * @param sectionStr a {@link java.lang.String} object.
     * @return a {@link unnamed.Locale2} object.
     */
    public static Locale2 parseLoader(String sectionStr) {
        // The block is split into lines on "\n" only, so a trailing "\r" from Windows line ends
        // stays on each line and is removed by the trim in parseVersion.
        String[] block = sectionStr.split("\n");
        final int version = parseVersion(block);
        // A code of 0, meaning no matching line or an unparsable number, yields null without
        // attempting reflection.
        return version == 0 ? null : createLoader(version, block);
    }

    /**
     * Returns the number given on the first line whose key matches, or 0.
     */
    private static int parseVersion(String[] block) {
        // A null block yields 0, the same as a block with no matching line.
        if (block != null) {
            for (String line : block) {
                // Each line is split on a separator from the table; the part before it is the key
                // and the part after it the number.
                String[] pair = line.split(strings[76]);

                // The key is trimmed and upper-cased before comparison, so case and surrounding
                // spaces in the block do not matter.
                if (pair[0].trim().toUpperCase().equals(strings[44])) {
                    int version = 0;
                    try {
                        // For example a matching line whose value is " 100002 " gives 100002,
                        // which registerLoaders maps to ConfigSectionTwo.
                        version = Integer.parseInt(pair[1].trim());
                    }
                    catch (final NumberFormatException nfe) {
                        // An unparsable number is logged and 0 is returned, so later matching
                        // lines are not tried.
                        Log.logger.error(strings[56]);
                        Log.logger.error(Log.stackTrace(nfe));
                    }
                    // Returns at the first matching line; any further matching lines are ignored.
                    return version;
                }
            }
        }
        // No line matched the key.
        return 0;
    }

    private static Locale2 createLoader(int logic, String[] block) {
        // A code that registerLoaders did not add gives null here and the method returns null.
        final Class<? extends Locale2> loaderCls = ParameterSettings.loaderClasses.get(logic);
        if (loaderCls == null) {
            return null;
        }
        Locale2 loader = null;
        try {
            // Needs a public-or-accessible no-argument constructor on the loader class; otherwise
            // one of the caught reflection exceptions is thrown.
            loader = loaderCls.getDeclaredConstructor().newInstance();
            // The new loader consumes the same split lines, including the line carrying the code.
            loader.load(block);
        }
        catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            // Reflection failures are logged only at debug level; if construction failed the
            // loader is still null and null is returned.
            Log.logger.debug(Log.stackTrace(ex));
        }
        // May return null even for a registered code when construction failed.
        return loader;
    }

    @Override
    public void addObserver(Action2 action, Observer ob) {
        // Observers are registered per action, so postValue for one key reaches only the observers
        // added under that key.
        observers.add(action, ob);
    }

    @Override
    public void removeObserver(Action2 action, Observer ob) {
        observers.remove(action, ob);
    }

    @Override
    public void postValue(Action2 action, Object val) {
        // Used by validateAndSet to refresh UI bound fields after an enable flag changes; it runs
        // observers synchronously on the caller's thread.
        observers.notifyObservers(action, val);
    }

    /**
     * Instance of this object.
     */
    @Nullable private static ParameterSettings instance;

    /** Mapping from file logic code to file loader class that can be created by reflection. */
    private static final Map<Integer, Class<? extends Locale2>> loaderClasses;

    /**
     * Assigned a one-element array at the start of static initialization, before any other static
     * field is set there.
     */
    private static Diagnostics[] pendingFiles;

    private static final String[] strings;

    static {
        // Room for 161 entries; the loop below fills them in order from index 0.
        String[] decoded = new String[161];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // Runs first so pendingFiles is non-null even before the string table is built.
        setPendingFiles(new Diagnostics[1]);
        // First chunk length; each later chunk length is read from the character that follows the
        // previous chunk.
        int chunkLength = 7;
        int position = -1;
        // XOR key for the first blob; a different key and first chunk length are set for the
        // second blob below.
        int key = 83;
        // Marks that the second blob is being processed, so that reaching its end leaves the loop
        // instead of starting another blob.
        boolean lastBlob = false;
        // Decodes the string table chunk by chunk; every further chunk is preceded by its length.
        while (true) {
            // Moves past the length character; on the first pass it brings position from −1 to 0,
            // the first chunk's start.
            position++;
            // An empty blob ends the loop at once without adding any entry.
            if (blob.isEmpty()) break;
            // Copies exactly one chunk; chunkLength must not run past the blob's end or substring
            // throws.
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, so the eighth
                // character reuses the first mask.
                switch (index % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 46;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                // Each character is XORed with the blob key combined with its position mask.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets entries be compared with == against equal literal strings elsewhere.
            decoded[count++] = new String(chars).intern();
            // Advances past the chunk; if characters remain, the next one is the length of the
            // following chunk.
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // Leaves the loop once the second blob has been consumed.
            if (lastBlob) {
                break;
            }
            // Switches to the second blob with its own key and first chunk length, restarting at
            // position −1 so the increment brings it to 0.
            blob = "";
            blobLength = "".length();
            chunkLength = 19;
            position = -1;
            key = 51;
            lastBlob = true;
        }
        // Must be assigned before anything below reads the table, such as fileName.
        strings = decoded;
        // fileName is final, so it can be set only here, after the table exists.
        fileName = strings[102];
        // DEG_TO_RAD is a compile-time constant, so it is usable here regardless of initializer
        // order.
        COS_ONE_DEGREE = Math.cos(DEG_TO_RAD);
        // Defaults used until loadSettings or validateAndSet overwrite them.
        scanStep = 0.005;
        gridScale = 0.15;
        threshold = 0.2;
        iterations = 20;
        epsilon = 0.0001;
        maxRadius = 1.0;
        cylRadiusMax = 2.0;
        cylRadiusMin = 0.02;
        cylEnabled = true;
        sphereRadiusMax = 2.0;
        sphereRadiusMin = 0.02;
        sphereEnabled = true;
        acceptFit = false;
        axisSamples = 6;
        planeSamples = 10;
        ratioTolerance = 0.2;
        halfThickSamples = 30;
        precisionLowSamples = 30;
        searchSpan = 1.15;
        searchMargin = 2.0;
        searchStep = 0.003;
        axisTolerance = 0.1;
        maxIterations = 500;
        radiusDelta = 0.005;
        precisionHighSamples = 5000;
        precisionLowPoints = 1000;
        fitTolerance = 0.01;
        legacyLevel = 5;
        textureScale = 0.2;
        // Computed right after radiusDelta so the pair starts consistent: 0.005 squared is 2.5e-5.
        radiusDeltaSq = radiusDelta * radiusDelta;
        minEpsilon = 0.001;
        ratioLimit = 0.04;
        axisLimit = 0.4;
        gridCount = 20;
        quality = 2;
        maxSamples = 100000;
        sphereRatio = 0.1;
        passCount = 3;
        maxEvaluations = 10000000;
        searchMode = 2;
        coneStep = 0.005;
        sphereStep = 0.001;
        bufferSize = 4096;
        bandDelta = 0.2;
        sampleCount = 10;
        // The angle defaults below are in radians, the unit the fields use internally; only the
        // settings file uses degrees.
        ANGLE_TEN_DEG = 0.17453292519943295;
        cosTenDegree = Math.cos(ANGLE_TEN_DEG);
        fitWeight = 2.0;
        dampingFactor = 0.1;
        angleLimit = 0.5235987755982988;
        // Each cosine default is computed from its angle, matching what updateDerivedValues would
        // give.
        cosAngleLimit = Math.cos(angleLimit);
        zeroEpsilon = 1e-10;
        floatEpsilon = 1e-05F;
        mergeDistance = 0.05;
        // Copies floatEpsilon widened to double, so it must follow the floatEpsilon assignment.
        floatTolerance = floatEpsilon;
        smallAngle = 0.002617993877991494;
        cosSmallAngle = Math.cos(smallAngle);
        minDistance = 0.001;
        largeValue = 1E10;
        microEpsilon = 1e-06;
        radiusStep = 0.001;
        // 0.001 squared gives 1e-6.
        radiusStepSq = radiusStep * radiusStep;
        maxPoints = 100;
        minPoints = 50;
        fitRatio = 0.15;
        fitRatioMax = 0.3;
        cosTwoDegrees = Math.cos(0.03490658503988659);
        coneAngle = 0.08726646259971647;
        cosConeAngle = Math.cos(coneAngle);
        sphereTolerance = 0.01;
        sphereRatioMin = 0.2;
        sphereSizeLimit = 2.5;
        sphereSizeMax = 10.0;
        sphereSizeMin = 0.2;
        // The map must exist before registerLoaders puts into it, otherwise the first put throws
        // NullPointerException.
        loaderClasses = new HashMap<>();
        // Registration happens once, during class initialization, after all defaults are set.
        registerLoaders();
    }

    @Override
    public String getName() {
        // The name comes from the string table, like the other text in the class.
        return strings[37];
    }

    public static void setPendingFiles(Diagnostics[] pds) {
        // Replaces the whole array reference; the array passed in is stored as given, without
        // copying.
        pendingFiles = pds;
    }

    public static Diagnostics[] getPendingFiles() {
        // Returns the stored array itself, so changes a caller makes to its elements are visible
        // to every other caller.
        return pendingFiles;
    }

}
