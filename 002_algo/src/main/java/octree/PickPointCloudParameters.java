package octree;

import view.gen.RvPickRayParam;

/**
 * What to pick in a point cloud: the ray, the range of distances along it, the radius around it
 * (at 1 m from the eye), the pick shape (2: conic, the radius growing with the distance) and the
 * mask of the points.
 */
public class PickPointCloudParameters
{
	public final RvPickRayParam ray;
	public final double distanceMin;
	public final double distanceMax;
	public final float radiusAt1m;
	public final int pickShape;
	public final boolean bFilteredWithMask;
	public final int mask;
	public final boolean bOnlyLoadedNodes;

	public PickPointCloudParameters(RvPickRayParam ray, double distanceMin, double distanceMax, float radiusAt1m, int pickShape,
			boolean bFilteredWithMask, int mask, boolean bOnlyLoadedNodes)
	{
		this.ray = ray;
		this.distanceMin = distanceMin;
		this.distanceMax = distanceMax;
		this.radiusAt1m = radiusAt1m;
		this.pickShape = pickShape;
		this.bFilteredWithMask = bFilteredWithMask;
		this.mask = mask;
		this.bOnlyLoadedNodes = bOnlyLoadedNodes;
	}

	/** Radius of the pick at distance t along the ray */
	public double radiusAt(double t)
	{
		return pickShape == 2 ? radiusAt1m * t : radiusAt1m;
	}
}
