package util.geom;

import java.util.List;

import tuples.Matrices;
import tuples.Points;
import tuples.Points.Point3d;
import tuples.Points.Point3f;
import tuples.Vectors.Vector3d;
import tuples.Vectors.Vector3f;

/**
 * Orthonormal frame: an origin and three unit axes (X, Y, and Z = X ^ Y), with conversions
 * between global coordinates and coordinates local to the frame.
 */
public class RvCartesianSystem
{
	/** The axes of the system: U (x), V (y) and W (z, the normal of its plane) */
	public enum AxisIndex
	{
		U,
		V,
		W
	}

	private final Point3d m_origin = new Point3d();
	private final Vector3d m_x = new Vector3d(1, 0, 0);
	private final Vector3d m_y = new Vector3d(0, 1, 0);
	private final Vector3d m_z = new Vector3d(0, 0, 1);

	public RvCartesianSystem()
	{
	}

	public RvCartesianSystem(RvCartesianSystem other)
	{
		m_origin.set(other.m_origin);
		m_x.set(other.m_x);
		m_y.set(other.m_y);
		m_z.set(other.m_z);
	}

	/**
	 * Frame whose axes are the (normalised) rotation columns of mat and whose origin is its translation
	 */
	public RvCartesianSystem(Matrices.Mat4d mat)
	{
		m_origin.set(mat.m03, mat.m13, mat.m23);
		m_x.set(mat.m00, mat.m10, mat.m20);
		m_y.set(mat.m01, mat.m11, mat.m21);
		m_x.normalize();
		m_y.normalize();
		m_z.cross(m_x, m_y);
	}

	public Point3f origin()
	{
		return new Point3f(m_origin);
	}

	public Point3d getOrigin()
	{
		return new Point3d(m_origin);
	}

	public Vector3f axisX()
	{
		return new Vector3f(m_x);
	}

	public Vector3f axisY()
	{
		return new Vector3f(m_y);
	}

	public Vector3f axisZ()
	{
		return new Vector3f(m_z);
	}

	public Vector3d axisZ_double()
	{
		return new Vector3d(m_z);
	}

	public void setOrigin(Point3d p)
	{
		m_origin.set(p);
	}

	public void setOrigin(Point3f p)
	{
		m_origin.set(p);
	}

	/**
	 * X = u, Y = v, Z = u ^ v
	 * @param bNormalize normalise u and v
	 * @param bOrthogonalize make v orthogonal to u
	 */
	public void setAxis(Vector3d u, Vector3d v, boolean bNormalize, boolean bOrthogonalize)
	{
		m_x.set(u);
		m_y.set(v);
		if (bNormalize)
			m_x.normalize();
		if (bOrthogonalize)
		{
			Vector3d w = new Vector3d();
			w.cross(m_x, m_y);
			m_y.cross(w, m_x);
		}
		if (bNormalize || bOrthogonalize)
			m_y.normalize();
		m_z.cross(m_x, m_y);
	}

	/**
	 * Z = n, with X and Y a generic orthonormal basis of the plane normal to n
	 */
	public void setVerticalAxis(Vector3d n, boolean bNormalize)
	{
		Vector3d[] uv = getGenericPlaneAxis(n, bNormalize);
		m_x.set(uv[0]);
		m_y.set(uv[1]);
		m_z.set(n);
		if (bNormalize)
			m_z.normalize();
	}

	/**
	 * Two unit axes U, V of the plane normal to n such that (U, V, n) is direct; U is horizontal
	 * (normal to Y) unless n is vertical
	 */
	public static Vector3d[] getGenericPlaneAxis(Vector3d n, boolean bNormalize)
	{
		Vector3d N = new Vector3d(n);
		if (bNormalize)
			N.normalize();
		Vector3d ref = Math.abs(N.y) < 0.99 * N.length() ? new Vector3d(0, 1, 0) : new Vector3d(1, 0, 0);
		Vector3d U = new Vector3d();
		U.cross(ref, N);
		U.normalize();
		Vector3d V = new Vector3d();
		V.cross(N, U);
		V.normalize();
		return new Vector3d[] {U, V};
	}

	/** Reverses the X and Z axes (half turn around Y) */
	public void negateXZ()
	{
		m_x.negate();
		m_z.negate();
	}

	/**
	 * Copy of this frame moved to center, with Z = normal and X the projection of this X
	 */
	public RvCartesianSystem getAdjustedCartesian(Point3d center, Vector3d normal)
	{
		RvCartesianSystem ret = new RvCartesianSystem();
		ret.setOrigin(center);
		Vector3d n = new Vector3d(normal);
		n.normalize();
		Vector3d x = RvUtilGeom.projectionSurPlan(m_x, n, false);
		if (x.length() < 1e-9)
		{
			ret.setVerticalAxis(n, false);
			return ret;
		}
		x.normalize();
		Vector3d y = new Vector3d();
		y.cross(n, x);
		ret.setAxis(x, y, false, false);
		return ret;
	}

	/**
	 * Plane frame of a polygon: Z is the polygon normal (Newell), X its first edge, origin its
	 * first vertex, or its barycenter when bOriginAtBarycenter; null for a degenerate polygon
	 */
	public static RvCartesianSystem getCartesianSystem(List<Point3f> polygon, boolean bOriginAtBarycenter)
	{
		if (polygon == null || polygon.size() < 3)
			return null;
		Vector3d n = new Vector3d();
		Point3d bary = new Point3d();
		int nb = polygon.size();
		for (int i = 0; i < nb; i++)
		{
			Point3f a = polygon.get(i), b = polygon.get((i + 1) % nb);
			n.x += (a.y - b.y) * (a.z + b.z);
			n.y += (a.z - b.z) * (a.x + b.x);
			n.z += (a.x - b.x) * (a.y + b.y);
			bary.x += a.x / (double) nb;
			bary.y += a.y / (double) nb;
			bary.z += a.z / (double) nb;
		}
		if (n.length() < 1e-12)
			return null;
		n.normalize();
		Vector3d x = null;
		for (int i = 1; i < nb && x == null; i++)
		{
			Vector3d e = RvUtilGeom.projectionSurPlan(new Vector3d(polygon.get(i).x - polygon.get(0).x, polygon.get(i).y - polygon.get(0).y, polygon.get(i).z - polygon.get(0).z), n, false);
			if (e.length() > 1e-9)
				x = e;
		}
		if (x == null)
			return null;
		x.normalize();
		Vector3d y = new Vector3d();
		y.cross(n, x);
		RvCartesianSystem ret = new RvCartesianSystem();
		ret.setAxis(x, y, false, false);
		ret.setOrigin(bOriginAtBarycenter ? bary : new Point3d(polygon.get(0)));
		return ret;
	}

	/** Matrix from local to global coordinates */
	public Matrices.Mat4d getTransformInnerToParent()
	{
		Matrices.Mat4d m = new Matrices.Mat4d();
		m.m00 = m_x.x; m.m01 = m_y.x; m.m02 = m_z.x; m.m03 = m_origin.x;
		m.m10 = m_x.y; m.m11 = m_y.y; m.m12 = m_z.y; m.m13 = m_origin.y;
		m.m20 = m_x.z; m.m21 = m_y.z; m.m22 = m_z.z; m.m23 = m_origin.z;
		m.m33 = 1;
		return m;
	}

	public double getLocalX(double x, double y, double z)
	{
		return (x - m_origin.x) * m_x.x + (y - m_origin.y) * m_x.y + (z - m_origin.z) * m_x.z;
	}

	public double getLocalY(double x, double y, double z)
	{
		return (x - m_origin.x) * m_y.x + (y - m_origin.y) * m_y.y + (z - m_origin.z) * m_y.z;
	}

	public double getLocalZ(double x, double y, double z)
	{
		return (x - m_origin.x) * m_z.x + (y - m_origin.y) * m_z.y + (z - m_origin.z) * m_z.z;
	}

	public double getLocalX(Point3d p)
	{
		return getLocalX(p.x, p.y, p.z);
	}

	public double getLocalY(Point3d p)
	{
		return getLocalY(p.x, p.y, p.z);
	}

	public double getLocalZ(Point3d p)
	{
		return getLocalZ(p.x, p.y, p.z);
	}

	public double getGlobalX(double u, double v, double w)
	{
		return m_origin.x + u * m_x.x + v * m_y.x + w * m_z.x;
	}

	public double getGlobalY(double u, double v, double w)
	{
		return m_origin.y + u * m_x.y + v * m_y.y + w * m_z.y;
	}

	public double getGlobalZ(double u, double v, double w)
	{
		return m_origin.z + u * m_x.z + v * m_y.z + w * m_z.z;
	}

	public void globalToLocal(double x, double y, double z, Point3d result)
	{
		result.set(getLocalX(x, y, z), getLocalY(x, y, z), getLocalZ(x, y, z));
	}

	public Point3d globalToLocal(Point3d p)
	{
		Point3d ret = new Point3d();
		globalToLocal(p.x, p.y, p.z, ret);
		return ret;
	}

	public Point3f globalToLocal(Point3f p)
	{
		return new Point3f((float) getLocalX(p.x, p.y, p.z), (float) getLocalY(p.x, p.y, p.z), (float) getLocalZ(p.x, p.y, p.z));
	}

	public Point3d localToGlobal(double u, double v, double w)
	{
		return new Point3d(getGlobalX(u, v, w), getGlobalY(u, v, w), getGlobalZ(u, v, w));
	}

	public Point3d localToGlobal(Point3d p)
	{
		return localToGlobal(p.x, p.y, p.z);
	}

	public Vector3d localToGlobal_Vector(double u, double v, double w)
	{
		return new Vector3d(u * m_x.x + v * m_y.x + w * m_z.x, u * m_x.y + v * m_y.y + w * m_z.y, u * m_x.z + v * m_y.z + w * m_z.z);
	}

	@Override
	public String toString()
	{
		return "origin " + m_origin + ", X " + m_x + ", Y " + m_y + ", Z " + m_z;
	}
}
