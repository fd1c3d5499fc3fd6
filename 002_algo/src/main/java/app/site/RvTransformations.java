package app.site;

import tuples.Matrices;
import tuples.Points;
import tuples.Vectors;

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

	/** v turned by mat (a copy of v when mat is null) */
	public static Vectors.Vector3d getTransformedVector(Vectors.Vector3d v, Matrices.Mat4d mat)
	{
		Vectors.Vector3d ret = new Vectors.Vector3d(v);
		if (mat != null)
			mat.transform(ret);
		return ret;
	}
}
