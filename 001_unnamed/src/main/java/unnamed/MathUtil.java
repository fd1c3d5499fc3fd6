package unnamed;

import geometry.Point2;
import geometry.Point32;
import geometry.Point33;
import geometry.Vec3;
import geometry.Vector3;
import geometry.Vector32;

/** Angle and vector arithmetic of the scene. */
public class MathUtil {

	private MathUtil() {
	}

	public static double toRadians(double degrees) {
		return Math.toRadians(degrees);
	}

	/** @return the turn of a panorama, in radians, as the user reads it: degrees from 0 to 360 */
	public static double toDisplayAngle(double radians) {
		double degrees = Math.toDegrees(radians) % 360.0;
		return degrees < 0 ? degrees + 360.0 : degrees;
	}

	/** @return the turn of a panorama, in radians, as a rotation angle: from -pi to pi */
	public static double toRotationAngle(double radians) {
		return Math.atan2(Math.sin(radians), Math.cos(radians));
	}

	public static double toDegrees(double radians) {
		return Math.toDegrees(radians);
	}

	public static double distance(Point2 a, Point2 b) {
		return a.distance(b);
	}

	public static double distance(org.jogamp.vecmath.Tuple3f a, org.jogamp.vecmath.Tuple3f b) {
		return new Point33(a).distance(new Point33(b));
	}

	public static double distance(org.jogamp.vecmath.Tuple3d a, org.jogamp.vecmath.Tuple3d b) {
		return new Point32(a).distance(new Point32(b));
	}

	public static double distance3(double ax, double ay, double az, double bx, double by, double bz) {
		return distance(new Point32(ax, ay, az), new Point32(bx, by, bz));
	}

	/** The unit direction from a to b, or null where they are one point. */
	public static Vector32 direction(Point33 a, Point33 b) {
		Vector32 d = new Vector32();
		d.sub(b, a);
		if (d.length() == 0)
			return null;
		d.normalize();
		return d;
	}

	public static double dot(Vector3 a, Vector32 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static double dot(org.jogamp.vecmath.Vector3f a, org.jogamp.vecmath.Vector3f b) {
		return a.dot(b);
	}

	public static Vector3 cross(Vector3 a, Vector3 b) {
		Vector3 c = new Vector3();
		c.cross(a, b);
		return c;
	}

	public static Point32 midpoint(Point32 a, Point32 b) {
		Point32 m = new Point32();
		m.interpolate(a, b, 0.5);
		return m;
	}

	public static Point33 midpoint(Point33 a, Point33 b) {
		Point33 m = new Point33();
		m.interpolate(a, b, 0.5f);
		return m;
	}

	/** The point {@code distance} away from {@code p} along {@code direction}. */
	public static Point33 offsetPoint(Point33 p, Vector32 direction, double distance) {
		Point33 q = new Point33(p);
		q.scaleAdd((float) distance, direction, p);
		return q;
	}

	public static Point32 offset(Point32 p, Vec3 direction, double distance) {
		return new Point32(p.x + distance * direction.x, p.y + distance * direction.y, p.z + distance * direction.z);
	}

	public static Vector32 basisX() {
		return new Vector32(1, 0, 0);
	}

	public static Vector32 basisY() {
		return new Vector32(0, 1, 0);
	}

	/** The vertical axis of the scene (z). */
	public static Vec3 upAxis() {
		return new Vec3(0, 0, 1);
	}

	/** The up direction of a view's camera (y, as in Java 3D), for frames whose own axes give none. */
	public static Vector3 defaultUp() {
		return new Vector3(0, 1, 0);
	}

	/** The horizontal axis of the scene's widths (x). */
	public static Vec3 sideAxis() {
		return new Vec3(1, 0, 0);
	}

	/** The signed distance of the point t from the plane through p with the normal n. */
	public static double pointPlaneDistance(double tx, double ty, double tz, float px, float py, float pz, float nx,
			float ny, float nz) {
		return ((tx - px) * nx + (ty - py) * ny + (tz - pz) * nz) / Math.sqrt(nx * nx + ny * ny + nz * nz);
	}

	/** Where the line through {@code start} along {@code direction} meets the plane; null if parallel to it. */
	public static Point32 intersect(Point32 start, Vector3 direction, Point32 planePoint, Vector3 normal) {
		double d = direction.dot(normal);
		if (Math.abs(d) < 1e-12)
			return null;
		Vector3 toPlane = new Vector3(planePoint);
		toPlane.sub(start);
		Point32 hit = new Point32(start);
		hit.scaleAdd(toPlane.dot(normal) / d, direction, start);
		return hit;
	}

	/**
	 * The point of the line p + s u nearest to the line q + t v (their crossing when they meet); null if they
	 * are parallel, or with {@code segments} if s or t lies outside 0..1.
	 */
	public static Point32 intersectLines(Point33 p, Vector32 u, Point33 q, Vector32 v, boolean segments) {
		Vector3 w = new Vector3(p);
		w.sub(new Vector3(q));
		double a = u.dot(u), b = u.dot(v), c = v.dot(v), d = u.x * w.x + u.y * w.y + u.z * w.z,
				e = v.x * w.x + v.y * w.y + v.z * w.z;
		double det = a * c - b * b;
		if (Math.abs(det) < 1e-12)
			return null;
		double s = (b * e - c * d) / det, t = (a * e - b * d) / det;
		if (segments && (s < 0 || s > 1 || t < 0 || t > 1))
			return null;
		return new Point32(p.x + s * u.x, p.y + s * u.y, p.z + s * u.z);
	}

	/** @return the direction from b to a: a - b */
	public static geometry.Direction difference(Point32 a, Point32 b) {
		return new geometry.Direction(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/**
	 * The point of the line {@code offset + s along} nearest to the axis {@code position + t direction} (where they
	 * cross when they meet); the origin (0, 0, 0) when they are parallel.
	 */
	public static Point32 combine(Point32 position, Vector3 direction, Point32 offset, Vec3 along) {
		Vector32 u = new Vector32(along), v = new Vector32(direction);
		Point32 nearest = intersectLines(new Point33(offset), u, new Point33(position), v, false);
		return nearest != null ? nearest : new Point32();
	}

	/** The vector's part along the plane of the normal, normalized where asked. */
	public static Vector3 projectOntoPlane(org.jogamp.vecmath.Tuple3f v, Vector3 normal, boolean normalize) {
		Vector3 n = new Vector3(normal);
		n.normalize();
		Vector3 p = new Vector3(v.x, v.y, v.z);
		n.scale(p.dot(n));
		p.sub(n);
		if (normalize)
			p.normalize();
		return p;
	}

	/** The point moved as the source point is moved onto the target (the reference is where it lands). */
	public static Point32 alignPoint(Point32 source, Point32 target, Point33 point, Point32 reference) {
		if (source == null || target == null || point == null)
			return null;
		return new Point32(point.x + target.x - source.x, point.y + target.y - source.y, point.z + target.z - source.z);
	}
}
