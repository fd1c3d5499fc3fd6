package util.picking;

/**
 * Settings of the picking of points.
 */
public class RvUtilPicking
{
	/** Largest distance of a picked point to the picking ray, at 1 m from the eye */
	public static double pointCloudPickingPlanarDistanceThresholdAtOneMeter = 0.005;
}
