package algo.gen;

import java.util.List;
import java.util.function.BiPredicate;

import tuples.Points;
import tuples.Vectors;

import util.gen.RvUtil;

/**
 * Principal component analysis of point sets.
 */
public class RvAlgo
{
	/**
	 * Principal axes of the points whose flag is not 0 (all when flags is null)
	 * @return null for fewer than 3 such points
	 */
	public static RvEigenStructure calculateEigenStructure(List<?> points, short[] flags)
	{
		BiPredicate<Object, double[]> parser = RvUtil.getPointParser(points);
		if (parser == null)
			return null;
		double[] P = new double[3];
		double[] mean = new double[3];
		int n = 0;
		for (int i = 0; i < points.size(); i++)
			if ((flags == null || flags[i] != 0) && parser.test(points.get(i), P))
			{
				for (int k = 0; k < 3; k++)
					mean[k] += P[k];
				n++;
			}
		if (n < 3)
			return null;
		for (int k = 0; k < 3; k++)
			mean[k] /= n;
		double[][] cov = new double[3][3];
		for (int i = 0; i < points.size(); i++)
			if ((flags == null || flags[i] != 0) && parser.test(points.get(i), P))
				for (int a = 0; a < 3; a++)
					for (int b = 0; b < 3; b++)
						cov[a][b] += (P[a] - mean[a]) * (P[b] - mean[b]) / n;
		double[][] vectors = new double[3][3];
		double[] values = jacobi(cov, vectors);
		RvEigenStructure ret = new RvEigenStructure();
		ret.barycenter = new Points.Point3d(mean[0], mean[1], mean[2]);
		ret.eigenValues = values;
		ret.eigenVectors = new Vectors.Vector3d[3];
		for (int k = 0; k < 3; k++)
		{
			ret.eigenVectors[k] = new Vectors.Vector3d(vectors[0][k], vectors[1][k], vectors[2][k]);
			if (values[k] > values[ret.indHighestValue])
				ret.indHighestValue = k;
			if (values[k] < values[ret.indLowestValue])
				ret.indLowestValue = k;
		}
		return ret;
	}

	/**
	 * Plane fitted to the points whose flag is not 0: normal (the axis of least variance) and
	 * barycenter (its 4th value is the number of points); pointsScores receives the square of
	 * the distance of each point to the plane
	 * @return the mean of those squares (infinite for fewer than 3 points)
	 */
	public static double getNormalBestFit(List<?> points, short[] flags, double[] pointsScores, double[] bestNormal, double[] barycenter)
	{
		RvEigenStructure eigen = calculateEigenStructure(points, flags);
		if (eigen == null)
			return Double.POSITIVE_INFINITY;
		Vectors.Vector3d n = eigen.eigenVectors[eigen.indLowestValue];
		n.normalize();
		bestNormal[0] = n.x;
		bestNormal[1] = n.y;
		bestNormal[2] = n.z;
		barycenter[0] = eigen.barycenter.x;
		barycenter[1] = eigen.barycenter.y;
		barycenter[2] = eigen.barycenter.z;
		BiPredicate<Object, double[]> parser = RvUtil.getPointParser(points);
		double[] P = new double[3];
		double sum = 0;
		int nb = 0;
		for (int i = 0; i < points.size(); i++)
		{
			if (!parser.test(points.get(i), P))
				continue;
			double d = (P[0] - barycenter[0]) * n.x + (P[1] - barycenter[1]) * n.y + (P[2] - barycenter[2]) * n.z;
			if (pointsScores != null)
				pointsScores[i] = d * d;
			if (flags == null || flags[i] != 0)
			{
				sum += d * d;
				nb++;
			}
		}
		if (barycenter.length > 3)
			barycenter[3] = nb;
		return sum / nb;
	}

	/** Eigenvalues of the symmetric matrix a (destroyed); the columns of v receive the eigenvectors */
	private static double[] jacobi(double[][] a, double[][] v)
	{
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				v[i][j] = i == j ? 1 : 0;
		for (int sweep = 0; sweep < 50; sweep++)
		{
			double off = Math.abs(a[0][1]) + Math.abs(a[0][2]) + Math.abs(a[1][2]);
			if (off < 1e-30)
				break;
			for (int p = 0; p < 2; p++)
				for (int q = p + 1; q < 3; q++)
				{
					if (Math.abs(a[p][q]) < 1e-300)
						continue;
					double theta = (a[q][q] - a[p][p]) / (2 * a[p][q]);
					double t = Math.signum(theta) / (Math.abs(theta) + Math.sqrt(theta * theta + 1));
					if (theta == 0)
						t = 1;
					double c = 1 / Math.sqrt(t * t + 1), s = t * c;
					for (int k = 0; k < 3; k++)
					{
						double akp = a[k][p], akq = a[k][q];
						a[k][p] = c * akp - s * akq;
						a[k][q] = s * akp + c * akq;
					}
					for (int k = 0; k < 3; k++)
					{
						double apk = a[p][k], aqk = a[q][k];
						a[p][k] = c * apk - s * aqk;
						a[q][k] = s * apk + c * aqk;
					}
					for (int k = 0; k < 3; k++)
					{
						double vkp = v[k][p], vkq = v[k][q];
						v[k][p] = c * vkp - s * vkq;
						v[k][q] = s * vkp + c * vkq;
					}
				}
		}
		return new double[] {a[0][0], a[1][1], a[2][2]};
	}
}
