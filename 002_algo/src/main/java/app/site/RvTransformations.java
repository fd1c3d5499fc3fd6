package app.site;

import tuples.Matrices;
import tuples.Points;

/**
 * Changes of coordinates.
 */
public class RvTransformations
{
	/** p moved by mat (a copy of p when mat is null) */
	public static Points.Point3d getTransformedPoint(Points.Point3d p, Matrices.Mat4d mat)
	{
		Points.Point3d ret = new Points.Point3d(p);
		if (mat != null)
			mat.transform(ret);
		return ret;
	}
}
