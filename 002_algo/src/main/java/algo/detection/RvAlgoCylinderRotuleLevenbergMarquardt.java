package algo.detection;

import tuples.Vectors;

/**
 * Cylinder of fixed radius whose axis passes through the origin (a ball joint), fitted to
 * points. Parameters: the angles theta and phi of the axis.
 */
public class RvAlgoCylinderRotuleLevenbergMarquardt extends RvMeanSquareFitParameters
{
	public static final int classId = 100003;
	public static final int searchDim = 2;

	private final double m_radius;

	public RvAlgoCylinderRotuleLevenbergMarquardt(double radius)
	{
		initialize(searchDim);
		m_radius = radius;
	}

	@Override
	public int classId()
	{
		return classId;
	}

	@Override
	public int nbPointsMinRequired()
	{
		return 4;
	}

	@Override
	public double[] calculateSupportParameters(double[] parameters)
	{
		return RvAlgoCylinderLevenbergMarquardt.getCartesianSystemSupportParameters(parameters[0], parameters[1]);
	}

	/** Distance from the point to the axis */
	@Override
	public double distanceToCenter(double x, double y, double z, double[] parameters, double[] s)
	{
		double t = x * s[0] + y * s[1] + z * s[2];
		return Math.sqrt(Math.max(0, x * x + y * y + z * z - t * t));
	}

	@Override
	public double distanceSigneeFast(double x, double y, double z, double[] parameters, double[] supportParams, double d)
	{
		return d - m_radius;
	}

	/** dD/dtheta = -(P.u)(P.v) / D, dD/dphi = -(P.u)(P.w) sin(theta) / D */
	@Override
	public double deriveePartielleFast(int i, double x, double y, double z, double[] parameters, double[] s, double d)
	{
		if (d == 0)
			return 0;
		double pu = x * s[0] + y * s[1] + z * s[2];
		if (i == 0)
			return -pu * (x * s[3] + y * s[4] + z * s[5]) / d;
		return -pu * (x * s[6] + y * s[7] + z * s[8]) * s[13] / d;
	}

	/** Unit axis of the parameters (theta, phi) */
	public static Vectors.Vector3d getAxis(double[] parameters)
	{
		double[] s = RvAlgoCylinderLevenbergMarquardt.getCartesianSystemSupportParameters(parameters[0], parameters[1]);
		return new Vectors.Vector3d(s[0], s[1], s[2]);
	}
}
