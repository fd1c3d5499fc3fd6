package unnamed;

import geometry.Point33;
import geometry.Vector3;

import java.util.List;

/** Normals of the faces of the shapes. */
public final class NormalUtil {

	private NormalUtil() {
	}

	/** The unit normal of the triangle of the first three points, or null where they lie on a line. */
	public static Vector3 normalOf(List<Point33> points) {
		Vector3 u = new Vector3(points.get(1).x - points.get(0).x, points.get(1).y - points.get(0).y,
				points.get(1).z - points.get(0).z);
		Vector3 v = new Vector3(points.get(2).x - points.get(0).x, points.get(2).y - points.get(0).y,
				points.get(2).z - points.get(0).z);
		Vector3 n = new Vector3();
		n.cross(u, v);
		if (n.length() == 0)
			return null;
		n.normalize();
		return n;
	}
}
