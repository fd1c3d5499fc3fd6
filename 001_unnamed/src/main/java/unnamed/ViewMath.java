package unnamed;

import geometry.Transform;
import geometry.Vector3;

import org.jogamp.vecmath.Point3d;

/** The directions and view transforms of a camera in the world, whose up is +z. */
public final class ViewMath {

	private ViewMath() {
	}

	/** @return the unit vector from the eye to the target */
	public static Vector3 direction(Point3d eye, Point3d target) {
		Vector3 direction = new Vector3(target.x - eye.x, target.y - eye.y, target.z - eye.z);
		direction.normalize();
		return direction;
	}

	public static Vector3 up() {
		return new Vector3(0, 0, 1);
	}

	/**
	 * @return the transform from world coordinates to those of a camera at the eye looking along the direction: x to
	 *         its right, y up, the view along -z
	 */
	public static Transform lookAt(Point3d eye, Vector3 up, Vector3 direction) {
		Vector3 forward = new Vector3(direction);
		forward.normalize();
		Vector3 right = new Vector3();
		right.cross(forward, up);
		right.normalize();
		Vector3 top = new Vector3();
		top.cross(right, forward);
		Transform view = new Transform(new double[] {
				right.x, right.y, right.z, -right.dot(new Vector3(eye)),
				top.x, top.y, top.z, -top.dot(new Vector3(eye)),
				-forward.x, -forward.y, -forward.z, forward.dot(new Vector3(eye)),
				0, 0, 0, 1 });
		return view;
	}
}
