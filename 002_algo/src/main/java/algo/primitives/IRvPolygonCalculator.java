package algo.primitives;

import java.util.List;
import java.util.function.Consumer;

import tuples.Points;
import tuples.Vectors;

import util.gen.RvBoundingBox;
import util.geom.RvCartesianSystem;
import util.indexation.IRvMutableSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * A planar polygon. Its frame (getCartesian) has the polygon in its (X, Y) plane: U and V are the
 * local X and Y, and W the distance along the normal Z.
 */
public interface IRvPolygonCalculator
{
	RvCartesianSystem getCartesian();

	int nbVertices();

	float getVertexU(int i);

	float getVertexV(int i);

	/** Indices of the vertices in the list the polygon was built from */
	List<Integer> getSourceVertexIndices();

	default boolean isValid()
	{
		if (getCartesian() == null || nbVertices() < 3)
			return false;
		double area = 0;
		for (int i = 0; i < nbVertices(); i++)
			area += getVertexU(i) * getVertexV((i + 1) % nbVertices()) - getVertexU((i + 1) % nbVertices()) * getVertexV(i);
		return Math.abs(area) > 1e-12;
	}

	/** U of the edge from vertex i to vertex i + 1 */
	default float getEdgeU(int i)
	{
		return getVertexU((i + 1) % nbVertices()) - getVertexU(i);
	}

	default float getEdgeV(int i)
	{
		return getVertexV((i + 1) % nbVertices()) - getVertexV(i);
	}

	/** Length of the edge from vertex i to vertex i + 1 */
	default float getLength(int i)
	{
		return (float) Math.hypot(getEdgeU(i), getEdgeV(i));
	}

	default float getMinU()
	{
		float m = Float.POSITIVE_INFINITY;
		for (int i = 0; i < nbVertices(); i++)
			m = Math.min(m, getVertexU(i));
		return m;
	}

	default float getMaxU()
	{
		float m = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < nbVertices(); i++)
			m = Math.max(m, getVertexU(i));
		return m;
	}

	default float getMinV()
	{
		float m = Float.POSITIVE_INFINITY;
		for (int i = 0; i < nbVertices(); i++)
			m = Math.min(m, getVertexV(i));
		return m;
	}

	default float getMaxV()
	{
		float m = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < nbVertices(); i++)
			m = Math.max(m, getVertexV(i));
		return m;
	}

	default boolean isConvex()
	{
		int sign = 0;
		for (int i = 0; i < nbVertices(); i++)
		{
			double cross = getEdgeU(i) * getEdgeV((i + 1) % nbVertices()) - getEdgeV(i) * getEdgeU((i + 1) % nbVertices());
			int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
			if (s != 0 && sign != 0 && s != sign)
				return false;
			if (s != 0)
				sign = s;
		}
		return true;
	}

	/** Whether (u, v) is inside the polygon (even-odd rule) */
	default boolean containsUV(double u, double v)
	{
		boolean in = false;
		for (int i = 0, j = nbVertices() - 1; i < nbVertices(); j = i++)
		{
			double ui = getVertexU(i), vi = getVertexV(i), uj = getVertexU(j), vj = getVertexV(j);
			if ((vi > v) != (vj > v) && u < (uj - ui) * (v - vi) / (vj - vi) + ui)
				in = !in;
		}
		return in;
	}

	/** The point of the polygon (edges included) closest to (u, v), as a record of x = u, y = v, z = 0 */
	default IRvMutableSpatialIndexingRecord getClosestSurfaceElementUV(double u, double v)
	{
		if (!isValid())
			return null;
		if (containsUV(u, v))
			return new IRvSpatialIndexingRecord.Default((float) u, (float) v, 0, 0xFFFFFFFF, -1, 0);
		double best = Double.POSITIVE_INFINITY, bu = 0, bv = 0;
		for (int i = 0; i < nbVertices(); i++)
		{
			double au = getVertexU(i), av = getVertexV(i), eu = getEdgeU(i), ev = getEdgeV(i);
			double l2 = eu * eu + ev * ev;
			double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((u - au) * eu + (v - av) * ev) / l2));
			double pu = au + t * eu, pv = av + t * ev;
			double d = (u - pu) * (u - pu) + (v - pv) * (v - pv);
			if (d < best)
			{
				best = d;
				bu = pu;
				bv = pv;
			}
		}
		return new IRvSpatialIndexingRecord.Default((float) bu, (float) bv, 0, 0xFFFFFFFF, -1, 0);
	}

	/** Distance from (u, v) to the polygon, 0 inside */
	default double distanceToUV(double u, double v)
	{
		IRvMutableSpatialIndexingRecord s = getClosestSurfaceElementUV(u, v);
		return s == null ? Double.POSITIVE_INFINITY : Math.hypot(u - s.getXD(), v - s.getYD());
	}

	/** Distance from the point to the polygon */
	default double distanceTo(double x, double y, double z)
	{
		RvCartesianSystem c = getCartesian();
		return Math.hypot(distanceToUV(c.getLocalX(x, y, z), c.getLocalY(x, y, z)), c.getLocalZ(x, y, z));
	}

	/** Whether the point is on the side of the normal */
	default boolean isInPositiveHalfSpace(double x, double y, double z)
	{
		return getCartesian().getLocalZ(x, y, z) >= 0;
	}

	default RvBoundingBox getBoundingBox()
	{
		RvBoundingBox bb = new RvBoundingBox();
		for (int i = 0; i < nbVertices(); i++)
			bb.add(getCartesian().localToGlobal(getVertexU(i), getVertexV(i), 0));
		return bb;
	}

	/** Calls whatToDo on the centres of the cells (of side surfelSize) of the polygon */
	default void forAllSurfaceElement(Consumer<Points.Point3d> whatToDo, float surfelSize)
	{
		if (!isValid() || surfelSize <= 0)
			return;
		for (double u = getMinU() + surfelSize / 2; u < getMaxU(); u += surfelSize)
			for (double v = getMinV() + surfelSize / 2; v < getMaxV(); v += surfelSize)
				if (containsUV(u, v))
					whatToDo.accept(getCartesian().localToGlobal(u, v, 0));
	}

	/** The point of the polygon closest to p */
	default IRvMutableSpatialIndexingRecord getClosestSurfaceElement(Points.Point3d p)
	{
		RvCartesianSystem c = getCartesian();
		IRvMutableSpatialIndexingRecord s = getClosestSurfaceElementUV(c.getLocalX(p), c.getLocalY(p));
		if (s == null)
			return null;
		Points.Point3d g = c.localToGlobal(s.getXD(), s.getYD(), 0);
		s.set((float) g.x, (float) g.y, (float) g.z, s.getColor());
		return s;
	}

	/**
	 * Where the ray from eye along dir meets the polygon, within distanceMax of the eye
	 * @param bBothSides also from behind the polygon
	 * @return null when it does not
	 */
	default IRvMutableSpatialIndexingRecord getRayCastedSurfaceElement_raw(Points.Point3d eye, Vectors.Vector3d dir, boolean bBothSides, double distanceMax)
	{
		if (!isValid())
			return null;
		RvCartesianSystem c = getCartesian();
		Vectors.Vector3d n = c.axisZ_double();
		double dn = dir.dot(n);
		double w = c.getLocalZ(eye);
		if (dn == 0 || (!bBothSides && w < 0))
			return null;
		double t = -w / dn * dir.length();
		if (t < 0 || t > distanceMax)
			return null;
		Vectors.Vector3d d = new Vectors.Vector3d(dir);
		d.normalize();
		Points.Point3d hit = new Points.Point3d(eye.x + t * d.x, eye.y + t * d.y, eye.z + t * d.z);
		if (!containsUV(c.getLocalX(hit), c.getLocalY(hit)))
			return null;
		return new IRvSpatialIndexingRecord.Default((float) hit.x, (float) hit.y, (float) hit.z, 0xFFFFFFFF, -1, 0);
	}
}
