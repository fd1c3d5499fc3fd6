/*
 * Wraps vecmath's vector types in nested subclasses that add only constructors and, for Vector3d
 * and Vector3f, the Vector3 accessors. Through Vector3's default toVector3d, either 3D kind can be
 * copied into a new double vector. Vector2f and Vector4d implement no interface.
 */
package tuples;

import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/** The vectors of vecmath, readable through {@link Vector3}. */
public final class Vectors
{
	private Vectors()
	{
	}

	public static class Vector2f extends org.jogamp.vecmath.Vector2f
	{
		private static final long serialVersionUID = 1L;

		public Vector2f() { }

		public Vector2f(float x, float y) { super(x, y); }

		public Vector2f(Tuple2f t) { super(t); }
	}

	public static class Vector3d extends org.jogamp.vecmath.Vector3d implements Vector3
	{
		private static final long serialVersionUID = 1L;

		public Vector3d() { }

		public Vector3d(double x, double y, double z) { super(x, y, z); }

		public Vector3d(Tuple3d t) { super(t); }

		/**
		 * Widens each float component of t to double.
		 */
		public Vector3d(Tuple3f t) { super(t); }

		@Override public double xd() { return x; }

		@Override public double yd() { return y; }

		@Override public double zd() { return z; }
	}

	public static class Vector3f extends org.jogamp.vecmath.Vector3f implements Vector3
	{
		private static final long serialVersionUID = 1L;

		public Vector3f() { }

		public Vector3f(float x, float y, float z) { super(x, y, z); }

		public Vector3f(Tuple3d t) { super(t); }

		public Vector3f(Tuple3f t) { super(t); }

		/**
		 * Returns the float field widened to double, so a Vector3f passes to code written against
		 * Vector3 without conversion by the caller.
		 */
		@Override public double xd() { return x; }

		@Override public double yd() { return y; }

		@Override public double zd() { return z; }
	}

	public static class Vector4d extends org.jogamp.vecmath.Vector4d
	{
		private static final long serialVersionUID = 1L;

		public Vector4d() { }

		public Vector4d(double x, double y, double z, double w) { super(x, y, z, w); }
	}
}
