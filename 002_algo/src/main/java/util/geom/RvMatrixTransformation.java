package util.geom;

import tuples.Matrices;
import tuples.Vectors.Vector3d;
import tuples.Vectors.Vector4d;

/**
 * Matrix and rotation helpers.
 */
public class RvMatrixTransformation
{
	/** First row of mat applied to (x, y, z, w), a null matrix standing for identity */
	public static double getTransformedX(double x, double y, double z, double w, Matrices.Mat4d mat)
	{
		if (mat == null)
			return x;
		return mat.m00 * x + mat.m01 * y + mat.m02 * z + mat.m03 * w;
	}

	public static double getTransformedY(double x, double y, double z, double w, Matrices.Mat4d mat)
	{
		if (mat == null)
			return y;
		return mat.m10 * x + mat.m11 * y + mat.m12 * z + mat.m13 * w;
	}

	public static double getTransformedZ(double x, double y, double z, double w, Matrices.Mat4d mat)
	{
		if (mat == null)
			return z;
		return mat.m20 * x + mat.m21 * y + mat.m22 * z + mat.m23 * w;
	}

	/** First row of mat applied to (x, y, z, w), a null matrix standing for identity */
	public static double getTransformedX(double x, double y, double z, double w, Matrices.Mat4f mat)
	{
		return mat == null ? x : mat.m00 * x + mat.m01 * y + mat.m02 * z + mat.m03 * w;
	}

	public static double getTransformedY(double x, double y, double z, double w, Matrices.Mat4f mat)
	{
		return mat == null ? y : mat.m10 * x + mat.m11 * y + mat.m12 * z + mat.m13 * w;
	}

	public static double getTransformedZ(double x, double y, double z, double w, Matrices.Mat4f mat)
	{
		return mat == null ? z : mat.m20 * x + mat.m21 * y + mat.m22 * z + mat.m23 * w;
	}

	/** a * b, a null matrix standing for identity */
	public static Matrices.Mat4d prod(Matrices.Mat4d a, Matrices.Mat4d b)
	{
		Matrices.Mat4d ret = new Matrices.Mat4d();
		if (a == null || b == null)
		{
			if (a == null && b == null)
				ret.setIdentity();
			else
				ret.set(a == null ? b : a);
			return ret;
		}
		ret.mul(a, b);
		return ret;
	}

	/**
	 * Rotation from u to v as (axis x, y, z, angle w), the axis being unit; null when u and v are
	 * colinear
	 */
	public static Vector4d getAxisAngle_Vector4(Vector3d u, Vector3d v)
	{
		Vector3d axis = new Vector3d();
		axis.cross(u, v);
		if (axis.length() < 1e-12)
			return null;
		double angle = u.angle(v);
		axis.normalize();
		Vector4d ret = new Vector4d();
		ret.set(axis.x, axis.y, axis.z, angle);
		return ret;
	}

	/** v rotated by angle around the unit axis (Rodrigues) */
	public static Vector3d rotateVectorFast(Vector3d v, Vector3d axis, double angle)
	{
		double c = Math.cos(angle), s = Math.sin(angle);
		Vector3d kxv = new Vector3d();
		kxv.cross(axis, v);
		double kv = axis.dot(v) * (1 - c);
		return new Vector3d(v.x * c + kxv.x * s + axis.x * kv, v.y * c + kxv.y * s + axis.y * kv, v.z * c + kxv.z * s + axis.z * kv);
	}
}
