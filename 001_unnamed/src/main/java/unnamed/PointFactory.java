package unnamed;

import geometry.Point32;
import geometry.Vector3;

/** Copies the points and vectors that a scan's image item gives into new instances that an editor may change. */
public final class PointFactory {

	private PointFactory() {
	}

	public static Point32 convert(Point32 point) {
		return new Point32(point);
	}

	public static Vector3 convert(Vector3 vector) {
		return new Vector3(vector);
	}
}
