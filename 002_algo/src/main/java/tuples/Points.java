/*
 * Wraps vecmath's point types in nested subclasses that add only constructors and, for the 2D and
 * 3D double and float points, the Point2 or Point3 accessors. Code can then read coordinates as
 * doubles whatever precision is stored. Point2i and Point4f implement neither interface, so they
 * cannot be passed where a Point2 or Point3 is expected.
 */
package tuples;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple2i;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/** The points of vecmath, readable through {@link Point2} and {@link Point3}. */
public final class Points
{
	/**
	 * Private, so Points only groups the nested classes and is never instantiated.
	 */
	private Points()
	{
	}

	public static class Point2d extends org.jogamp.vecmath.Point2d implements Point2
	{
		private static final long serialVersionUID = 1L;

		public Point2d() { }

		public Point2d(double x, double y) { super(x, y); }

		public Point2d(Tuple2d t) { super(t); }

		public Point2d(Tuple2f t) { super(t); }

		@Override public double xd() { return x; }

		@Override public double yd() { return y; }
	}

	public static class Point2f extends org.jogamp.vecmath.Point2f implements Point2
	{
		private static final long serialVersionUID = 1L;

		public Point2f() { }

		public Point2f(float x, float y) { super(x, y); }

		public Point2f(Tuple2d t) { super(t); }

		public Point2f(Tuple2f t) { super(t); }

		/**
		 * Widens the float field to double exactly, so a coordinate stored as 0.1f reads back as
		 * 0.10000000149011612, not 0.1.
		 */
		@Override public double xd() { return x; }

		@Override public double yd() { return y; }
	}

	public static class Point2i extends org.jogamp.vecmath.Point2i
	{
		private static final long serialVersionUID = 1L;

		public Point2i() { }

		public Point2i(int x, int y) { super(x, y); }

		public Point2i(Tuple2i t) { super(t); }
	}

	/**
	 * Keeps double coordinates, so the Point3 accessors return the fields unchanged.
	 */
	public static class Point3d extends org.jogamp.vecmath.Point3d implements Point3
	{
		private static final long serialVersionUID = 1L;

		public Point3d() { }

		public Point3d(double x, double y, double z) { super(x, y, z); }

		public Point3d(Tuple3d t) { super(t); }

		public Point3d(Tuple3f t) { super(t); }

		@Override public double xd() { return x; }

		@Override public double yd() { return y; }

		@Override public double zd() { return z; }
	}

	public static class Point3f extends org.jogamp.vecmath.Point3f implements Point3
	{
		private static final long serialVersionUID = 1L;

		public Point3f() { }

		public Point3f(float x, float y, float z) { super(x, y, z); }

		/**
		 * Takes the first three entries of xyz, each narrowed to float; a shorter array throws
		 * ArrayIndexOutOfBoundsException and extra entries are ignored.
		 */
		public Point3f(double[] xyz) { super((float) xyz[0], (float) xyz[1], (float) xyz[2]); }

		public Point3f(Tuple3d t) { super(t); }

		public Point3f(Tuple3f t) { super(t); }

		/**
		 * Like Point2f, it widens the float fields, so float clouds and double geometry can share
		 * code written against Point3.
		 */
		@Override public double xd() { return x; }

		@Override public double yd() { return y; }

		@Override public double zd() { return z; }
	}

	public static class Point4f extends org.jogamp.vecmath.Point4f
	{
		private static final long serialVersionUID = 1L;

		public Point4f() { }

		public Point4f(float x, float y, float z, float w) { super(x, y, z, w); }
	}
}
