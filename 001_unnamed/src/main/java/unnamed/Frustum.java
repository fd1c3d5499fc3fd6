package unnamed;

import geometry.Vector3;

import org.jogamp.vecmath.Point3d;

/** The pyramid a view sees: from the eye along a direction, half openings across and up. */
public class Frustum {

	final Point3d eye;
	final Vector3 direction;
	final Vector3 up;
	final double halfWidth;
	final double halfHeight;

	public Frustum(Point3d eye, Vector3 direction, Vector3 up, double halfWidth, double halfHeight, double near,
			double far) {
		this.eye = new Point3d(eye);
		this.direction = direction;
		this.up = up;
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
	}
}
