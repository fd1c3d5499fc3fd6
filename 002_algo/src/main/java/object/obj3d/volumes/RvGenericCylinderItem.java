package object.obj3d.volumes;

import algo.detection.RvAlgoCylinderLevenbergMarquardt;
import algo.detection.RvMeanSquareFitParameters;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;

import demolition.ClippingContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tuples.Matrices;
import tuples.Points;
import tuples.Vectors;

import util.gen.RvBoundingBox;
import util.geom.RvCartesianSystem;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;

import volman.RegionContainer;

/**
 * A cylinder between the centres of its two ends, with its radius. Its local frame has its
 * origin at the middle of the axis and its Y axis along it.
 */
public class RvGenericCylinderItem extends RvDEItem
{
	protected Points.Point3d m_c0 = new Points.Point3d();
	protected Points.Point3d m_c1 = new Points.Point3d(0, 1, 0);
	protected double m_radius;
	protected Matrices.Mat4f m_matInverse;

	public RvGenericCylinderItem(RvAppState appState, RvProject project)
	{
		super(appState, project);
	}

	public void set_DUM(Points.Point3d c0, Points.Point3d c1, double radius)
	{
		m_c0 = new Points.Point3d(c0);
		m_c1 = new Points.Point3d(c1);
		m_radius = radius;
		m_matInverse = null;
		makeShapeObsolete();
	}

	/** Moves the centre of end (0 or 1) to c */
	public void setEndpoint(int end, Points.Point3d c)
	{
		set_DUM(end == 0 ? c : m_c0, end == 1 ? c : m_c1, m_radius);
	}

	/** Frame with origin at the middle of the axis and Y along it */
	public RvCartesianSystem getCartesian()
	{
		RvCartesianSystem cart = new RvCartesianSystem();
		Vectors.Vector3d y = getAxis_double(false);
		Vectors.Vector3d[] xz = RvCartesianSystem.getGenericPlaneAxis(y, false);
		Vectors.Vector3d x = xz[0];
		cart.setAxis(x, y, true, true);
		cart.setOrigin(new Points.Point3d((m_c0.x + m_c1.x) / 2, (m_c0.y + m_c1.y) / 2, (m_c0.z + m_c1.z) / 2));
		return cart;
	}

	/** From the data coordinates to the local frame (kept until the cylinder changes) */
	public Matrices.Mat4f getTransformationMatrixInverseByRef()
	{
		if (m_matInverse == null)
		{
			Matrices.Mat4d m = getCartesian().getTransformInnerToParent();
			m.invert();
			m_matInverse = new Matrices.Mat4f();
			m_matInverse.set(m);
		}
		return m_matInverse;
	}

	/** Unit axis from the centre of end 0 to the centre of end 1 */
	public Vectors.Vector3d getAxis_double(boolean bInCommonSystem)
	{
		Vectors.Vector3d v = new Vectors.Vector3d(m_c1.x - m_c0.x, m_c1.y - m_c0.y, m_c1.z - m_c0.z);
		v.normalize();
		return v;
	}

	public Points.Point3d getCenter_double(int end, boolean bInCommonSystem)
	{
		return new Points.Point3d(end == 0 ? m_c0 : m_c1);
	}

	public double getDiameter(boolean bInCommonSystem)
	{
		return 2 * m_radius;
	}

	public double getHeight(boolean bInCommonSystem)
	{
		return m_c0.distance(m_c1);
	}

	/** Copy of this cylinder with its radius increased by extraRadius */
	public RvGenericCylinderItem createEnhanced(double extraRadius)
	{
		RvGenericCylinderItem ret = new RvGenericCylinderItem(m_appState, m_project);
		ret.set_DUM(m_c0, m_c1, m_radius + extraRadius);
		ret.doneCreating_DUM();
		return ret;
	}

	@Override
	public RvBoundingBox getBoundingBox()
	{
		RvBoundingBox bb = new RvBoundingBox();
		bb.add(m_c0);
		bb.add(m_c1);
		bb.enhance(m_radius);
		return bb;
	}

	/** Distance of p to the axis line, and position of its projection along it from end 0 */
	private double[] axial(double x, double y, double z)
	{
		Vectors.Vector3d u = getAxis_double(false);
		double px = x - m_c0.x, py = y - m_c0.y, pz = z - m_c0.z;
		double t = px * u.x + py * u.y + pz * u.z;
		double dx = px - t * u.x, dy = py - t * u.y, dz = pz - t * u.z;
		return new double[] {Math.sqrt(dx * dx + dy * dy + dz * dz), t};
	}

	@Override
	public boolean contains_raw(double x, double y, double z)
	{
		double[] a = axial(x, y, z);
		return a[0] <= m_radius && a[1] >= 0 && a[1] <= getHeight(false);
	}

	@Override
	public double distanceToSigned_raw(Points.Point3d p)
	{
		double[] a = axial(p.x, p.y, p.z);
		double dRadial = a[0] - m_radius;
		double dAxial = Math.max(-a[1], a[1] - getHeight(false));
		if (dRadial > 0 && dAxial > 0)
			return Math.sqrt(dRadial * dRadial + dAxial * dAxial);
		return Math.max(dRadial, dAxial);
	}

	/**
	 * Fit statistics of this cylinder against the points of the clouds inside it enlarged by half
	 * its radius
	 */
	@Override
	public RvMeanSquareFitParameters computeFitResults(List<RvSpatialIndexingHelper> sihs, List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask,
			int mask)
	{
		RvGenericCylinderItem around = new RvGenericCylinderItem(m_appState, m_project);
		around.set_DUM(m_c0, m_c1, 1.5 * m_radius);
		List<RegionContainer> inside = new ArrayList<>();
		inside.add(new ClippingContainer(around));
		RvMeanSquareFitParameters fit = new RvAlgoCylinderLevenbergMarquardt(m_c0, getAxis_double(false), m_radius);
		fit.compute(sihs, inside, outsideTheseVolumes, bFilteredWithMask, mask, m_radius / 10);
		return fit;
	}

	@Override
	public List<IRvSpatialIndexingRecord> simulateToPointCloud(double voxelSize, double coordPrecision, Random randGen)
	{
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		RvCartesianSystem cart = getCartesian();
		double h = getHeight(false);
		int nb = Math.max(3, (int) Math.ceil(2 * Math.PI * m_radius / voxelSize));
		for (double t = -h / 2; t <= h / 2; t += voxelSize)
			for (int k = 0; k < nb; k++)
			{
				double a = 2 * Math.PI * k / nb;
				ret.add(VolumeSampling.record(cart.localToGlobal(m_radius * Math.cos(a), t, m_radius * Math.sin(a)), coordPrecision, randGen));
			}
		return ret;
	}
}
