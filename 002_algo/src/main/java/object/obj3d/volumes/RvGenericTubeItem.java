/*
 * Describes a tube as a polyline of vertices and a radius, with flags for elbows and for a rail
 * section. Containment and signed distance use the distance to the nearest segment, so the tube
 * behaves as a chain of capsules with rounded ends. The bounding box is the box of the vertices
 * grown by the radius. simplify thins the polyline by Douglas-Peucker, and simulateToPointCloud
 * samples rings of points along each segment.
 */
package object.obj3d.volumes;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tuples.Point3;
import tuples.Points;
import tuples.Vectors;

import util.gen.RvBoundingBox;
import util.geom.RvCartesianSystem;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * A tube along a polyline, of a radius, or of a given section (a rail).
 */
public class RvGenericTubeItem extends RvDEItem
{
	protected List<Points.Point3d> m_vertices = new ArrayList<>();
	protected double m_radius;
	protected boolean m_bWithElbows = true;
	protected boolean m_bIsRail;
	protected List<Points.Point2d> m_shapeSection;

	public RvGenericTubeItem(RvAppState appState, RvProject project)
	{
		super(appState, project);
	}

	public void setGeometry_DUM(List<? extends Point3> vertices)
	{
		m_vertices = new ArrayList<>();
		for (Point3 p : vertices)
			m_vertices.add(new Points.Point3d(p.xd(), p.yd(), p.zd()));
		makeShapeObsolete();
	}

	public void setGeometry_DUM(List<? extends Point3> vertices, double radius)
	{
		setGeometry_DUM(vertices);
		m_radius = radius;
	}

	public void setRadius(double radius, boolean bFireEvents)
	{
		// With bFireEvents false, the shape is only marked obsolete and no event is sent.
		setRadiusTube_DUM(radius);
		if (bFireEvents)
			fireEventSpecificDataModified(false);
	}

	public void setRadiusTube_DUM(double radius)
	{
		m_radius = radius;
		makeShapeObsolete();
	}

	public double getRadiusTube(boolean bInCommonSystem)
	{
		return m_radius;
	}

	public void setWithElbows_DUM(boolean bWithElbows)
	{
		m_bWithElbows = bWithElbows;
	}

	public boolean getWithElbows()
	{
		return m_bWithElbows;
	}

	public void setIsRail_DUM()
	{
		m_bIsRail = true;
	}

	public boolean getIsRail()
	{
		return m_bIsRail;
	}

	/** Section of a rail, in the plane normal to the axis (vertical v) */
	public void setShapeSection_DUM(List<Points.Point2d> section)
	{
		m_shapeSection = new ArrayList<>(section);
	}

	/** The geometry is complete again after a change of its vertices */
	public void acknowledgeStructureModificationDone()
	{
		calculateInnerFields();
		makeShapeObsolete();
	}

	public int nbCalculatedVertices()
	{
		return m_vertices.size();
	}

	public Points.Point3f getCopyCalculatedVertex(int i, boolean bInCommonSystem)
	{
		return new Points.Point3f(m_vertices.get(i));
	}

	public List<Points.Point3f> getCopyCalculatedVertices(boolean bInCommonSystem)
	{
		List<Points.Point3f> ret = new ArrayList<>();
		for (Points.Point3d p : m_vertices)
			ret.add(new Points.Point3f(p));
		return ret;
	}

	public double getTotalLength()
	{
		double l = 0;
		for (int i = 1; i < m_vertices.size(); i++)
			l += m_vertices.get(i - 1).distance(m_vertices.get(i));
		return l;
	}

	/**
	 * Frame at an end of the tube (0: first vertex, 1: last vertex) with its Z axis along the
	 * tube, from the first vertex towards the last
	 */
	public RvCartesianSystem getCartesianAbs(int end)
	{
		int n = m_vertices.size();
		// End 0 uses the first segment, with its origin on the first vertex; end 1 uses the last
		// segment, with its origin on the last vertex. Both take Z in the direction of travel, so
		// at end 1 it points out of the tube. At least two vertices are needed.
		Points.Point3d a = end == 0 ? m_vertices.get(0) : m_vertices.get(n - 2);
		Points.Point3d b = end == 0 ? m_vertices.get(1) : m_vertices.get(n - 1);
		Vectors.Vector3d z = new Vectors.Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
		RvCartesianSystem cart = new RvCartesianSystem();
		cart.setVerticalAxis(z, true);
		cart.setOrigin(end == 0 ? a : b);
		return cart;
	}

	/** Copy of this tube with its radius increased by extraRadius */
	public RvGenericTubeItem createEnhanced(double extraRadius)
	{
		RvGenericTubeItem ret = new RvGenericTubeItem(m_appState, m_project);
		ret.setGeometry_DUM(m_vertices, m_radius + extraRadius);
		// The copy keeps the vertices and the elbows flag, but not the rail flag or the section.
		ret.m_bWithElbows = m_bWithElbows;
		ret.doneCreating_DUM();
		return ret;
	}

	/**
	 * Removes the vertices closer than toleranceRatio times the radius to the polyline without
	 * them (Douglas-Peucker)
	 */
	public void simplify(double toleranceRatio, boolean bFireEvents)
	{
		// With two vertices or fewer nothing is removed, yet the event is still sent when asked
		// for.
		if (m_vertices.size() > 2)
		{
			boolean[] keep = new boolean[m_vertices.size()];
			keep[0] = keep[keep.length - 1] = true;
			// The tolerance scales with the radius: ratio 0.5 on radius 0.2 drops the vertices
			// within 0.1 of the simplified line.
			douglasPeucker(0, keep.length - 1, toleranceRatio * m_radius, keep);
			List<Points.Point3d> kept = new ArrayList<>();
			for (int i = 0; i < keep.length; i++)
				if (keep[i])
					kept.add(m_vertices.get(i));
			// The kept vertices are the same point objects that the old list held.
			m_vertices = kept;
			makeShapeObsolete();
		}
		if (bFireEvents)
			fireEventSpecificDataModified(false);
	}

	private void douglasPeucker(int from, int to, double tolerance, boolean[] keep)
	{
		// Finds the inner vertex farthest from the chord from-to, and keeps it and recurses on
		// both halves only when it lies beyond the tolerance, so each dropped vertex is within the
		// tolerance of a chord. With no inner vertex (to = from + 1), iMax stays -1 and the
		// recursion stops.
		double dMax = -1;
		int iMax = -1;
		for (int i = from + 1; i < to; i++)
		{
			double d = distanceToSegment(m_vertices.get(i), m_vertices.get(from), m_vertices.get(to));
			if (d > dMax)
			{
				dMax = d;
				iMax = i;
			}
		}
		if (iMax >= 0 && dMax > tolerance)
		{
			keep[iMax] = true;
			douglasPeucker(from, iMax, tolerance, keep);
			douglasPeucker(iMax, to, tolerance, keep);
		}
	}

	static double distanceToSegment(Points.Point3d p, Points.Point3d a, Points.Point3d b)
	{
		double abx = b.x - a.x, aby = b.y - a.y, abz = b.z - a.z;
		double l2 = abx * abx + aby * aby + abz * abz;
		// t is the projection of p onto the segment, as a fraction of its length, clamped to [0,
		// 1] so that points past an end are measured to that end; a zero-length segment measures
		// to a. Example: a (0,0,0), b (2,0,0) and p (3,1,0) give t = 1.5, clamped to 1, and a
		// distance of √2.
		double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * abx + (p.y - a.y) * aby + (p.z - a.z) * abz) / l2));
		double dx = p.x - a.x - t * abx, dy = p.y - a.y - t * aby, dz = p.z - a.z - t * abz;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** Distance of p to the polyline */
	private double distanceToAxis(Points.Point3d p)
	{
		double d = Double.POSITIVE_INFINITY;
		for (int i = 1; i < m_vertices.size(); i++)
			d = Math.min(d, distanceToSegment(p, m_vertices.get(i - 1), m_vertices.get(i)));
		// A single vertex has no segment, so the distance is to that point; with no vertices the
		// distance stays infinite and nothing is contained.
		if (m_vertices.size() == 1)
			d = p.distance(m_vertices.get(0));
		return d;
	}

	@Override
	public RvBoundingBox getBoundingBox()
	{
		RvBoundingBox bb = new RvBoundingBox();
		for (Points.Point3d p : m_vertices)
			bb.add(p);
		bb.enhance(m_radius);
		return bb;
	}

	@Override
	public boolean contains_raw(double x, double y, double z)
	{
		return distanceToAxis(new Points.Point3d(x, y, z)) <= m_radius;
	}

	@Override
	public double distanceToSigned_raw(Points.Point3d p)
	{
		return distanceToAxis(p) - m_radius;
	}

	@Override
	public List<IRvSpatialIndexingRecord> simulateToPointCloud(double voxelSize, double coordPrecision, Random randGen)
	{
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		// The points per ring are the circumference divided by the voxel size, rounded up, and
		// never fewer than three: radius 1 with voxel 0.5 gives 13.
		int nb = Math.max(3, (int) Math.ceil(2 * Math.PI * m_radius / voxelSize));
		for (int i = 1; i < m_vertices.size(); i++)
		{
			Points.Point3d a = m_vertices.get(i - 1), b = m_vertices.get(i);
			Vectors.Vector3d axis = new Vectors.Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
			double len = axis.length();
			// uv are two axes across the segment, taken before the axis is normalised. t starts at
			// a and stops before b, so each ring at an inner vertex comes from the next segment,
			// and the last vertex gets no ring.
			Vectors.Vector3d[] uv = RvCartesianSystem.getGenericPlaneAxis(axis, true);
			axis.normalize();
			for (double t = 0; t < len; t += voxelSize)
				for (int k = 0; k < nb; k++)
				{
					double c = m_radius * Math.cos(2 * Math.PI * k / nb), s = m_radius * Math.sin(2 * Math.PI * k / nb);
					// Each point is a, plus t along the axis, plus the radius times cos and sin
					// along the two cross axes.
					ret.add(VolumeSampling.record(new Points.Point3d(a.x + t * axis.x + c * uv[0].x + s * uv[1].x, a.y + t * axis.y + c * uv[0].y + s * uv[1].y,
							a.z + t * axis.z + c * uv[0].z + s * uv[1].z), coordPrecision, randGen));
				}
		}
		return ret;
	}
}
