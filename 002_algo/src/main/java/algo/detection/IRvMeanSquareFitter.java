package algo.detection;

import java.util.ArrayList;
import java.util.List;

import util.gen.RvHistogram;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * A shape fitted to points by least squares (Levenberg-Marquardt). A model gives, for its
 * parameters, the signed distance of a point to the shape and its partial derivatives; the
 * score of a fit is the mean of the squared distances.
 */
public interface IRvMeanSquareFitter
{
	double[] getParameters();

	void setParameters(double[] val);

	double getScore();

	void setScore(double val);

	double getSumMeanSquare();

	void setSumMeanSquare(double val);

	void setResidualStandardDeviation(double val);

	void setUncertainties(double[] val);

	int getNbPoints();

	void setNbPoints(int val);

	int getNbOutliers();

	void setNbOutliers(int val);

	RvHistogram getDistanceHistogram();

	void setDistanceHistogram(RvHistogram histo);

	void setHessian(double[][] val);

	/** Fewest points a fit needs */
	int nbPointsMinRequired();

	/** Values derived from the parameters that the distance and derivatives reuse */
	double[] calculateSupportParameters(double[] parameters);

	/** Intermediate distance of the point that distanceSigneeFast and the derivatives start from */
	double distanceToCenter(double x, double y, double z, double[] parameters, double[] supportParams);

	/** Signed distance of the point to the shape, d being distanceToCenter */
	double distanceSigneeFast(double x, double y, double z, double[] parameters, double[] supportParams, double d);

	/** Derivative of the signed distance along parameter i */
	double deriveePartielleFast(int i, double x, double y, double z, double[] parameters, double[] supportParams, double d);

	/** Adds the signed distance of rec to scores and its contribution to the normal matrix hessian */
	default void addToFitResults(IRvSpatialIndexingRecord rec, double[] parameters, double[] supportParams, List<Double> scores, double[][] hessian)
	{
		double x = rec.getXD(), y = rec.getYD(), z = rec.getZD();
		double d = distanceToCenter(x, y, z, parameters, supportParams);
		double r = distanceSigneeFast(x, y, z, parameters, supportParams, d);
		int m = parameters.length;
		double[] J = new double[m];
		for (int i = 0; i < m; i++)
			J[i] = deriveePartielleFast(i, x, y, z, parameters, supportParams, d);
		synchronized (hessian)
		{
			scores.add(r);
			for (int i = 0; i < m; i++)
				for (int j = 0; j < m; j++)
					hessian[i][j] += J[i] * J[j];
		}
	}

	/**
	 * Stores the statistics of a fit from the signed distances of its points and its normal
	 * matrix: score (mean square), standard deviation, outliers (beyond 3 deviations),
	 * uncertainties of the parameters, and the histogram of the distances (built when null)
	 */
	default void calculateMeanSquareFitResults(List<Double> scores, RvHistogram histogram, double[][] hessian)
	{
		int n = scores.size();
		setNbPoints(n);
		if (n == 0)
		{
			setScore(Double.POSITIVE_INFINITY);
			return;
		}
		double sum = 0, sum2 = 0, max = 0;
		for (double r : scores)
		{
			sum += r;
			sum2 += r * r;
			max = Math.max(max, Math.abs(r));
		}
		double mean = sum / n;
		double sigma = n > 1 ? Math.sqrt(Math.max(0, (sum2 - n * mean * mean) / (n - 1))) : 0;
		int outliers = 0;
		for (double r : scores)
			if (Math.abs(r - mean) > 3 * sigma)
				outliers++;
		setSumMeanSquare(sum2);
		setScore(sum2 / n);
		setResidualStandardDeviation(sigma);
		setNbOutliers(outliers);
		setHessian(hessian);
		double[][] inv = invert(hessian);
		if (inv != null)
		{
			double[] unc = new double[hessian.length];
			for (int i = 0; i < unc.length; i++)
				unc[i] = Math.sqrt(Math.abs(inv[i][i]) * sigma * sigma);
			setUncertainties(unc);
		}
		if (histogram == null)
		{
			int size = 20;
			histogram = new RvHistogram(size, max > 0 ? max / size * 1.0001 : 1, 0);
			for (double r : scores)
				histogram.addRecord(Math.abs(r));
		}
		setDistanceHistogram(histogram);
	}

	/**
	 * Fits the parameters (set beforehand as the starting point) to the points whose flag is not 0
	 * (all when flags is null), then stores the statistics of the fit. pointsScores, when not
	 * null, receives the distance of every point to the fitted shape. Too few points leave the
	 * parameters and give an infinite score.
	 */
	default void methodeLevenbergMarquardt(List<? extends IRvSpatialIndexingRecord> points, short[] flags, double[] pointsScores)
	{
		double[] p = getParameters().clone();
		int m = p.length;
		List<IRvSpatialIndexingRecord> active = new ArrayList<>();
		for (int i = 0; i < points.size(); i++)
			if (flags == null || flags[i] != 0)
				active.add(points.get(i));
		if (active.size() < Math.max(m, nbPointsMinRequired()))
		{
			setNbPoints(active.size());
			setScore(Double.POSITIVE_INFINITY);
			return;
		}
		double lambda = 1e-3;
		double cost = cost(active, p);
		for (int iter = 0; iter < 200 && cost > 0; iter++)
		{
			double[][] H = new double[m][m];
			double[] g = new double[m];
			double[] support = calculateSupportParameters(p);
			for (IRvSpatialIndexingRecord rec : active)
			{
				double x = rec.getXD(), y = rec.getYD(), z = rec.getZD();
				double d = distanceToCenter(x, y, z, p, support);
				double r = distanceSigneeFast(x, y, z, p, support, d);
				double[] J = new double[m];
				for (int i = 0; i < m; i++)
					J[i] = deriveePartielleFast(i, x, y, z, p, support, d);
				for (int i = 0; i < m; i++)
				{
					g[i] += J[i] * r;
					for (int j = 0; j < m; j++)
						H[i][j] += J[i] * J[j];
				}
			}
			boolean bImproved = false;
			for (int k = 0; k < 12 && !bImproved; k++)
			{
				double[][] A = new double[m][m + 1];
				for (int i = 0; i < m; i++)
				{
					for (int j = 0; j < m; j++)
						A[i][j] = H[i][j] + (i == j ? lambda * (H[i][i] + 1e-12) : 0);
					A[i][m] = -g[i];
				}
				double[] delta = solve(A);
				if (delta == null)
				{
					lambda *= 10;
					continue;
				}
				double[] pNew = p.clone();
				for (int i = 0; i < m; i++)
					pNew[i] += delta[i];
				double costNew = cost(active, pNew);
				if (costNew < cost)
				{
					bImproved = costNew < cost * (1 - 1e-12);
					p = pNew;
					cost = costNew;
					lambda = Math.max(lambda / 10, 1e-12);
					if (!bImproved)
						break;
				}
				else
					lambda *= 10;
			}
			if (!bImproved)
				break;
		}
		setParameters(p);
		double[] support = calculateSupportParameters(p);
		List<Double> scores = new ArrayList<>();
		double[][] hessian = new double[m][m];
		for (IRvSpatialIndexingRecord rec : active)
			addToFitResults(rec, p, support, scores, hessian);
		if (pointsScores != null)
			for (int i = 0; i < points.size() && i < pointsScores.length; i++)
			{
				IRvSpatialIndexingRecord rec = points.get(i);
				double d = distanceToCenter(rec.getXD(), rec.getYD(), rec.getZD(), p, support);
				pointsScores[i] = Math.abs(distanceSigneeFast(rec.getXD(), rec.getYD(), rec.getZD(), p, support, d));
			}
		calculateMeanSquareFitResults(scores, null, hessian);
	}

	private double cost(List<IRvSpatialIndexingRecord> points, double[] p)
	{
		double[] support = calculateSupportParameters(p);
		double sum = 0;
		for (IRvSpatialIndexingRecord rec : points)
		{
			double x = rec.getXD(), y = rec.getYD(), z = rec.getZD();
			double r = distanceSigneeFast(x, y, z, p, support, distanceToCenter(x, y, z, p, support));
			sum += r * r;
		}
		return Double.isNaN(sum) ? Double.POSITIVE_INFINITY : sum;
	}

	/** Solution of the augmented system A (m rows, m + 1 columns), null when singular */
	private static double[] solve(double[][] A)
	{
		int m = A.length;
		for (int c = 0; c < m; c++)
		{
			int piv = c;
			for (int r = c + 1; r < m; r++)
				if (Math.abs(A[r][c]) > Math.abs(A[piv][c]))
					piv = r;
			if (Math.abs(A[piv][c]) < 1e-300)
				return null;
			double[] t = A[c];
			A[c] = A[piv];
			A[piv] = t;
			for (int r = 0; r < m; r++)
			{
				if (r == c)
					continue;
				double f = A[r][c] / A[c][c];
				for (int k = c; k <= m; k++)
					A[r][k] -= f * A[c][k];
			}
		}
		double[] x = new double[m];
		for (int i = 0; i < m; i++)
			x[i] = A[i][m] / A[i][i];
		return x;
	}

	private static double[][] invert(double[][] H)
	{
		int m = H.length;
		double[][] inv = new double[m][];
		for (int c = 0; c < m; c++)
		{
			double[][] A = new double[m][m + 1];
			for (int i = 0; i < m; i++)
			{
				System.arraycopy(H[i], 0, A[i], 0, m);
				A[i][m] = i == c ? 1 : 0;
			}
			double[] col = solve(A);
			if (col == null)
				return null;
			inv[c] = col;
		}
		return inv;
	}
}
