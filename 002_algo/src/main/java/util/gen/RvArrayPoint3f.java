package util.gen;

import java.util.ArrayList;
import java.util.List;

import tuples.Points.Point3f;

/**
 * A list of 3D points, such as a polygon contour.
 */
public class RvArrayPoint3f
{
	private final List<Point3f> m_points = new ArrayList<>();

	public void add(Point3f p)
	{
		m_points.add(p);
	}

	public void clear()
	{
		m_points.clear();
	}

	public List<Point3f> get()
	{
		return m_points;
	}

	public Point3f get(int i)
	{
		return m_points.get(i);
	}

	public int size()
	{
		return m_points.size();
	}
}
