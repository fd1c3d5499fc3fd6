/*
 * Describes a slab: a planar polygon, with its own frame (u and v in the plane, local z along the
 * normal), thickened by half the thickness on each side. The bounding box, containment and signed
 * distance all work in the polygon's frame. An unset polygon contains nothing, and an unset or
 * invalid one gives an empty box and a NaN distance.
 */
package object.obj3d.volumes;

import algo.primitives.RvAlgoPolygonParameters;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;

import java.awt.geom.Line2D;
import java.util.List;

import tuples.Points;

import util.gen.RvBoundingBox;
import util.geom.RvCartesianSystem;

/**
 * A planar polygon extruded on both sides of its plane.
 */
public class RvGenericExtrudedPolygonItem extends RvDEItem
{
	protected RvAlgoPolygonParameters m_polygon;
	protected double m_thickness;

	public RvGenericExtrudedPolygonItem(RvAppState appState, RvProject project)
	{
		super(appState, project);
	}

	/** Polygon of vertices, extruded over thickness (half on each side) */
	public void setGeometry_DUM(List<Points.Point3f> vertices, double thickness)
	{
		m_polygon = new RvAlgoPolygonParameters(vertices, false);
		m_thickness = thickness;
		makeShapeObsolete();
	}

	@Override
	public RvBoundingBox getBoundingBox()
	{
		if (m_polygon == null || !m_polygon.isValid())
			return new RvBoundingBox();
		RvBoundingBox local = new RvBoundingBox();
		local.add(m_polygon.getMinU(), m_polygon.getMinV(), -m_thickness / 2);
		local.add(m_polygon.getMaxU(), m_polygon.getMaxV(), m_thickness / 2);
		return local.getTransformedBoundingBox(m_polygon.getCartesian().getTransformInnerToParent());
	}

	@Override
	public boolean contains_raw(double x, double y, double z)
	{
		return m_polygon != null && m_polygon.contains(x, y, z, m_thickness / 2);
	}

	@Override
	public double distanceToSigned_raw(Points.Point3d p)
	{
		if (m_polygon == null || !m_polygon.isValid())
			return Double.NaN;
		RvCartesianSystem c = m_polygon.getCartesian();
		// w is the signed distance to the faces of the slab, negative between them.
		double w = Math.abs(c.getLocalZ(p)) - m_thickness / 2;
		double u = c.getLocalX(p), v = c.getLocalY(p);
		double uv = m_polygon.distanceToUV(u, v);
		// Inside the outline, uv becomes minus the distance to the nearest edge; the loop covers
		// every edge, including the closing one from the last vertex back to the first.
		if (m_polygon.containsUV(u, v))
		{
			uv = Double.NEGATIVE_INFINITY;
			for (int i = 0, n = m_polygon.nbVertices(); i < n; i++)
				uv = Math.max(uv, -Line2D.ptSegDist(m_polygon.getVertexU(i), m_polygon.getVertexV(i), m_polygon.getVertexU((i + 1) % n), m_polygon.getVertexV((i + 1) % n), u, v));
		}
		// When the point is outside both the outline and the thickness, the nearest point is on a
		// rim, so the two distances combine: uv 3 and w 4 give 5. Otherwise the larger value is
		// returned, and it is negative only when the point is inside.
		if (uv > 0 && w > 0)
			return Math.hypot(uv, w);
		return Math.max(uv, w);
	}
}
