package algo.detection;

import algo.detection.RvDetectionFactory.RvDetectionJob;

import object.obj3d.volumes.RvGenericCylinderItem;

/**
 * Options and result of the detection of a cylinder: the range of its radius, whether to stretch
 * it along the points and to propagate it into a tube.
 */
public class RvAlgoDetectionHelperCylinder extends RvAlgoDetectionHelper
{
	public RvAlgoCircleSearchParameters circleSearchParam;
	public boolean bTryToStrech;
	public boolean bTryToPropagate;
	/** Voxel-like rendering of the result (unused by the detection itself) */
	public boolean minecraftMode;
	public RvGenericCylinderItem calculatedCylinder;

	public RvAlgoDetectionHelperCylinder(RvDetectionJob job, boolean bWithRadiusRange, double radiusMin, double radiusMax)
	{
		super(job);
		circleSearchParam = new RvAlgoCircleSearchParameters(bWithRadiusRange, radiusMin, radiusMax);
	}
}
