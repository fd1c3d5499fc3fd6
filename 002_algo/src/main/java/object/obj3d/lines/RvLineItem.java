/*
 * Holds a polyline as double-precision vertices, plus holes as lists of float points, and takes
 * its bounding box from the vertices alone. When the polyline is closed, computeFitResults treats
 * it as a plane. It fits a plane through the vertices, turns the contour into a volume of twice
 * the default search half thickness, and measures the points of the clouds inside that volume
 * against the plane.
 */
package object.obj3d.lines;

import algo.detection.RvAlgoPlaneDetection;
import algo.detection.RvMeanSquareFitParameters;
import algo.gen.RvAlgo;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemHelper;
import app.project.RvProject;

import demolition.ClippingContainer;

import java.util.ArrayList;
import java.util.List;

import settings.RvAlgoSettings;

import tuples.Points;
import tuples.Vectors;

import util.gen.RvBoundingBox;
import util.indexation.RvSpatialIndexingHelper;

import volman.RegionContainer;

/**
 * A polyline; closed (first vertex repeated last) it is a planar polygon, which may have holes.
 */
public class RvLineItem extends RvDEItem
{
	protected List<Points.Point3d> m_vertices = new ArrayList<>();
	protected final List<List<Points.Point3f>> m_holes = new ArrayList<>();

	public RvLineItem(RvAppState appState, RvProject project)
	{
		super(appState, project);
	}

	public void setGeometry_DUM(List<Points.Point3d> vertices)
	{
		// A new point is made for each vertex, and the shape is then marked to be rebuilt.
		m_vertices = new ArrayList<>();
		for (Points.Point3d p : vertices)
			m_vertices.add(new Points.Point3d(p));
		makeShapeObsolete();
	}

	public List<Points.Point3d> getVertices()
	{
		return m_vertices;
	}

	public void addHole(List<Points.Point3f> hole)
	{
		m_holes.add(new ArrayList<>(hole));
	}

	public List<List<Points.Point3f>> getHoles()
	{
		return m_holes;
	}

	@Override
	public RvBoundingBox getBoundingBox()
	{
		RvBoundingBox bb = new RvBoundingBox();
		for (Points.Point3d p : m_vertices)
			bb.add(p);
		return bb;
	}

	/**
	 * Fit statistics of the plane of this polygon against the points of the clouds within the
	 * default search half thickness of it
	 * @return null for a line that is not a polygon
	 */
	@Override
	public RvMeanSquareFitParameters computeFitResults(List<RvSpatialIndexingHelper> sihs, List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask,
			int mask)
	{
		double[] normal = new double[3], bary = new double[4];
		// A polygon needs at least three corners plus the repeated first one. Fewer than four
		// entries, an open line, or a best fit that gives a non-finite value all return null; the
		// fit fills normal and bary.
		if (m_vertices.size() < 4 || !m_vertices.get(0).equals(m_vertices.get(m_vertices.size() - 1))
				|| !Double.isFinite(RvAlgo.getNormalBestFit(m_vertices, null, null, normal, bary)))
			return null;
		List<Points.Point3f> contour = new ArrayList<>();
		// The repeated closing vertex is dropped so the contour lists each corner once; a square
		// stored as five entries gives four.
		for (Points.Point3d p : m_vertices.subList(0, m_vertices.size() - 1))
			contour.add(new Points.Point3f(p));
		List<RegionContainer> inside = new ArrayList<>();
		// The thickness is twice the default half thickness, the same half thickness that compute
		// receives below.
		inside.add(new ClippingContainer(RvDEItemHelper.createVolume(contour, 2 * RvAlgoSettings.searchHalfThicknessDefault, m_project)));
		RvMeanSquareFitParameters fit = new RvAlgoPlaneDetection();
		fit.setParameters(RvAlgoPlaneDetection.toStandardParameters(bary[0], bary[1], bary[2], normal[0], normal[1], normal[2]));
		fit.compute(sihs, inside, outsideTheseVolumes, bFilteredWithMask, mask, RvAlgoSettings.searchHalfThicknessDefault);
		return fit;
	}
}
