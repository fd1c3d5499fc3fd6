package unnamed;

import java.util.ArrayList;
import java.util.List;

import tuples.Vectors;

import util.geom.RvCartesianSystem;

/** Unit vectors: packed into an int (normals of sampled points), gathered, sampled around an axis. */
public class VectorUtil {

	/** @return x, y and z, each from [-1, 1] to bits bits, x in the lowest bits */
	public static int pack(double x, double y, double z, int bits) {
		int max = (1 << bits) - 1;
		return component(x, max) | component(y, max) << bits | component(z, max) << (2 * bits);
	}

	private static int component(double v, int max) {
		return (int) Math.round((Math.max(-1.0, Math.min(1.0, v)) + 1.0) / 2.0 * max);
	}

	/** Adds v to directions, unless unique and a direction within a degree of it is already there */
	public static void add(Vectors.Vector3d v, List<Vectors.Vector3d> directions, boolean unique) {
		if (unique)
			for (Vectors.Vector3d d : directions)
				if (d.angle(v) < Math.toRadians(1))
					return;
		directions.add(v);
	}

	/**
	 * @param rings the directions lie on this many cones around axis (Z when null), of half angles up to halfAngle
	 *            (radians), 6 on the first, 12 on the second...
	 * @return the directions, of unit length when normalize
	 */
	public static Vectors.Vector3d[] sample(int rings, Vectors.Vector3d axis, double halfAngle, boolean normalize) {
		RvCartesianSystem frame = new RvCartesianSystem();
		frame.setVerticalAxis(axis != null ? axis : new Vectors.Vector3d(0, 0, 1), true);
		double length = axis != null && !normalize ? axis.length() : 1;
		List<Vectors.Vector3d> ret = new ArrayList<>();
		for (int k = 1; k <= rings; k++)
			for (int i = 0; i < 6 * k; i++) {
				double a = halfAngle * k / rings, b = 2 * Math.PI * i / (6 * k);
				Vectors.Vector3d d = frame.localToGlobal_Vector(Math.sin(a) * Math.cos(b), Math.sin(a) * Math.sin(b), Math.cos(a));
				d.scale(length);
				ret.add(d);
			}
		return ret.toArray(new Vectors.Vector3d[0]);
	}
}
