package util.gen;

import java.util.List;
import java.util.function.BiPredicate;

import tuples.Points.Point3d;
import tuples.Points.Point3f;

/**
 * Statistics on point sets.
 */
public class RvUtilStatistics
{
	/**
	 * Mean of the points whose flag is not 0 (all when flags is null), written into mean[0..2]
	 */
	public static void getMeanValue(List<?> points, short[] flags, double[] mean)
	{
		mean[0] = mean[1] = mean[2] = 0;
		BiPredicate<Object, double[]> parser = RvUtil.getPointParser(points);
		if (parser == null)
			return;
		double[] P = new double[3];
		int nb = 0;
		for (int i = 0; i < points.size(); i++)
		{
			if ((flags != null && flags[i] == 0) || !parser.test(points.get(i), P))
				continue;
			mean[0] += P[0];
			mean[1] += P[1];
			mean[2] += P[2];
			nb++;
		}
		if (nb > 0)
			for (int k = 0; k < 3; k++)
				mean[k] /= nb;
	}

	public static Point3d getMeanValue(List<Point3f> points)
	{
		double[] mean = new double[3];
		getMeanValue(points, null, mean);
		return new Point3d(mean[0], mean[1], mean[2]);
	}
}
