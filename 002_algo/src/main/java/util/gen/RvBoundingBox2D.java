package util.gen;

import java.util.List;
import java.util.function.BiPredicate;

import tuples.Point2;
import tuples.Points.Point2d;

import util.geom.RvCartesianSystem;

/**
 * Axis-aligned 2D bounding box; empty (not valid) until a point is added.
 */
public class RvBoundingBox2D
{
	private final Point2d m_min = new Point2d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	private final Point2d m_max = new Point2d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

	public static boolean isValid(RvBoundingBox2D bb)
	{
		return bb != null && bb.isValid();
	}

	public boolean isValid()
	{
		return m_min.x <= m_max.x && m_min.y <= m_max.y;
	}

	public void add(double x, double y)
	{
		m_min.set(Math.min(m_min.x, x), Math.min(m_min.y, y));
		m_max.set(Math.max(m_max.x, x), Math.max(m_max.y, y));
	}

	public void add(Point2 p)
	{
		add(p.xd(), p.yd());
	}

	/** Adds 2D points, or the (x, y) of 3D points and records */
	public void add(List<?> points)
	{
		add(points, null);
	}

	/**
	 * @param cartesian when not null, 3D points are added by their local (x, y) in this frame
	 */
	public void add(List<?> points, RvCartesianSystem cartesian)
	{
		BiPredicate<Object, double[]> parser = RvUtil.getPointParser(points);
		if (parser == null)
			return;
		double[] P = new double[3];
		for (Object o : points)
		{
			if (!parser.test(o, P))
				continue;
			if (cartesian != null)
				add(cartesian.getLocalX(P[0], P[1], P[2]), cartesian.getLocalY(P[0], P[1], P[2]));
			else
				add(P[0], P[1]);
		}
	}

	public void inflate(double margin)
	{
		if (!isValid())
			return;
		m_min.set(m_min.x - margin, m_min.y - margin);
		m_max.set(m_max.x + margin, m_max.y + margin);
	}

	public Point2d min()
	{
		return m_min;
	}

	public Point2d max()
	{
		return m_max;
	}

	public double lengthX()
	{
		return m_max.x - m_min.x;
	}

	public double lengthY()
	{
		return m_max.y - m_min.y;
	}
}
