package algo.detection;

import java.util.List;

import util.indexation.IRvSpatialIndexingRecord;

/**
 * Circle fitted to points of a plane (their x and y). Parameters: centre (cx, cy) and radius.
 */
public class RvAlgoCircleLevenbergMarquardt extends RvMeanSquareFitParameters
{
	public static final int classId = 100001;
	public static final int searchDim = 3;

	public RvAlgoCircleLevenbergMarquardt()
	{
		initialize(searchDim);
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
		return parameters;
	}

	/** Distance from the point to the centre */
	@Override
	public double distanceToCenter(double x, double y, double z, double[] parameters, double[] supportParams)
	{
		return Math.hypot(x - parameters[0], y - parameters[1]);
	}

	@Override
	public double distanceSigneeFast(double x, double y, double z, double[] parameters, double[] supportParams, double d)
	{
		return d - parameters[2];
	}

	@Override
	public double deriveePartielleFast(int i, double x, double y, double z, double[] parameters, double[] supportParams, double d)
	{
		if (d == 0)
			return i == 2 ? -1 : 0;
		switch (i)
		{
		case 0: return (parameters[0] - x) / d;
		case 1: return (parameters[1] - y) / d;
		default: return -1;
		}
	}

	/**
	 * Circle fitted to the points, starting from their algebraic circle (least squares on
	 * x^2 + y^2 + D x + E y + F = 0), whose radius is kept below radiusMax
	 * @return null when the points allow no circle
	 */
	public static IRvMeanSquareFitter doLevenbergMarquardt(List<IRvSpatialIndexingRecord> points, double radiusMax)
	{
		if (points == null || points.size() < 3)
			return null;
		double[][] A = new double[3][3];
		double[] b = new double[3];
		for (IRvSpatialIndexingRecord rec : points)
		{
			double x = rec.getXD(), y = rec.getYD();
			double[] row = {x, y, 1};
			double rhs = -(x * x + y * y);
			for (int i = 0; i < 3; i++)
			{
				b[i] += row[i] * rhs;
				for (int j = 0; j < 3; j++)
					A[i][j] += row[i] * row[j];
			}
		}
		double det = A[0][0] * (A[1][1] * A[2][2] - A[1][2] * A[2][1]) - A[0][1] * (A[1][0] * A[2][2] - A[1][2] * A[2][0]) + A[0][2] * (A[1][0] * A[2][1] - A[1][1] * A[2][0]);
		if (Math.abs(det) < 1e-300)
			return null;
		double[] sol = new double[3];
		for (int k = 0; k < 3; k++)
		{
			double[][] M = {A[0].clone(), A[1].clone(), A[2].clone()};
			for (int i = 0; i < 3; i++)
				M[i][k] = b[i];
			sol[k] = (M[0][0] * (M[1][1] * M[2][2] - M[1][2] * M[2][1]) - M[0][1] * (M[1][0] * M[2][2] - M[1][2] * M[2][0]) + M[0][2] * (M[1][0] * M[2][1] - M[1][1] * M[2][0])) / det;
		}
		double cx = -sol[0] / 2, cy = -sol[1] / 2;
		double r2 = cx * cx + cy * cy - sol[2];
		if (!(r2 > 0))
			return null;
		RvAlgoCircleLevenbergMarquardt fit = new RvAlgoCircleLevenbergMarquardt();
		fit.setParameters(new double[] {cx, cy, Math.min(Math.sqrt(r2), radiusMax)});
		fit.methodeLevenbergMarquardt(points, null, null);
		return fit;
	}
}
