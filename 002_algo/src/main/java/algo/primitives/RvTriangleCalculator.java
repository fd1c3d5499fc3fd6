/*
 * A triangle from three points in order, built through the parent's 3D-point constructor.
 */
package algo.primitives;

import java.util.List;

import tuples.Points;

/**
 * A triangle.
 */
public class RvTriangleCalculator extends RvAlgoPolygonParameters
{
	public RvTriangleCalculator(Points.Point3d p1, Points.Point3d p2, Points.Point3d p3)
	{
		super(List.of(p1, p2, p3), false);
	}
}
