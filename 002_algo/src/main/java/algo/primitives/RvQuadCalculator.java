/*
 * A quadrilateral from four points in order, built through the parent's 3D-point constructor.
 */
package algo.primitives;

import java.util.List;

import tuples.Points;

/**
 * A planar quadrilateral.
 */
public class RvQuadCalculator extends RvAlgoPolygonParameters
{
	public RvQuadCalculator(Points.Point3d p1, Points.Point3d p2, Points.Point3d p3, Points.Point3d p4)
	{
		// Not closed, so all four points become vertices.
		super(List.of(p1, p2, p3, p4), false);
	}
}
