package algo.gen;

import java.util.ArrayList;
import java.util.List;

import tuples.Points.Point2d;

/**
 * Convex hulls of points.
 */
public class RvAlgoConvexHull
{
	/**
	 * Convex hull by the gift wrapping (Jarvis) march, counter-clockwise from the lowest leftmost
	 * point; collinear points on the hull are skipped
	 * @return indices of the hull points in points, empty for an empty list
	 */
	public static List<Integer> getConvexHullJarvisOptim_Point2d(List<Point2d> points)
	{
		List<Integer> hull = new ArrayList<>();
		int n = points.size();
		if (n == 0)
			return hull;
		int start = 0;
		for (int i = 1; i < n; i++)
		{
			Point2d p = points.get(i), s = points.get(start);
			if (p.x < s.x || (p.x == s.x && p.y < s.y))
				start = i;
		}
		int current = start;
		do
		{
			hull.add(current);
			int next = (current + 1) % n;
			for (int i = 0; i < n; i++)
			{
				Point2d c = points.get(current), q = points.get(next), r = points.get(i);
				double cross = (q.x - c.x) * (r.y - c.y) - (q.y - c.y) * (r.x - c.x);
				if (cross < 0 || (cross == 0 && c.distanceSquared(r) > c.distanceSquared(q)))
					next = i;
			}
			current = next;
		}
		while (current != start && hull.size() <= n);
		return hull;
	}
}
