package view.gen;

import tuples.Points;
import tuples.Vectors;

/**
 * A picking ray: the eye and the unit direction of the ray.
 */
public class RvPickRayParam
{
	public final Points.Point3d eye;
	public final Vectors.Vector3d direction;

	public RvPickRayParam(Points.Point3d eye, Vectors.Vector3d direction)
	{
		this.eye = new Points.Point3d(eye);
		this.direction = new Vectors.Vector3d(direction);
		this.direction.normalize();
	}
}
