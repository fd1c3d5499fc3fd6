package algo.detection;

import tuples.Points;
import tuples.Vectors;

/**
 * Cylinder fitted to points. Parameters: the angles theta and phi of its axis u, the position
 * (a, b) of the axis in the plane normal to u (axis point a * v + b * w), and the radius.
 */
public class RvAlgoCylinderLevenbergMarquardt extends RvMeanSquareFitParameters
{
	public static final int classId = 100002;
	public static final int searchDim = 5;

	/** Cylinder of axis through point along axis, of radius */
	public RvAlgoCylinderLevenbergMarquardt(Points.Point3d point, Vectors.Vector3d axis, double radius)
	{
		initialize(searchDim);
		double[] s = getCartesianSystemSupportParameters(axis.x, axis.y, axis.z);
		setParameters(new double[] {s[16], s[17], point.x * s[3] + point.y * s[4] + point.z * s[5], point.x * s[6] + point.y * s[7] + point.z * s[8], radius});
	}

	@Override
	public int classId()
	{
		return classId;
	}

	@Override
	public int nbPointsMinRequired()
	{
		return 6;
	}

	/**
	 * Frame of the direction (theta, phi): u = (sin t cos p, sin t sin p, cos t) at 0..2, v =
	 * du/dtheta at 3..5, w = (du/dphi) / sin t at 6..8, cos t at 9, cos p at 10, sin p at 11,
	 * sin t at 13, theta at 16, phi at 17
	 */
	public static double[] getCartesianSystemSupportParameters(double theta, double phi)
	{
		double st = Math.sin(theta), ct = Math.cos(theta), sp = Math.sin(phi), cp = Math.cos(phi);
		double[] s = new double[18];
		s[0] = st * cp;
		s[1] = st * sp;
		s[2] = ct;
		s[3] = ct * cp;
		s[4] = ct * sp;
		s[5] = -st;
		s[6] = -sp;
		s[7] = cp;
		s[8] = 0;
		s[9] = ct;
		s[10] = cp;
		s[11] = sp;
		s[13] = st;
		s[16] = theta;
		s[17] = phi;
		return s;
	}

	/** The same, for the direction (x, y, z) (not necessarily unit) */
	public static double[] getCartesianSystemSupportParameters(double x, double y, double z)
	{
		double l = Math.sqrt(x * x + y * y + z * z);
		return getCartesianSystemSupportParameters(Math.acos(Math.max(-1, Math.min(1, z / l))), Math.atan2(y, x));
	}

	@Override
	public double[] calculateSupportParameters(double[] parameters)
	{
		return getCartesianSystemSupportParameters(parameters[0], parameters[1]);
	}

	/** Distance from the point to the axis */
	@Override
	public double distanceToCenter(double x, double y, double z, double[] parameters, double[] s)
	{
		double ax = parameters[2] * s[3] + parameters[3] * s[6], ay = parameters[2] * s[4] + parameters[3] * s[7], az = parameters[2] * s[5] + parameters[3] * s[8];
		double px = x - ax, py = y - ay, pz = z - az;
		double t = px * s[0] + py * s[1] + pz * s[2];
		double dx = px - t * s[0], dy = py - t * s[1], dz = pz - t * s[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Override
	public double distanceSigneeFast(double x, double y, double z, double[] parameters, double[] supportParams, double d)
	{
		return d - parameters[4];
	}

	/** Derivative by central differences */
	@Override
	public double deriveePartielleFast(int i, double x, double y, double z, double[] parameters, double[] supportParams, double d)
	{
		if (i == 4)
			return -1;
		double h = 1e-6;
		double[] p = parameters.clone();
		p[i] += h;
		double dPlus = distanceToCenter(x, y, z, p, calculateSupportParameters(p));
		p[i] -= 2 * h;
		double dMinus = distanceToCenter(x, y, z, p, calculateSupportParameters(p));
		return (dPlus - dMinus) / (2 * h);
	}

	/** Unit axis of the fitted cylinder */
	public Vectors.Vector3d getAxis()
	{
		double[] s = calculateSupportParameters(getParameters());
		return new Vectors.Vector3d(s[0], s[1], s[2]);
	}
}
