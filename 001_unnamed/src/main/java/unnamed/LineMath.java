package unnamed;

import geometry.Point32;

import org.jogamp.vecmath.Tuple3f;

/** Circle geometry of the shapes drawn from three picked points. */
public class LineMath {

	/** The centre of the circle through three points (of the world); null where they lie on a line. */
	public static Point32 circleCenter(Tuple3f a, Tuple3f b, Tuple3f c) {
		double[] u = { b.x - a.x, b.y - a.y, b.z - a.z };
		double[] v = { c.x - a.x, c.y - a.y, c.z - a.z };
		double[] w = { u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0] };
		double ww = w[0] * w[0] + w[1] * w[1] + w[2] * w[2];
		if (ww < 1e-24)
			return null;
		double uu = u[0] * u[0] + u[1] * u[1] + u[2] * u[2], vv = v[0] * v[0] + v[1] * v[1] + v[2] * v[2];
		// centre = a + (|u|^2 (v x w) + |v|^2 (w x u)) / (2 |w|^2)
		double[] vw = { v[1] * w[2] - v[2] * w[1], v[2] * w[0] - v[0] * w[2], v[0] * w[1] - v[1] * w[0] };
		double[] wu = { w[1] * u[2] - w[2] * u[1], w[2] * u[0] - w[0] * u[2], w[0] * u[1] - w[1] * u[0] };
		return new Point32(a.x + (uu * vw[0] + vv * wu[0]) / (2 * ww), a.y + (uu * vw[1] + vv * wu[1]) / (2 * ww),
				a.z + (uu * vw[2] + vv * wu[2]) / (2 * ww));
	}

	/** The signed distance of the point (x, y) from the circle round (cx, cy) of the radius: negative inside. */
	public static double circleDistance(double x, double y, double cx, double cy, double radius) {
		return Math.hypot(x - cx, y - cy) - radius;
	}
}
