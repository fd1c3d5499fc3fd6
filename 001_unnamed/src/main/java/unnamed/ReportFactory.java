package unnamed;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Polyline;
import geometry.Transform;
import geometry.Vector3;

/**
 * Converts between the coordinates the user reads and types (x east, y north, z up, as the project files keep them)
 * and those of the 3D scene (x mirrored, y up): (x, y, z) is (-x, z, y) in the other frame, both ways.
 */
public class ReportFactory {

	/** The transform from shown to scene coordinates (and back): (x, y, z) to (-x, z, y). */
	public static final Transform TRANSFORM = new Transform(new double[] { -1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1 });

	private ReportFactory() {
	}

	/**
	 * The placement a coordinate dialog gives: scaled about the origin, then moved by the offset ({@code relative})
	 * or to the position, and taken from the start coordinate system to the end one.
	 */
	public static Transform createTransform(boolean relative, Point32 position, Vector3 offset, Vector3 origin,
			Vector3 scale, App project, FileFormat end, FileFormat start) {
		Transform t = new Transform();
		t.setIdentity();
		t.m00 = scale.x;
		t.m11 = scale.y;
		t.m22 = scale.z;
		Vector3 target = relative ? new Vector3(origin.x + offset.x, origin.y + offset.y, origin.z + offset.z)
				: new Vector3(position);
		t.m03 = target.x - scale.x * origin.x;
		t.m13 = target.y - scale.y * origin.y;
		t.m23 = target.z - scale.z * origin.z;
		if (start != null && start.getConfig() != null)
			t.mul(start.getConfig().getTransform(false), t);
		if (end != null && end.getConfig() != null)
			t.mul(end.getConfig().getTransform(true), t);
		return t;
	}

	/** @return the scene vector of the given shown coordinates */
	public static Vector3 fromDisplay(double x, double y, double z) {
		return new Vector3(-x, z, y);
	}

	/** @return the placement given in display coordinates as it acts on scene coordinates */
	public static Transform convert(Transform display) {
		Transform scene = new Transform(TRANSFORM);
		scene.mul(display);
		scene.mul(TRANSFORM);
		return scene;
	}

	/** @return the shown coordinates of the given scene coordinates */
	public static Vector3 toDisplay(double x, double y, double z) {
		return new Vector3(-x, z, y);
	}

	/** @return the scene point of the given shown coordinates */
	public static Point32 toPoint(double x, double y, double z) {
		return new Point32(fromDisplay(x, y, z));
	}

	/** @return the point of a plan as homogeneous plan coordinates: (x, z, 1) */
	public static Point32 toPlanar(Point32 position) {
		return new Point32(position.x, position.z, 1.0);
	}

	/** @return the point of the plan (y 0) at the given homogeneous plan coordinates */
	public static Point32 fromPlanar(Point32 planar) {
		return new Point32(planar.x, 0.0, planar.y);
	}

	/** Sets the coordinates of the point that are not finite numbers to 0. */
	public static geometry.Point33 normalizePoint(geometry.Point33 point) {
		if (!Float.isFinite(point.x))
			point.x = 0;
		if (!Float.isFinite(point.y))
			point.y = 0;
		if (!Float.isFinite(point.z))
			point.z = 0;
		return point;
	}

	/** The placement as a matrix: no rotation, the position as translation (z 0 for a point on a plan). */
	public static Matrix4 toMatrix(Polyline placement) {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		if (placement != null) {
			m.m03 = (float) placement.getX();
			m.m13 = (float) placement.getY();
			m.m23 = placement instanceof Point32 p ? (float) p.z : 0;
		}
		return m;
	}
}
