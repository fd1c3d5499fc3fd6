package algo.detection;

import algo.detection.RvDetectionFactory.RvDetectionJob;

import app.project.RvProject;
import app.project.RvProjectManager;

import object.obj3d.volumes.RvGenericCylinderItem;

import tuples.Points;
import tuples.Vectors;

/**
 * Options and result of the detection of a cylinder: the range of its radius, whether to stretch
 * it along the points and to propagate it into a tube.
 */
public class RvAlgoDetectionHelperCylinder extends RvAlgoDetectionHelper
{
	public RvAlgoCircleSearchParameters circleSearchParam;
	public boolean bTryToStrech;
	public boolean bTryToPropagate;
	/** Voxel-like rendering of the result (unused by the detection itself) */
	public boolean minecraftMode;
	public RvGenericCylinderItem calculatedCylinder;
	/** The cylinder that the one detected replaces, when one is detected again */
	public RvGenericCylinderItem anchor;
	public boolean initialized;
	/** The axis, when known, in the data coordinates of sliceOptions */
	public Vectors.Vector3d startDir;
	public RvProject sliceOptions;
	/** The ends the cylinder is cut at, when known, in the data coordinates of startOffset and endOffset */
	public Points.Point3d startPoint;
	public Points.Point3d endPoint;
	public RvProject startOffset;
	public RvProject endOffset;

	public RvAlgoDetectionHelperCylinder(RvDetectionJob job, boolean bWithRadiusRange, double radiusMin, double radiusMax)
	{
		super(job);
		circleSearchParam = new RvAlgoCircleSearchParameters(bWithRadiusRange, radiusMin, radiusMax);
	}

	/** The search pivot in the data coordinates of project */
	public Points.Point3d resolveOrigin(RvProject project)
	{
		return m_searchPivot != null ? RvProjectManager.getPoint(m_searchPivot, refProject, project) : null;
	}

	/** The start point in the data coordinates of project, null when none is given */
	public Points.Point3d startOf(RvProject project)
	{
		return startPoint != null ? RvProjectManager.getPoint(startPoint, startOffset, project) : null;
	}

	/** The end point in the data coordinates of project, null when none is given */
	public Points.Point3d endOf(RvProject project)
	{
		return endPoint != null ? RvProjectManager.getPoint(endPoint, endOffset, project) : null;
	}
}
