/*
 * Wraps vecmath's double and float 4x4 matrices in nested subclasses of a class that cannot be
 * instantiated. Each adds only constructors, and each accepts either precision, so a Mat4d can be
 * built from a Matrix4f and a Mat4f from a Matrix4d.
 */
package tuples;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

/** The 4x4 matrices of vecmath. */
public final class Matrices
{
	private Matrices()
	{
	}

	public static class Mat4d extends Matrix4d
	{
		private static final long serialVersionUID = 1L;

		public Mat4d() { }

		public Mat4d(Matrix4d m) { super(m); }

		public Mat4d(Matrix4f m) { super(m); }
	}

	public static class Mat4f extends Matrix4f
	{
		private static final long serialVersionUID = 1L;

		public Mat4f() { }

		public Mat4f(Matrix4d m) { super(m); }

		public Mat4f(Matrix4f m) { super(m); }
	}
}
