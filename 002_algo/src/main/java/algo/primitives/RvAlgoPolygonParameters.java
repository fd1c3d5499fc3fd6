package algo.primitives;

import java.util.ArrayList;
import java.util.List;

import tuples.Point2;
import tuples.Point3;
import tuples.Points;

import util.geom.RvCartesianSystem;

/**
 * A planar polygon given by its vertices: 2D points (in the XY plane) or 3D points (the polygon
 * frame then starts at the first vertex, X along the first edge).
 */
public class RvAlgoPolygonParameters implements IRvPolygonCalculator
{
	protected RvCartesianSystem m_cartesian;
	protected final List<float[]> m_uv = new ArrayList<>();
	protected final List<Integer> m_sourceIndices = new ArrayList<>();

	/**
	 * @param bClosed the last point repeats the first one and is dropped
	 */
	public RvAlgoPolygonParameters(List<?> points, boolean bClosed)
	{
		int n = points.size() - (bClosed && points.size() > 1 ? 1 : 0);
		if (n > 0 && !(points.get(0) instanceof Point3))
		{
			m_cartesian = new RvCartesianSystem();
			for (int i = 0; i < n; i++)
				addVertex(((Point2) points.get(i)).xd(), ((Point2) points.get(i)).yd(), i);
			return;
		}
		List<Points.Point3f> pts = new ArrayList<>();
		for (int i = 0; i < n; i++)
		{
			Point3 p = (Point3) points.get(i);
			pts.add(new Points.Point3f((float) p.xd(), (float) p.yd(), (float) p.zd()));
		}
		m_cartesian = RvCartesianSystem.getCartesianSystem(pts, false);
		if (m_cartesian == null)
			return;
		for (int i = 0; i < n; i++)
		{
			Points.Point3f p = pts.get(i);
			addVertex(m_cartesian.getLocalX(p.x, p.y, p.z), m_cartesian.getLocalY(p.x, p.y, p.z), i);
		}
	}

	protected void addVertex(double u, double v, int sourceIndex)
	{
		m_uv.add(new float[] {(float) u, (float) v});
		m_sourceIndices.add(sourceIndex);
	}

	public RvCartesianSystem getCartesian()
	{
		return m_cartesian;
	}

	public int nbVertices()
	{
		return m_uv.size();
	}

	public float getVertexU(int i)
	{
		return m_uv.get(i)[0];
	}

	public float getVertexV(int i)
	{
		return m_uv.get(i)[1];
	}

	public List<Integer> getSourceVertexIndices()
	{
		return m_sourceIndices;
	}

	/** Whether the point is within tolerance of the plane and projects inside the polygon */
	public boolean contains(double x, double y, double z, double tolerance)
	{
		return isValid() && Math.abs(m_cartesian.getLocalZ(x, y, z)) <= tolerance && containsOrtho(x, y, z);
	}

	/** Whether the orthogonal projection of the point on the plane is inside the polygon */
	public boolean containsOrtho(double x, double y, double z)
	{
		return isValid() && containsUV(m_cartesian.getLocalX(x, y, z), m_cartesian.getLocalY(x, y, z));
	}
}
