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

/**
 * Holds the shape fitting settings, loads and saves them, and exposes them as editable parameters.
 */
public class Registry implements RowContext {
	/**
	 * Set when at least one settings file was found and read.
	 */
	private boolean configFileFound = false;

  private boolean settingsChanged = false;
  public static final String configFileName;
  
  public static final boolean enableDebug = false;
  public static final double DEG_TO_RAD = Math.PI / 180.0;
  public static final double cosOneDegree = Math.cos(DEG_TO_RAD);

  public static double smallStep = 0.005;
  public static double ratioLimit = 0.15;
  public static double minRatio = 0.2;
  public static int iterationLimit = 20;
  public static double convergenceTol = 0.0001;
  public static double weightScale = 1.0;
  public static final double SCALE_FACTOR = 10;
  public static final double EPSILON_STEP = 0.02;
  public static double cylRadiusMax = 2.0;
  public static double cylRadiusMin = 0.02;
  public static boolean cylEnableRadiusConstraint = true;
  public static double sphereRadiusMax = 2.0;
  public static double sphereRadiusMin = 0.02;
  public static boolean sphereEnableRadiusConstraint = true;
  public static boolean acceptFitDist = false;
  public static int searchVolSizeLimit = 6;  
  public static int maxTries = 10;

  public static double ratioTolerance = 0.2;

  public static int searchVolSize = 30;

  public static int searchHalfThick = 30;

  public static double ratioToleranceAxis = 1.15;
  
  @Override
  public String getDisplayName() {
	  return strings[30];
  }

  public static double deltaRadiusLimit = 2.0;

  public static double precisionHighQuality = 0.003;
  public static double planeTextureQuality = 0.1;
  public static int maxIterations = 500;
  public static double deltaRadius = 0.005;
  /** Derived from deltaRadius, see updateDerived. */
  public static double deltaRadiusSq = deltaRadius * deltaRadius;
  public static int sampleLimit = 5000;
  public static int sampleBatch = 1000;
  public static double fitTolerance = 0.01;
  
  @Deprecated
  public static int legacyLevel = 5;
  
  public static double textureWeight = 0.2;
  
  public static double minRadius = 0.001;
  /** Smallest length a fitted or extruded shape is given. */
  public static double minSize = 0.001;
  public static double axisTolerance = 0.04;
  public static double sphereTolerance = 0.4; 
  public static int maxPlanes = 20;
  public static short textureMode = 2;
  public static int maxSamples = 100000;
  public static double initialStep = 0.1;
  public static int minCluster = 3;
  public static int maxEvaluations = (int) 10000000f;
  public static int minFitCount = 2; 
  public static double cylinderError = 0.005;
  public static double sphereError = 0.001;
  public static int bufferSize = 4096;

  public static double searchRatio = 0.2;
  public static int maxRetries = 10;
  /** Angles are kept in radians and written to the settings file in degrees. */
  public static double angleStepRad = 0.17453292519943295;
  public static double cosAngleStep = Math.cos(angleStepRad);
  public static double scaleFactor = 2.0;
  public static double smoothing = 0.1;
  public static double maxTiltRad = 0.5235987755982988;
  public static double cosMaxTilt = Math.cos(maxTiltRad);
  public static double epsilon = 1.e-10;
  public static float floatEpsilon = 1e-05F;
  public static double minCoverage = 0.05;
  public static double convergenceEps = floatEpsilon;
  public static double smallAngleRad = 0.002617993877991494;
  public static double cosSmallAngle = Math.cos(smallAngleRad);
  public static double gapTolerance = 1e-3;
  public static double largeValue = 1.e10;
  public static double tinyValue = 1e-6;
  public static double distanceTolerance = 0.001;
  public static double distanceToleranceSq = distanceTolerance * distanceTolerance;
  public static int maxPoints = 100;
  public static int minPoints = 50;

  public static double fitWeight = 0.15;
  public static double radiusBlend = 0.3;  

  public static double cosTwoDegrees = Math.cos(0.03490658503988659);

  private static double coneAngleRad = 0.08726646259971647;
  public static double cosConeAngle = Math.cos(coneAngleRad);
  public static double closeFitTol = 0.01;
  public static double sphereMinFit = 0.2;
  public static double fitRatio = 2.5;
  public static double maxRatio = 10.0;
  public static double minRatioSpread = 0.2;

  protected final ObserverRegistry observers = new ObserverRegistry();
  
  /**
   * Builds the registry and makes it the global instance. Only one instance may be created.
   */
	public Registry() {
		synchronized (Registry.class) {
			if (instance != null)
				throw new IllegalStateException(strings[29]);

			instance = this;
		}
	}
	
	  @Nullable
  public static Registry getInstance() {
  	return instance;
  }
  
  @Nullable
	private static Registry instance;

  public void loadSettings() {
     String lineText = null;
     int lineNumber = 0;
     final PropertyMap props = new PropertyMap();
     Path settingsFile_path = AppPaths2.getInstance().getInstallDir().resolve(configFileName);
  
    try {
       configFileFound = false;
       File settingsFile = settingsFile_path.toFile();

       if (settingsFile.exists()) {
          configFileFound = true;
          if (AppLog.LOG != null) {
             AppLog.LOG.info(strings[16] + settingsFile_path);
          } else {
             System.out.println(strings[52] + settingsFile_path);
          }
          NumberParser.readInto(settingsFile, props);
       } else {
          if (AppLog.LOG != null) {
             AppLog.LOG.error(strings[58] + settingsFile_path);
          } else {
             System.out.println(strings[111] + settingsFile_path);
          }
       }
       Project project = Workspace.getInstance().getCurrentProject();
       settingsFile_path = project.getRootDir().resolve(Paths.get(project.getFolderName(), configFileName));
       AppLog.LOG.info(strings[46] + settingsFile_path);
       settingsFile = settingsFile_path.toFile();

       if (settingsFile.exists()) {
          // found settings file, load it up
          configFileFound = true;
          if (AppLog.LOG != null) {
             AppLog.LOG.info(strings[119] + settingsFile_path);
          } else {
             System.out.println(strings[145] + settingsFile_path);
          }
          NumberParser.readInto(settingsFile, props);
       } else {
          if (AppLog.LOG != null) {
             AppLog.LOG.warn(strings[33] + settingsFile_path);
          } else {
             System.out.println(strings[23] + settingsFile_path);
          }
       }
       settingsFile_path = AppPaths2.getInstance().getUserDir().resolve(configFileName);
       AppLog.LOG.info(strings[69] + settingsFile_path);
       settingsFile = settingsFile_path.toFile();

       if (settingsFile.exists()) {
          // found settings file, load it up
          configFileFound = true;
          if (AppLog.LOG != null) {
             AppLog.LOG.info(strings[131] + settingsFile_path);
          } else {
             System.out.println(strings[70] + settingsFile_path);
          }
          NumberParser.readInto(settingsFile, props);
       } else {
          if (AppLog.LOG != null) {
             AppLog.LOG.warn(strings[4] + settingsFile_path);
          } else {
             System.out.println(strings[110] + settingsFile_path);
          }
       }
        if (props.has(strings[54]))    smallStep     = Double.parseDouble(props.getString(strings[54]));
        if (props.has(strings[63]))  ratioLimit  = Double.parseDouble(props.getString(strings[63]));
        if (props.has(strings[75]))   minRatio   = Double.parseDouble(props.getString(strings[75]));
        if (props.has(strings[50]))     iterationLimit     = Integer.parseInt(props.getString(strings[50]));
        if (props.has(strings[140]))   convergenceTol   = Double.parseDouble(props.getString(strings[140]));
        if (props.has(strings[90]))       weightScale       = Double.parseDouble(props.getString(strings[90]));
        if (props.has(strings[44]))   cylRadiusMax   = Double.parseDouble(props.getString(strings[44]));
        if (props.has(strings[72]))   cylRadiusMin   = Double.parseDouble(props.getString(strings[72]));
        if (props.has(strings[80])) sphereRadiusMax = Double.parseDouble(props.getString(strings[80]));
        if (props.has(strings[74])) sphereRadiusMin = Double.parseDouble(props.getString(strings[74]));
        if (props.has(strings[61])) sphereEnableRadiusConstraint = "".equals(props.getString(strings[61]));
        if (props.has(strings[24]))   cylEnableRadiusConstraint   = "".equals(props.getString(strings[24]));
        if (props.has(strings[120]))       searchVolSizeLimit       = Integer.parseInt(props.getString(strings[120]));
        if (props.has(strings[158]))   ratioTolerance   = Double.parseDouble(props.getString(strings[158]));
        if (props.has(strings[22]))       searchVolSize       = Integer.parseInt(props.getString(strings[22]));
        if (props.has(strings[92])) searchHalfThick = Integer.parseInt(props.getString(strings[92]));
        if (props.has(strings[41])) ratioToleranceAxis = Double.parseDouble(props.getString(strings[41]));
        if (props.has(strings[0])) deltaRadiusLimit = Double.parseDouble(props.getString(strings[0]));
        if (props.has(strings[7])) precisionHighQuality = Double.parseDouble(props.getString(strings[7]));
        if (props.has(strings[47])) planeTextureQuality = Double.parseDouble(props.getString(strings[47]));
        if (props.has(strings[64]))   maxIterations = Integer.parseInt(props.getString(strings[64]));
        if (props.has(strings[130]))  deltaRadius   = Double.parseDouble(props.getString(strings[130]));
        if (props.has(strings[34]))      sampleLimit      = Integer.parseInt(props.getString(strings[34]));
        if (props.has(strings[116]))      sampleBatch      = Integer.parseInt(props.getString(strings[116]));
        if (props.has(strings[39]))     fitTolerance    = Double.parseDouble(props.getString(strings[39]));
        if (props.has(strings[150]))       legacyLevel       = Integer.parseInt(props.getString(strings[150]));
        if (props.has(strings[84]))      textureWeight      = Float.parseFloat(props.getString(strings[84]));
        if (props.has(strings[103]))      minRadius      = Double.parseDouble(props.getString(strings[103]));
        if (props.has(strings[37]))     axisTolerance    = Double.parseDouble(props.getString(strings[37]));
        if (props.has(strings[113])) sphereTolerance = Double.parseDouble(props.getString(strings[113]));
        if (props.has(strings[8]))        maxPlanes         = Integer.parseInt(props.getString(strings[8]));
        if (props.has(strings[104]))      textureMode      = Short.parseShort(props.getString(strings[104]));
        if (props.has(strings[88]))       maxSamples       = Integer.parseInt(props.getString(strings[88]));
        if (props.has(strings[124]))     initialStep     = Double.parseDouble(props.getString(strings[124]));
        if (props.has(strings[17]))        minCluster        = Integer.parseInt(props.getString(strings[17]));
        if (props.has(strings[78]))    maxEvaluations    = Integer.parseInt(props.getString(strings[78]));
        if (props.has(strings[5]))      minFitCount      = Integer.parseInt(props.getString(strings[5]));
        if (props.has(strings[129]))   cylinderError   = Double.parseDouble(props.getString(strings[129]));
        if (props.has(strings[9]))     sphereError     = Double.parseDouble(props.getString(strings[9]));
        if (props.has(strings[135]))        bufferSize        = Integer.parseInt(props.getString(strings[135]));
        if (props.has(strings[157]))      searchRatio      = Double.parseDouble(props.getString(strings[157]));
        if (props.has(strings[18]))         maxRetries         = Integer.parseInt(props.getString(strings[18]));
        if (props.has(strings[55]))     scaleFactor     = Double.parseDouble(props.getString(strings[55]));
        if (props.has(strings[71]))       smoothing       = Double.parseDouble(props.getString(strings[71]));
        if (props.has(strings[126]))     maxTiltRad     = Double.parseDouble(props.getString(strings[126])) * Math.PI / 180.0;
        if (props.has(strings[62]))       epsilon       = Double.parseDouble(props.getString(strings[62]));
        if (props.has(strings[1]))     minCoverage     = Double.parseDouble(props.getString(strings[1]));
        if (props.has(strings[134]))   smallAngleRad   = Double.parseDouble(props.getString(strings[134])) * Math.PI / 180.0;
       if (props.has(strings[19]))    gapTolerance    = Double.parseDouble(props.getString(strings[19]));
       if (props.has(strings[127]))  tinyValue  = Double.parseDouble(props.getString(strings[127]));
       if (props.has(strings[149])) distanceTolerance = Double.parseDouble(props.getString(strings[149]));
        if (props.has(strings[93]))         maxPoints         = Integer.parseInt(props.getString(strings[93]));
        if (props.has(strings[95]))         minPoints         = Integer.parseInt(props.getString(strings[95]));
        if (props.has(strings[85]))       fitWeight       = Double.parseDouble(props.getString(strings[85]));
        if (props.has(strings[144]))     radiusBlend     = Double.parseDouble(props.getString(strings[144]));
        if (props.has(strings[121]))   coneAngleRad   = Double.parseDouble(props.getString(strings[121])) * Math.PI / 180.0;
        if (props.has(strings[48]))     closeFitTol     = Double.parseDouble(props.getString(strings[48]));
        if (props.has(strings[66])) sphereMinFit    = Double.parseDouble(props.getString(strings[66]));
        if (props.has(strings[115])) fitRatio        = Double.parseDouble(props.getString(strings[115]));
        if (props.has(strings[60])) maxRatio        = Double.parseDouble(props.getString(strings[60]));
       if (props.has(strings[154])) minRatioSpread = Double.parseDouble(props.getString(strings[154]));
        updateDerived();
    } catch (final Exception ex) {
       final String errMsg = Messages.format(strings[147]) + settingsFile_path
             + strings[86] + lineNumber + strings[139]
             + lineText + "";

       javax.swing.JOptionPane.showMessageDialog(
       Application.getInstance() != null
             ? Application.getInstance().getFrame()
             : null,
       errMsg, Messages.format(strings[40]),
       javax.swing.JOptionPane.ERROR_MESSAGE);

       if (AppLog.LOG != null) {
          AppLog.LOG.error(strings[67] + settingsFile_path
                + strings[105] + lineNumber
                + strings[117] + lineText + "");
          AppLog.LOG.error(AppLog.stackTraceOf(ex));
       }
    }
    AppLog.LOG.info(strings[20]);
    AppLog.LOG.info(strings[125]);

   for (Object key : props.keys()) {
      AppLog.LOG.info(String.format(strings[155], key, props.get(key)));
   }
}
  public void saveSettings(Application controller) {
    Path sets = AppPaths2.getInstance().getUserDir(); 
    Path settingsFile_path = sets.resolve(strings[133]);
    try (FileWriter fw = new FileWriter(settingsFile_path.toFile());
          PrintWriter settingsWriter = new PrintWriter(fw)) {
    	
      String c = strings[38];
      settingsWriter.println(strings[32] + c + " " + smallStep);
      
      settingsWriter.println (strings[94]  + c + " " + ratioLimit);
      settingsWriter.println(strings[118] + c + " " + minRatio);
      settingsWriter.println(strings[100] + c + " " + iterationLimit);
      settingsWriter.println(strings[42] + c + " " + convergenceTol);
      
      settingsWriter.println(strings[12] + c + " " + weightScale);
      settingsWriter.println (strings[87] + c + " " + cylRadiusMax);
      settingsWriter.println (strings[13] + c + " " + cylRadiusMin);
      settingsWriter.println (strings[27] + c + " " + sphereRadiusMax);
      settingsWriter.println (strings[45] + c + " " + sphereRadiusMin);
      
      settingsWriter.println (strings[112] + c + " " + (sphereEnableRadiusConstraint ? 1 : 0));
      settingsWriter.println (strings[146] + c + " " + (cylEnableRadiusConstraint ? 1 : 0));
      
      settingsWriter.println (strings[101] + c + " " + searchVolSizeLimit);
      settingsWriter.println (strings[109] + c + " " + ratioTolerance);
      settingsWriter.println (strings[132] + c + " " + searchVolSize);
      
      settingsWriter.println (strings[137] + c + " " + searchHalfThick);
      settingsWriter.println (strings[14] + c + " " + ratioToleranceAxis);
      settingsWriter.println (strings[153] + c + " " + deltaRadiusLimit);
      settingsWriter.println (strings[2] + c + " " + precisionHighQuality);
      settingsWriter.println (strings[43] + c + " " + planeTextureQuality);
      
      settingsWriter.println (strings[136] + c + " " + maxIterations);
      settingsWriter.println (strings[56] + c + " " + deltaRadius);
      settingsWriter.println (strings[79] + c + " " + sampleLimit);
      settingsWriter.println (strings[148] + c + " " + sampleBatch);
      settingsWriter.println (strings[49] + c + " " + fitTolerance);
      
      settingsWriter.println (strings[83] + c + " " + legacyLevel);
      settingsWriter.println (strings[151] + c + " " + textureWeight);
      settingsWriter.println (strings[15] + c + " " + minRadius);
      settingsWriter.println (strings[35] + c + " " + axisTolerance);
      settingsWriter.println (strings[11] + c + " " + sphereTolerance);
      settingsWriter.println (strings[28] + c + " " + maxPlanes);
      
      settingsWriter.println (strings[6] + c + " " + textureMode);
      settingsWriter.println (strings[53] + c + " " + maxSamples);
      settingsWriter.println (strings[81] + c + " " + initialStep);
      settingsWriter.println (strings[65] + c + " " + minCluster);
      settingsWriter.println (strings[36] + c + " " + maxEvaluations);
      
      settingsWriter.println (strings[59] + c + " " + minFitCount);
      settingsWriter.println (strings[25] + c + " " + cylinderError);
      settingsWriter.println (strings[141] + c + " " + sphereError);
      settingsWriter.println (strings[98] + c + " " + bufferSize);
      settingsWriter.println (strings[26] + c + " " + searchRatio);
      
      settingsWriter.println (strings[128] + c + " " + maxRetries);
      settingsWriter.println (strings[10] + c + " " + scaleFactor);
      settingsWriter.println (strings[122] + c + " " + smoothing);
      settingsWriter.println (strings[89] + c + " " + (maxTiltRad * 180.0 / Math.PI));
      settingsWriter.println (strings[106] + c + " " + epsilon);
      
      settingsWriter.println (strings[123] + c + " " + minCoverage);
      settingsWriter.println (strings[96] + c + " " + (smallAngleRad * 180.0 / Math.PI));
      settingsWriter.println (strings[57] + c + " " + gapTolerance);
      settingsWriter.println (strings[91] + c + " " + tinyValue);
      settingsWriter.println (strings[160] + c + " " + distanceTolerance);
      
      settingsWriter.println (strings[99] + c + " " + maxPoints);
      settingsWriter.println (strings[31] + c + " " + minPoints);
      settingsWriter.println (strings[152] + c + " " + fitWeight);
      settingsWriter.println (strings[97] + c + " " + radiusBlend);
      settingsWriter.println (strings[68] + c + " " + (coneAngleRad * 180.0 / Math.PI));
      
      settingsWriter.println (strings[102] + c + " " + closeFitTol);
      settingsWriter.println (strings[82] + c + " " + sphereMinFit);
      settingsWriter.println (strings[108] + c + " " + fitRatio);
      settingsWriter.println (strings[21] + c + " " + maxRatio);
      settingsWriter.println (strings[107] + c + " " + minRatioSpread);

    } catch (final IOException ex) {
       AppLog.LOG.error(strings[3] + AppLog.stackTraceOf(ex));
    }
  }
  public static void updateDerived() {
    deltaRadiusSq = deltaRadius * deltaRadius;
    distanceToleranceSq = distanceTolerance * distanceTolerance;
    cosConeAngle = Math.cos(coneAngleRad);
    cosMaxTilt = Math.cos(maxTiltRad);
    cosSmallAngle = Math.cos(smallAngleRad);
    cosAngleStep = Math.cos(angleStepRad);
}
  @Override
  public AccessState getAccessState(final EntrySource keyType, final Object parentOwner) {
     final ParamId hotkey = keyType.unwrap(ParamId.class);
     if (hotkey == null) {
        final PropertyKind dvKey = keyType.unwrap(PropertyKind.class);
       if ((dvKey == null)) return null;

       switch (dvKey) {
       case NAME:
          return AccessState.READ_ONLY;
       default:
          return null;
       }
    }
    switch (hotkey) {
    case SPHERE_RADIUS_ALLOWED_MAX:
       case SPHERE_RADIUS_ALLOWED_MIN:          
      return sphereEnableRadiusConstraint ? AccessState.ENABLED : AccessState.DISABLED;
    case CYL_RADIUS_ALLOWED_MAX:
    case CYL_RADIUS_ALLOWED_MIN:
       return cylEnableRadiusConstraint ? AccessState.ENABLED : AccessState.DISABLED;
    default:
       return AccessState.ENABLED;
    }
}
  @Override
  public Stream<EntrySource> streamKeys() { return Stream.of(ParamId.values()); }
  @Override
  public Object getValue(final EntrySource keyType) {
     final ParamId hotkey = keyType.unwrap(ParamId.class);
     if (hotkey == null) {
       return null;
    }
    ValueType dvt = keyType.getDescriptor().getValueType();
    if (dvt == null) dvt = ValueType.SCALAR_GENERIC;
    final ValueClass valClass = dvt.getValueClass();
    switch (hotkey) {
     case RATIO_TOLERANCE_DELTA_RADIUS:
        return minRatio;
     case SEARCH_VOL_SIZE:
        return weightScale;
     case ACCEPT_FIT_DIST:
        return new Measurement2<>(valClass, deltaRadius);
     case CYL_RADIUS_ALLOWED_MAX:
        return new Measurement2<>(valClass, cylRadiusMax);
     case CYL_RADIUS_ALLOWED_MIN:
        return new Measurement2<>(valClass, cylRadiusMin);
     case CYL_ENABLE_RADIUS_CONSTRAINT:
        return cylEnableRadiusConstraint;
     case SPHERE_RADIUS_ALLOWED_MAX:
        return new Measurement2<>(valClass, sphereRadiusMax);
     case SPHERE_RADIUS_ALLOWED_MIN:
        return new Measurement2<>(valClass, sphereRadiusMin);
     case SPHERE_ENABLE_RADIUS_CONSTRAINT:
        return sphereEnableRadiusConstraint;
     case RATIO_TOLERANCE_AXIS:
        return planeTextureQuality;
     case SEARCH_HALF_THICK_DEFAULT:
        return new Measurement2<>(valClass, axisTolerance);
     case PRECISION_LOW_QUALITY:
        return cylinderError;
     case PRECISION_HIGH_QUALITY:
        return sphereError;
     case PLANE_WITH_TEXTURE_HQ:
        return acceptFitDist;
     default: final String cname = getClass().getSimpleName();
              AppLog.LOG.error(strings[73] + cname + strings[114] +
                        keyType + "");
     }
     return null;
  }

  @Override
  public boolean setValueChecked(final EntrySource keyType, final Object val, boolean isManualEdit) {
    final ParamId hotkey = keyType.unwrap(ParamId.class);
    if (hotkey == null) {
       	AppLog.LOG.error(keyType + strings[156]);
       return false;
    }
    ValueType dvt = keyType.getDescriptor().getValueType();
    final Double dbl = dvt != null ? Measurement2.toNumber(val, dvt.getValueClass()).doubleValue() : 0.0;
    if (dbl == null) {
       final String cname = getClass().getSimpleName();
       AppLog.LOG.error(strings[142] + cname + strings[51] +
                 keyType + "");
       return false;
    }
    switch (hotkey) {
      case RATIO_TOLERANCE_DELTA_RADIUS:
        if (!(dbl > 0)) return true;
        if (!(dbl < 1.0)) return true;
        minRatio = dbl;
        updateDerived();
        break;
      case SEARCH_VOL_SIZE:
        if (!(dbl > 0)) return true;
        weightScale = dbl;
        updateDerived();
        break;
      case ACCEPT_FIT_DIST:
        if (!(dbl > 0)) return true;
        deltaRadius = dbl;
        updateDerived();
        break;
      case CYL_RADIUS_ALLOWED_MAX:
        if (!(dbl > 0)) return true;
        if (!(dbl > cylRadiusMin)) return true;
        cylRadiusMax = dbl;
        updateDerived();
        break;
      case CYL_RADIUS_ALLOWED_MIN:
        if (!(dbl > 0)) return true;
        if (!(dbl < cylRadiusMax)) return true;
        cylRadiusMin = dbl;
        updateDerived();
        break;
      case CYL_ENABLE_RADIUS_CONSTRAINT:
        cylEnableRadiusConstraint = (Boolean) val;
        updateDerived();
        publishValue(ParamId.CYL_RADIUS_ALLOWED_MAX, Double.valueOf(cylRadiusMax));
        publishValue(ParamId.CYL_RADIUS_ALLOWED_MIN, Double.valueOf(cylRadiusMin));
        break;
      case SPHERE_RADIUS_ALLOWED_MAX:
        if (!(dbl > 0)) return true;
        if (!(dbl > sphereRadiusMin)) return true;
        	sphereRadiusMax = dbl;
        	updateDerived();
        break;
      case SPHERE_RADIUS_ALLOWED_MIN:
        if (!(dbl > 0)) return true;
        if (!(dbl < sphereRadiusMax)) return true;
        	sphereRadiusMin = dbl;
        	updateDerived();
        break;
      case SPHERE_ENABLE_RADIUS_CONSTRAINT:
        sphereEnableRadiusConstraint = (Boolean) val;
        updateDerived();
        publishValue(ParamId.SPHERE_RADIUS_ALLOWED_MAX, Double.valueOf(sphereRadiusMax));
        publishValue(ParamId.SPHERE_RADIUS_ALLOWED_MIN, Double.valueOf(sphereRadiusMin));
        break;
      case RATIO_TOLERANCE_AXIS:
        if (!(dbl > 0)) return true;
        planeTextureQuality = dbl;
        updateDerived();
        break;
      case SEARCH_HALF_THICK_DEFAULT:
        if (!(dbl > 0)) return true;
        axisTolerance = dbl;
        updateDerived();
        break;
      case PRECISION_LOW_QUALITY:
        if (!(dbl > 0)) return true;
        cylinderError = dbl;
        updateDerived();
        break;
      case PRECISION_HIGH_QUALITY:
        if (!(dbl > 0)) return true;
        sphereError = dbl;
        updateDerived();
        break;
      case PLANE_WITH_TEXTURE_HQ:
        acceptFitDist = (Boolean) val;
        updateDerived();
        break;
      default:
        final String cname = getClass().getSimpleName();
        AppLog.LOG.error(strings[77] + cname + strings[51] +
              keyType + "");
        return false;
    }
    return true;
 }

  static {
      String[] decoded = new String[161];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      setPlugins(new Diagnostics[1]);
      char chunkLength = '\u000f';
      int pos = -1;
      int key = 117;
      boolean lastBlock = false;
      // the string table is stored as two blocks of length-prefixed, xor-encoded chunks
      while (true) {
         pos++;
         if (data.isEmpty()) break;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int n = 0;
         do {
            int mask;
            switch (n % 7) {
            case 0: mask = 24; break;
            case 1: mask = 68; break;
            case 2: mask = 21; break;
            case 3: mask = 65; break;
            case 4: mask = 33; break;
            case 5: mask = 69; break;
            default: mask = 4; break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
            n++;
         } while (n < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < dataLength) {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (lastBlock) break;
         lastBlock = true;
         data = "";
         dataLength = "".length();
         chunkLength = '\n';
         pos = -1;
         key = 76;
      }
      strings = decoded;
      configFileName = decoded[138];
      modelRegistry = new HashMap<>();
      registerModels();
  }

  private static final String[] strings;

  private static TextUtil createModel(int version, String [] props) {
  	final Class<? extends
    	TextUtil> clazz = modelRegistry.get(version);
		if (clazz == null)
			return null;
		TextUtil m = null;
		try {
			m = clazz.getDeclaredConstructor().newInstance();
			m.parse(props);
		} catch (NoSuchMethodException | SecurityException | InstantiationException
				| IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) { 

			AppLog.LOG.debug(AppLog.stackTraceOf(ex));
		}
		return m;
}
  private static int findVersionNumber(String[] data) {
  	int version = 0;
    if (data == null) return version;
    i: for (String dataLine: data) {
        String [] vLine = dataLine.split(strings[143]);
        if (vLine[0].trim().toUpperCase().equals(strings[159])) {
            try {
            	version = Integer.parseInt(vLine[1].trim());
            } catch (NumberFormatException ex) {
               AppLog.LOG.error(strings[76]);
               AppLog.LOG.error(AppLog.stackTraceOf(ex));
            }
            break i;
          }
    }
    return version;
  }
  public static TextUtil  parseModel(String data) {
    String [] dataset = data.split("\n");
    int version = findVersionNumber(dataset);
    if (version == 0) return null;
    return createModel(version, dataset);
  }
/**
 * Registers the model classes by their format version number.
 */
  public static void registerModels() {
  	modelRegistry.put(100001, CylinderModel.class);
  	modelRegistry.put(100002, SphereModel.class);
  	modelRegistry.put(100003, PlaneModel.class);
  	modelRegistry.put(100004, ConeModel.class);
  }
	private static final Map<Integer, Class<? extends TextUtil>> modelRegistry;

	@Override
	public void addObserver(EntrySource az, Observer comp) {
		observers.add(az, comp);
		
	}

	@Override
	public void removeObserver(EntrySource az, Observer comp) {
		observers.remove(az, comp);
		
	}

  @Override
  public void publishValue(EntrySource az, Object value) {
	observers.publish(az, value);
	
	}

  public static void setPlugins(Diagnostics[] plugins) {
      Registry.plugins = plugins;
  }

  public static Diagnostics[] getPlugins() {
      return plugins;
  }

  /** The registry, as the settings shown in the fitting panel. */
  public static Registry get() {
      return getInstance();
  }

  private static Diagnostics[] plugins;

}
