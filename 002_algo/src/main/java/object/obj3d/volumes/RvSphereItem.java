/*
 * Models a sphere by centre and radius, from which containment, signed distance and bounding box
 * are computed, and samples its surface into point records. Setters mark the shape obsolete and
 * fire a data-modified event only when asked.
 */
package object.obj3d.volumes;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;
import app.project.RvProjectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tuples.Point3;
import tuples.Points;

import util.gen.RvBoundingBox;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * A sphere: centre and radius.
 */
public class RvSphereItem extends RvDEItem
{
	protected Points.Point3d m_center = new Points.Point3d();
	protected double m_radius;

	public RvSphereItem(RvAppState appState, RvProject project)
	{
		super(appState, project);
	}

	/** Centre given in the data coordinates of project */
	public void setCenter(Point3 center, RvProject project, boolean bFireEvents)
	{
		// The centre is converted from the caller's project coordinates into this item's project.
		m_center = RvProjectManager.getPoint(new Points.Point3d(center.xd(), center.yd(), center.zd()), project, m_project);
		makeShapeObsolete();
		if (bFireEvents)
			fireEventSpecificDataModified(false);
	}

	public Points.Point3d getCenter()
	{
		// A new point is returned so callers cannot move the centre through it.
		return new Points.Point3d(m_center);
	}

	public void setRadius(double radius, boolean bFireEvents)
	{
		setRadius_DUM(radius, bFireEvents);
	}

	public void setRadius_DUM(double radius, boolean bFireEvents)
	{
		m_radius = radius;
		makeShapeObsolete();
		if (bFireEvents)
			fireEventSpecificDataModified(false);
	}

	public double getRadius()
	{
		return m_radius;
	}

	@Override
	public RvBoundingBox getBoundingBox()
	{
		RvBoundingBox bb = new RvBoundingBox();
		bb.add(m_center);
		bb.enhance(m_radius);
		return bb;
	}

	@Override
	public boolean contains_raw(double x, double y, double z)
	{
		double dx = x - m_center.x, dy = y - m_center.y, dz = z - m_center.z;
		// Squared lengths avoid a square root; points on the surface count as inside.
		return dx * dx + dy * dy + dz * dz <= m_radius * m_radius;
	}

	@Override
	public double distanceToSigned_raw(Points.Point3d p)
	{
		// Negative inside, zero on the surface: radius 2 and a point 3 away gives 1.
		return p.distance(m_center) - m_radius;
	}

	@Override
	public List<IRvSpatialIndexingRecord> simulateToPointCloud(double voxelSize, double coordPrecision, Random randGen)
	{
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		// Rings are spaced about one voxel along the half meridian πr, at least 2: radius 1, voxel
		// 0.1 gives 32, so i runs over 33 latitudes including both poles.
		int nbRings = Math.max(2, (int) Math.ceil(Math.PI * m_radius / voxelSize));
		for (int i = 0; i <= nbRings; i++)
		{
			double theta = Math.PI * i / nbRings;
			double r = m_radius * Math.sin(theta);
			// At least 1 keeps a single point at each pole, where r is 0.
			int nb = Math.max(1, (int) Math.ceil(2 * Math.PI * r / voxelSize));
			for (int k = 0; k < nb; k++)
			{
				double phi = 2 * Math.PI * k / nb;
				// Theta is measured from the y axis, so each ring lies parallel to the x-z plane.
				ret.add(VolumeSampling.record(new Points.Point3d(m_center.x + r * Math.cos(phi), m_center.y + m_radius * Math.cos(theta), m_center.z + r * Math.sin(phi)),
						coordPrecision, randGen));
			}
		}
		return ret;
	}
}
