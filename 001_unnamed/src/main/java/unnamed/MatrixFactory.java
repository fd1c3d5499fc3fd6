package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.StringJoiner;

import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Rotation;
import geometry.Transform;
import geometry.Vector3;

/** Builds the vectors and matrices of the scene's geometry. */
public class MatrixFactory {

	public static Matrix4 identity() {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		return m;
	}

	public static Matrix4 invert(Matrix4 m) {
		Matrix4 inverse = new Matrix4(m);
		inverse.invert();
		return inverse;
	}

	public static Transform invertTransform(Transform t) {
		Transform inverse = new Transform(t);
		inverse.invert();
		return inverse;
	}

	public static Rotation invertRotation(Rotation r) {
		Rotation inverse = new Rotation();
		inverse.invert(r);
		return inverse;
	}

	/** The product of the matrices, the first applied last. */
	public static Matrix4 multiply(Matrix4... matrices) {
		Matrix4 product = identity();
		for (Matrix4 m : matrices)
			product.mul(m);
		return product;
	}

	/** The product of the placements, the first applied last. */
	public static Transform multiply(Transform... transforms) {
		return compose((Object[]) transforms);
	}

	/** The product of the placements, given as double ({@link Matrix4d}) or float ({@link Matrix4f}) matrices; null ones
	 * leave it as it is. */
	public static Transform compose(Object... matrices) {
		Transform product = new Transform();
		product.setIdentity();
		for (Object m : matrices)
			if (m != null)
				product.mul(m instanceof Matrix4f ? new Transform((Matrix4f) m) : (Matrix4d) m);
		return product;
	}

	/** The rotation angles about x, y and z, in radians, of the rotation Rz * Ry * Rx in the placement. */
	public static double[] anglesOf(Transform t) {
		double y = Math.asin(Math.max(-1, Math.min(1, -t.m20)));
		return new double[] { Math.atan2(t.m21, t.m22), y, Math.atan2(t.m10, t.m00) };
	}

	/** The sixteen values of the placement, row by row, separated by commas. */
	public static String toText(Transform t) {
		StringJoiner text = new StringJoiner(",");
		for (int row = 0; row < 4; row++)
			for (int column = 0; column < 4; column++)
				text.add(Double.toString(t.getElement(row, column)));
		return text.toString();
	}

	/** @return the placement written as {@link #toText}: sixteen values, row by row; null when the file can't be read */
	public static Transform load(java.nio.file.Path path) {
		try {
			String[] values = java.nio.file.Files.readString(path).trim().split("[,\\s]+");
			double[] elements = new double[16];
			for (int i = 0; i < 16; i++)
				elements[i] = Double.parseDouble(values[i]);
			return new Transform(elements);
		} catch (IOException | RuntimeException e) {
			AppLog.LOG.error(path + ": " + e);
			return null;
		}
	}

	/** Writes the sixteen values of the matrix, row by row. */
	public static void write(Matrix4 m, DataOutputStream out) throws IOException {
		for (int row = 0; row < 4; row++)
			for (int column = 0; column < 4; column++)
				out.writeFloat(m.getElement(row, column));
	}

	/** Writes the sixteen values of the matrix, row by row, as text: each in {@code format}, then {@code separator}. */
	public static void write(Matrix4 m, DataOutputStream out, String format, String separator) {
		try {
			for (int row = 0; row < 4; row++)
				for (int column = 0; column < 4; column++)
					out.writeBytes(String.format(Locale.ROOT, format, m.getElement(row, column)) + separator);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads a matrix {@link #write} wrote; with {@code doubles} its values are doubles. */
	public static Matrix4 read(DataInputStream in, boolean doubles) throws IOException {
		Matrix4 m = new Matrix4();
		for (int row = 0; row < 4; row++)
			for (int column = 0; column < 4; column++)
				m.setElement(row, column, doubles ? (float) in.readDouble() : in.readFloat());
		return m;
	}

	/** The x of the point (x, y, z, w) moved by the matrix. */
	public static double transformX(double x, double y, double z, double w, Matrix4 m) {
		return m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w;
	}

	public static double transformY(double x, double y, double z, double w, Matrix4 m) {
		return m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w;
	}

	public static double transformZ(double x, double y, double z, double w, Matrix4 m) {
		return m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w;
	}

	/** The placement whose columns are the axes and the origin. */
	public static Transform fromAxes(Vector3 xAxis, Vector3 yAxis, Vector3 zAxis, Point32 origin) {
		Transform t = new Transform();
		t.setColumn(0, xAxis.x, xAxis.y, xAxis.z, 0);
		t.setColumn(1, yAxis.x, yAxis.y, yAxis.z, 0);
		t.setColumn(2, zAxis.x, zAxis.y, zAxis.z, 0);
		t.setColumn(3, origin.x, origin.y, origin.z, 1);
		return t;
	}

	/** The rotation that turns the x, y and z axes into the given ones; null when they are not unit length. */
	public static AxisAngle4d toAxisAngle(Vector3 xAxis, Vector3 yAxis, Vector3 zAxis) {
		Matrix3d m = new Matrix3d();
		m.setColumn(0, xAxis);
		m.setColumn(1, yAxis);
		m.setColumn(2, zAxis);
		if (Math.abs(xAxis.length() - 1) > 1e-6 || Math.abs(yAxis.length() - 1) > 1e-6 || Math.abs(zAxis.length() - 1) > 1e-6)
			return null;
		AxisAngle4d rotation = new AxisAngle4d();
		rotation.set(m);
		return rotation;
	}

	private MatrixFactory() {
	}

	/**
	 * Sets {@code out} to the unit direction of the spherical angles, in radians: {@code azimuth} about the
	 * z axis from the x axis, {@code elevation} up from the x-y plane.
	 */
	public static void setDirection(double azimuth, double elevation, Point32 out) {
		double c = Math.cos(elevation);
		out.set(c * Math.cos(azimuth), c * Math.sin(azimuth), Math.sin(elevation));
	}
}
