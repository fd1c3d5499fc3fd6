/*
 * Keeps an axis-aligned 3D box as min and max corners that start at +infinity and -infinity, so it
 * is invalid until the first add. Each add widens the corners axis by axis. Boxes of points,
 * records, other boxes, transformed corners or local-frame coordinates are all built this way.
 */
package util.gen;

import java.util.List;

import tuples.Matrices;
import tuples.Point3;
import tuples.Points.Point3d;
import tuples.Points.Point3f;

import util.geom.RvCartesianSystem;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * Axis-aligned 3D bounding box; empty (not valid) until a point is added.
 */
public class RvBoundingBox
{
	/**
	 * With these infinities the first add(x, y, z) sets both corners to that point, e.g. add(1, 2,
	 * 3) gives min = max = (1, 2, 3).
	 */
	private final Point3d m_min = new Point3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	private final Point3d m_max = new Point3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

	public RvBoundingBox()
	{
	}

	public RvBoundingBox(RvBoundingBox other)
	{
		m_min.set(other.m_min);
		m_max.set(other.m_max);
	}

	public static boolean isValid(RvBoundingBox bb)
	{
		return bb != null && bb.isValid();
	}

	public boolean isValid()
	{
		return m_min.x <= m_max.x && m_min.y <= m_max.y && m_min.z <= m_max.z;
	}

	public void add(double x, double y, double z)
	{
		m_min.set(Math.min(m_min.x, x), Math.min(m_min.y, y), Math.min(m_min.z, z));
		m_max.set(Math.max(m_max.x, x), Math.max(m_max.y, y), Math.max(m_max.z, z));
	}

	public void add(Point3 p)
	{
		add(p.xd(), p.yd(), p.zd());
	}

	public void add(IRvSpatialIndexingRecord rec)
	{
		add(rec.getXD(), rec.getYD(), rec.getZD());
	}

	public void add(List<IRvSpatialIndexingRecord> records)
	{
		for (IRvSpatialIndexingRecord rec : records)
			add(rec);
	}

	public void add(RvBoundingBox bb)
	{
		// An empty box is skipped because adding its infinite corners would stretch this box to
		// infinity.
		if (isValid(bb))
		{
			add(bb.m_min);
			add(bb.m_max);
		}
	}

	public Point3d min()
	{
		// Returns the live corner, not a copy, so changing it changes the box.
		return m_min;
	}

	public Point3d max()
	{
		return m_max;
	}

	public Point3d center()
	{
		// On an empty box the opposite infinities give NaN.
		return new Point3d((m_min.x + m_max.x) / 2, (m_min.y + m_max.y) / 2, (m_min.z + m_max.z) / 2);
	}

	public double lengthX()
	{
		return m_max.x - m_min.x;
	}

	public double lengthY()
	{
		return m_max.y - m_min.y;
	}

	public double lengthZ()
	{
		return m_max.z - m_min.z;
	}

	/** Half the diagonal */
	public double getBoundingRadius()
	{
		return m_min.distance(m_max) / 2;
	}

	/** Grows the box by margin on each side */
	public void enhance(double margin)
	{
		enhance(margin, margin, margin);
	}

	public void enhance(double dx, double dy, double dz)
	{
		if (!isValid())
			return;
		m_min.set(m_min.x - dx, m_min.y - dy, m_min.z - dz);
		m_max.set(m_max.x + dx, m_max.y + dy, m_max.z + dz);
	}

	public boolean contains(double x, double y, double z)
	{
		return x >= m_min.x && x <= m_max.x && y >= m_min.y && y <= m_max.y && z >= m_min.z && z <= m_max.z;
	}

	public boolean intersects(RvBoundingBox bb)
	{
		return isValid() && isValid(bb) && bb.m_min.x <= m_max.x && bb.m_max.x >= m_min.x && bb.m_min.y <= m_max.y && bb.m_max.y >= m_min.y
				&& bb.m_min.z <= m_max.z && bb.m_max.z >= m_min.z;
	}

	/** Box of the 8 transformed corners */
	public RvBoundingBox getTransformedBoundingBox(Matrices.Mat4d mat)
	{
		RvBoundingBox ret = new RvBoundingBox();
		if (!isValid())
			return ret;
		for (int i = 0; i < 8; i++)
		{
			// Bits 0, 1 and 2 of i choose max over min for x, y and z, so i = 5 (binary 101) gives
			// (max.x, min.y, max.z).
			Point3d c = new Point3d((i & 1) == 0 ? m_min.x : m_max.x, (i & 2) == 0 ? m_min.y : m_max.y, (i & 4) == 0 ? m_min.z : m_max.z);
			// A null matrix just copies the corners.
			if (mat != null)
				mat.transform(c);
			ret.add(c);
		}
		return ret;
	}

	/** Box of the points in the local coordinates of cartesian */
	public static RvBoundingBox getBoundingBox(List<Point3f> points, RvCartesianSystem cartesian)
	{
		RvBoundingBox ret = new RvBoundingBox();
		for (Point3f p : points)
			ret.add(cartesian.getLocalX(p.x, p.y, p.z), cartesian.getLocalY(p.x, p.y, p.z), cartesian.getLocalZ(p.x, p.y, p.z));
		return ret;
	}

	@Override
	public String toString()
	{
		return "[" + m_min + " - " + m_max + "]";
	}
}
