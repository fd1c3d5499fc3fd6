package algo.primitives;

import algo.detection.RvCircleSearchElement;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import tuples.Points.Point3d;
import tuples.Vectors.Vector3d;

import util.geom.RvCartesianSystem;

/**
 * Analyses of polylines.
 */
public class RvAlgoCurve
{
	/**
	 * Finds the circular portions of a polyline: the circle through each three consecutive
	 * vertices that are not aligned within tolerance (circleInfos), then each run of such circles
	 * whose centers and radii agree within tolerance merged into one (circleInfoFusions), with
	 * the indices of the vertices it passes through.
	 */
	public static class RvCurveAnalyzer
	{
		public final List<RvCircleSearchElement> circleInfos = new ArrayList<>();
		public final List<RvCircleSearchElement> circleInfoFusions = new ArrayList<>();

		public RvCurveAnalyzer(List<Point3d> curve, double tolerance)
		{
			for (int i = 1; i + 1 < curve.size(); i++)
			{
				RvCircleSearchElement circle = circleThrough(curve.get(i - 1), curve.get(i), curve.get(i + 1), i - 1, tolerance);
				if (circle != null)
					circleInfos.add(circle);
			}
			List<RvCircleSearchElement> run = new ArrayList<>();
			for (RvCircleSearchElement circle : circleInfos)
			{
				RvCircleSearchElement last = run.isEmpty() ? null : run.get(run.size() - 1);
				if (last != null && !(circle.pointsIndices.get(0) == last.pointsIndices.get(0) + 1
						&& circle.getCenter().distance(last.getCenter()) <= tolerance && Math.abs(circle.r - last.r) <= tolerance))
				{
					circleInfoFusions.add(merge(run));
					run.clear();
				}
				run.add(circle);
			}
			if (!run.isEmpty())
				circleInfoFusions.add(merge(run));
		}

		/** The circle through a, b, c (vertices first, first + 1, first + 2), null when b lies within tolerance of the chord ac */
		private static RvCircleSearchElement circleThrough(Point3d a, Point3d b, Point3d c, int first, double tolerance)
		{
			Vector3d u = new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
			Vector3d v = new Vector3d(c.x - a.x, c.y - a.y, c.z - a.z);
			Vector3d w = new Vector3d();
			w.cross(u, v);
			if (v.length() == 0 || w.length() / v.length() <= tolerance)
				return null;
			Vector3d vw = new Vector3d(), wu = new Vector3d();
			vw.cross(v, w);
			wu.cross(w, u);
			double k = 2 * w.lengthSquared();
			Point3d center = new Point3d(a.x + (u.lengthSquared() * vw.x + v.lengthSquared() * wu.x) / k,
					a.y + (u.lengthSquared() * vw.y + v.lengthSquared() * wu.y) / k, a.z + (u.lengthSquared() * vw.z + v.lengthSquared() * wu.z) / k);
			return element(center, w, center.distance(a), List.of(first, first + 1, first + 2));
		}

		private static RvCircleSearchElement element(Point3d center, Vector3d normal, double r, List<Integer> indices)
		{
			RvCartesianSystem cart = new RvCartesianSystem();
			cart.setOrigin(center);
			cart.setVerticalAxis(normal, true);
			return new RvCircleSearchElement(cart, 0, 0, r, indices, null);
		}

		/** One circle of the mean center and radius of circles, through all their vertices */
		private static RvCircleSearchElement merge(List<RvCircleSearchElement> circles)
		{
			Point3d center = new Point3d();
			double r = 0;
			TreeSet<Integer> indices = new TreeSet<>();
			for (RvCircleSearchElement circle : circles)
			{
				center.add(circle.getCenter());
				r += circle.r;
				indices.addAll(circle.pointsIndices);
			}
			center.scale(1.0 / circles.size());
			return element(center, circles.get(0).getCartesian().axisZ_double(), r / circles.size(), new ArrayList<>(indices));
		}
	}
}
