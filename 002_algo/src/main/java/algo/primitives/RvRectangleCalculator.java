package algo.primitives;

import java.util.List;

import tuples.Points;

/**
 * A rectangle given by three consecutive corners; the fourth is p1 + p3 - p2.
 */
public class RvRectangleCalculator extends RvAlgoPolygonParameters
{
	public RvRectangleCalculator(Points.Point3d p1, Points.Point3d p2, Points.Point3d p3)
	{
		super(List.of(p1, p2, p3, new Points.Point3d(p1.x + p3.x - p2.x, p1.y + p3.y - p2.y, p1.z + p3.z - p2.z)), false);
	}

	/** Whether p1..p4 are the consecutive corners of a rectangle, within epsilon */
	public static boolean isRectangle(Points.Point3d p1, Points.Point3d p2, Points.Point3d p3, Points.Point3d p4, double epsilon)
	{
		Points.Point3d fourth = new Points.Point3d(p1.x + p3.x - p2.x, p1.y + p3.y - p2.y, p1.z + p3.z - p2.z);
		double dot = (p1.x - p2.x) * (p3.x - p2.x) + (p1.y - p2.y) * (p3.y - p2.y) + (p1.z - p2.z) * (p3.z - p2.z);
		return fourth.distance(p4) <= epsilon && Math.abs(dot) <= epsilon * (p1.distance(p2) + p3.distance(p2));
	}
}
