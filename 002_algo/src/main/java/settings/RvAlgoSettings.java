package settings;

/**
 * Settings of the detection algorithms (lengths in metres, angles in degrees).
 */
public class RvAlgoSettings
{
	public static double EPSILON = 1e-9;
	/** Distance under which two points are the same */
	public static double geometryEpsilon = 1e-4;

	// plane detection
	/** Size of the slabs that a planar area is grown with (16 mosaics a side: a scan of 1 cm spacing fills them) */
	public static double searchSlabSize = 0.2;
	/** Half thickness of the slab of points kept around a plane */
	public static double searchHalfThicknessDefault = 0.02;
	/** Height step of the points kept in a slab (their offset from the plane fits a byte) */
	public static double searchSlabScaleZ = searchHalfThicknessDefault / 127;
	public static short searchHalfNbSlabsPerAreaPerAxis = 8;
	/** Holes of fewer mosaics are filled */
	public static int searchNbMosaiksMinPerHole = 4;
	/** Radius of the neighbourhood that the normal at a seed is fitted on */
	public static double seedNormalSearchRadius = 0.1;
	public static int nbPtsMinNeededForNormalCalculation = 10;
	/** Share of the neighbours that a normal must be fitted on */
	public static double normalCalculationPointsMinRatio = 0.2;
	/** A normal within this angle of a world axis is snapped to it */
	public static double magnetAngularThreshold = 2;
	public static double magnetAngularThresholdCos = Math.cos(Math.toRadians(magnetAngularThreshold));
	public static double colinearityAngularThreshold = 5;

	// circles and cylinders
	public static double searchRadiusSize = 0.5;
	/** Range of the radii of the cylinders detected at a point, when bCylinderWithRadiusRange */
	public static boolean bCylinderWithRadiusRange = true;
	public static double cylinderRadiusMin = 0.005;
	public static double cylinderRadiusMax = 0.5;
	/** Fewest sections, in successive slices, that make a cylinder */
	public static int cylinderNbCirclesMin = 3;
	/** Size of the cells that the points of a slice are gridded in to find a section */
	public static double circleSearchCellSize = 0.005;
	/** Largest fit error (mean square distance to the circle) of a circle kept */
	public static double circleScoreThreshold = 1e-4;
	public static int circleSearchNbPointsMin = 20;
	/** Two radii are similar when they differ by less than this share */
	public static double ratioToleranceDeltaRadius = 0.1;
	/** Neighbourhood of a cylinder, as a share of its radius */
	public static double ratioCylinderRadiusNeighborhood = 0.5;
	/** Search radius around a cylinder, as a multiple of its radius */
	public static double radiusInflateRatio = 1.5;
	/** Step of the histogram of the points along an axis when a cylinder is stretched */
	public static double stretchActionHistoStep = 0.01;
	/** Stretching stops after this many empty steps */
	public static int stretchActionNbStepsStopCriteria = 10;

	// textures
	public static boolean planeWithTextureHQ = false;
	/** Pixel size of a texture */
	public static double precisionTextureHighQuality = 0.002;
	public static double precisionTextureLowQuality = 0.01;
	public static int maxTextureSizeAllowed = 4096;
	public static int nbPixelsSansInfoMaxAllowed = 100000;
	public static int blankPixelsSearchRange = 3;
	/** A point is seen from a station when the cosine of its angle to the view is above this */
	public static double scalThresholdLocatorRasant = 0.1;
	public static double closeDistanceThreshold = 0.05;
	/** A station contributes to a texture with this many points, or this share of the points */
	public static int locatorNbPointsInfluenceThreshold = 1000;
	public static double locatorInfluenceRatioThreshold = 0.05;

	/** Computes the settings derived from others, after these were changed */
	public static void compile()
	{
		magnetAngularThresholdCos = Math.cos(Math.toRadians(magnetAngularThreshold));
		searchSlabScaleZ = searchHalfThicknessDefault / 127;
	}
}
