/*
 * Computes polygon area from a Newell normal and simplifies point lists in two ways. One
 * repeatedly removes vertices within 1e-3 of the line through their neighbours. The other is a
 * Douglas-Peucker recursion that marks kept points in a boolean array. Both measure with
 * distanceToLine.
 */
package algo.primitives;

import java.util.ArrayList;
import java.util.List;

import tuples.Point3;
import tuples.Points;

import util.gen.RvArrayPoint3f;

/**
 * Polygons and polylines: area, simplification.
 */
public class RvAlgoPolygon
{
	/** Area of a planar polygon (0 for fewer than 3 vertices) */
	public static double getArea(List<Points.Point3f> polygon)
	{
		if (polygon == null || polygon.size() < 3)
			return 0;
		// Newell's sums give a vector twice the area long, for a plane in any orientation: the
		// unit square in XY yields nz = 2, so area 1.
		double nx = 0, ny = 0, nz = 0;
		for (int i = 0; i < polygon.size(); i++)
		{
			Points.Point3f a = polygon.get(i), b = polygon.get((i + 1) % polygon.size());
			nx += (a.y - b.y) * (a.z + b.z);
			ny += (a.z - b.z) * (a.x + b.x);
			nz += (a.x - b.x) * (a.y + b.y);
		}
		return Math.sqrt(nx * nx + ny * ny + nz * nz) / 2;
	}

	/**
	 * The polygon without its vertices aligned with their neighbours (within 1 mm)
	 * @param bClosed the last vertex repeats the first
	 */
	public static RvArrayPoint3f getSimplifiedPolygon(RvArrayPoint3f polygon, boolean bClosed)
	{
		List<Points.Point3f> pts = new ArrayList<>(polygon.get());
		// The closing duplicate is dropped so it is not tested as a vertex, and re-added at the
		// end.
		if (bClosed && pts.size() > 1)
			pts.remove(pts.size() - 1);
		boolean bRemoved = true;
		// Passes repeat until one removes nothing, and the size check keeps at least three
		// vertices.
		while (bRemoved && pts.size() > 3)
		{
			bRemoved = false;
			for (int i = 0; i < pts.size() && pts.size() > 3; i++)
			{
				Points.Point3f a = pts.get((i + pts.size() - 1) % pts.size()), b = pts.get(i), c = pts.get((i + 1) % pts.size());
				if (distanceToLine(b, a, c) < 1e-3)
				{
					pts.remove(i);
					bRemoved = true;
					// Steps back so the vertex shifted into index i is tested against its new
					// predecessor.
					i--;
				}
			}
		}
		RvArrayPoint3f ret = new RvArrayPoint3f();
		for (Points.Point3f p : pts)
			ret.add(p);
		if (bClosed && !pts.isEmpty())
			ret.add(new Points.Point3f(pts.get(0)));
		return ret;
	}

	private static double distanceToLine(Point3 p, Point3 a, Point3 b)
	{
		double abx = b.xd() - a.xd(), aby = b.yd() - a.yd(), abz = b.zd() - a.zd();
		double apx = p.xd() - a.xd(), apy = p.yd() - a.yd(), apz = p.zd() - a.zd();
		double cx = aby * apz - abz * apy, cy = abz * apx - abx * apz, cz = abx * apy - aby * apx;
		double l = Math.sqrt(abx * abx + aby * aby + abz * abz);
		// The cross product length divided by |ab| is the distance to the line; a zero-length ab
		// falls back to the distance to a.
		return l == 0 ? Math.sqrt(apx * apx + apy * apy + apz * apz) : Math.sqrt(cx * cx + cy * cy + cz * cz) / l;
	}

	/** Removes, in place, the inner points of line closer than tolerance to the line without them (Douglas-Peucker) */
	public static void simplifyLine3d(List<Points.Point3d> line, float tolerance)
	{
		if (line.size() < 3)
			return;
		boolean[] keep = new boolean[line.size()];
		keep[0] = keep[keep.length - 1] = true;
		simplify(line, 0, line.size() - 1, tolerance, keep);
		// Removing from the end keeps the indices of the remaining flags valid.
		for (int i = keep.length - 1; i >= 0; i--)
			if (!keep[i])
				line.remove(i);
	}

	private static void simplify(List<Points.Point3d> line, int from, int to, double tolerance, boolean[] keep)
	{
		double dMax = -1;
		int iMax = -1;
		for (int i = from + 1; i < to; i++)
		{
			double d = distanceToLine(line.get(i), line.get(from), line.get(to));
			if (d > dMax)
			{
				dMax = d;
				iMax = i;
			}
		}
		// iMax stays -1 when from and to are adjacent, which ends the recursion.
		if (iMax >= 0 && dMax > tolerance)
		{
			keep[iMax] = true;
			simplify(line, from, iMax, tolerance, keep);
			simplify(line, iMax, to, tolerance, keep);
		}
	}
}
