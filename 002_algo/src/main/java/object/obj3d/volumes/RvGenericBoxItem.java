/*
 * Describes a box by a frame and an axis-aligned box in that frame's local coordinates; each query
 * first brings the point into the local frame. The bounding box in data coordinates is the local
 * box transformed by the frame. Containment and signed distance compare local coordinates with the
 * local box, and simulateToPointCloud samples the six faces on a grid of voxel size. The createBox
 * factories set the geometry and finish creation; the full one can also name the box, lock it and
 * add it to the project's active group.
 */
package object.obj3d.volumes;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tuples.Points;

import util.gen.RvBoundingBox;
import util.geom.RvCartesianSystem;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * A box: a frame and the extent of the box along its axes (local coordinates).
 */
public class RvGenericBoxItem extends RvDEItem
{
	protected RvCartesianSystem m_cartesian = new RvCartesianSystem();
	protected RvBoundingBox m_localBox = new RvBoundingBox();
	protected float m_transparency;

	public RvGenericBoxItem(RvAppState appState, RvProject project)
	{
		super(appState, project);
	}

	/** Box aligned with the axes of the data coordinates */
	public void set_DUM(RvBoundingBox bb)
	{
		m_cartesian = new RvCartesianSystem();
		m_localBox = new RvBoundingBox(bb);
		makeShapeObsolete();
	}

	/** Box of frame cartesian spanning [umin, umax] x [vmin, vmax] x [nmin, nmax] in it */
	public void set_DUM(RvCartesianSystem cartesian, double umin, double vmin, double nmin, double umax, double vmax, double nmax)
	{
		m_cartesian = new RvCartesianSystem(cartesian);
		// The box grows to hold both corners given.
		m_localBox = new RvBoundingBox();
		m_localBox.add(umin, vmin, nmin);
		m_localBox.add(umax, vmax, nmax);
		makeShapeObsolete();
	}

	public RvCartesianSystem getCartesian()
	{
		return m_cartesian;
	}

	public RvBoundingBox getLocalBox()
	{
		return m_localBox;
	}

	/** Box aligned with the axes of the data coordinates of project */
	public static RvGenericBoxItem createBox(RvBoundingBox bb, RvProject project)
	{
		RvGenericBoxItem box = new RvGenericBoxItem(RvAppState.getCurrent(), project);
		box.set_DUM(bb);
		box.doneCreating_DUM();
		return box;
	}

	/** Box centred on the origin of cartesian, with the given half lengths */
	public static RvGenericBoxItem createBox(RvCartesianSystem cartesian, RvProject project, double halfU, double halfV, double halfN)
	{
		return createBox(cartesian, project, -halfU, -halfV, -halfN, halfU, halfV, halfN);
	}

	public static RvGenericBoxItem createBox(RvCartesianSystem cartesian, RvProject project, double umin, double vmin, double nmin, double umax,
			double vmax, double nmax)
	{
		// Defaults: empty name, transparency 0, shown in no view, unlocked, and not added to the
		// project.
		return createBox(cartesian, project, umin, vmin, nmin, umax, vmax, nmax, "", 0, false, false, false, false, false);
	}

	/**
	 * @param bIntroduceToDE put the box in the active group of project, drawn in the views chosen
	 */
	public static RvGenericBoxItem createBox(RvCartesianSystem cartesian, RvProject project, double umin, double vmin, double nmin, double umax,
			double vmax, double nmax, String name, float transparency, boolean bShowIn3D, boolean bShowInPov, boolean bShowInTopView,
			boolean bLocked, boolean bIntroduceToDE)
	{
		RvGenericBoxItem box = new RvGenericBoxItem(RvAppState.getCurrent(), project);
		box.set_DUM(cartesian, umin, vmin, nmin, umax, vmax, nmax);
		box.name(name, false);
		box.m_transparency = transparency;
		box.setLocked(bLocked);
		box.doneCreating_DUM();
		// With a null project the box is still built, but it is added to no group.
		if (bIntroduceToDE && project != null)
			box.introduceToDE(project.getDE().getActiveGroup(true), null, bShowIn3D, bShowInPov, bShowInTopView, true);
		return box;
	}

	@Override
	public RvBoundingBox getBoundingBox()
	{
		return m_localBox.getTransformedBoundingBox(m_cartesian.getTransformInnerToParent());
	}

	@Override
	public boolean contains_raw(double x, double y, double z)
	{
		return m_localBox.contains(m_cartesian.getLocalX(x, y, z), m_cartesian.getLocalY(x, y, z), m_cartesian.getLocalZ(x, y, z));
	}

	@Override
	public double distanceToSigned_raw(Points.Point3d p)
	{
		Points.Point3d l = m_cartesian.globalToLocal(p);
		double[] c = {l.x, l.y, l.z};
		double[] min = {m_localBox.min().x, m_localBox.min().y, m_localBox.min().z};
		double[] max = {m_localBox.max().x, m_localBox.max().y, m_localBox.max().z};
		double out = 0, in = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < 3; i++)
		{
			// d is the signed gap along axis i: positive outside the slab between the two faces,
			// negative inside, and more negative the farther the point is from the nearer face.
			double d = Math.max(min[i] - c[i], c[i] - max[i]);
			// Outside, the squared positive gaps add up to the Euclidean distance to the box.
			// Inside, in keeps the largest gap, which is minus the distance to the nearest face.
			// Example: for the box [0,2]³, point (1,1,3) has gaps -1, -1 and 1, giving 1; point
			// (1,1,1.5) has gaps -1, -1 and -0.5, giving -0.5.
			out += d > 0 ? d * d : 0;
			in = Math.max(in, d);
		}
		return out > 0 ? Math.sqrt(out) : in;
	}

	@Override
	public List<IRvSpatialIndexingRecord> simulateToPointCloud(double voxelSize, double coordPrecision, Random randGen)
	{
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		double[] min = {m_localBox.min().x, m_localBox.min().y, m_localBox.min().z};
		double[] max = {m_localBox.max().x, m_localBox.max().y, m_localBox.max().z};
		for (int axis = 0; axis < 3; axis++)
		{
			// a and b are the two other axes in cyclic order, so axis 0 samples the faces x = min
			// and x = max over a grid in y and z.
			int a = (axis + 1) % 3, b = (axis + 2) % 3;
			for (double s : new double[] {min[axis], max[axis]})
				for (double u = min[a]; u <= max[a]; u += voxelSize)
					for (double v = min[b]; v <= max[b]; v += voxelSize)
					{
						double[] l = new double[3];
						l[axis] = s;
						l[a] = u;
						l[b] = v;
						// Each sample is built in local coordinates and moved to data coordinates
						// by the frame before it is recorded.
						ret.add(VolumeSampling.record(m_cartesian.localToGlobal(l[0], l[1], l[2]), coordPrecision, randGen));
					}
		}
		return ret;
	}
}
