package unnamed;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Point33;
import geometry.Vector3;
import geometry.Vector32;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A placement of a shape: an origin and three unit axes (x and y span the shape's plane, z is its normal).
 * Local coordinates are measured along the axes from the origin.
 */
public class Measurement {

	private final Point33 origin = new Point33();
	private final Vector32 axisX = new Vector32(1, 0, 0);
	private final Vector32 axisY = new Vector32(0, 1, 0);
	private final Vector32 axisZ = new Vector32(0, 0, 1);

	public Measurement() {
	}

	public Measurement(Measurement other) {
		origin.set(other.origin);
		axisX.set(other.axisX);
		axisY.set(other.axisY);
		axisZ.set(other.axisZ);
	}

	/** The placement a matrix describes: its columns are the axes, its translation the origin. */
	public Measurement(Matrix4 m) {
		axisX.set(m.m00, m.m10, m.m20);
		axisY.set(m.m01, m.m11, m.m21);
		axisZ.set(m.m02, m.m12, m.m22);
		origin.set(m.m03, m.m13, m.m23);
	}

	public Matrix4 getMatrix() {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		m.setColumn(0, axisX.x, axisX.y, axisX.z, 0);
		m.setColumn(1, axisY.x, axisY.y, axisY.z, 0);
		m.setColumn(2, axisZ.x, axisZ.y, axisZ.z, 0);
		m.setColumn(3, origin.x, origin.y, origin.z, 1);
		return m;
	}

	public Point33 getOrigin() {
		return new Point33(origin);
	}

	public Point33 getCenter() {
		return getOrigin();
	}

	public void setOrigin(Tuple3f p) {
		origin.set(p);
	}

	public void setOrigin(Tuple3d p) {
		origin.set(p);
	}

	public void moveTo(Tuple3d p) {
		origin.set(p);
	}

	public Vector32 getAxisX() {
		return new Vector32(axisX);
	}

	public Vector32 getAxisY() {
		return new Vector32(axisY);
	}

	public Vector32 getAxisZ() {
		return new Vector32(axisZ);
	}

	public Vector32 getNormal() {
		return getAxisZ();
	}

	public void setAxes(Tuple3d x, Tuple3d y) {
		setAxes(new Vector32(x), new Vector32(y));
	}

	public void setAxes(Tuple3f x, Tuple3f y) {
		setAxes(new Vector32(x), new Vector32(y));
	}

	/** Sets the plane's axes: x, then y made square to it, and their normal. */
	public void setAxes(Vector32 x, Vector32 y) {
		axisX.normalize(x);
		Vector32 along = new Vector32(axisX);
		along.scale(y.dot(axisX));
		axisY.sub(y, along);
		axisY.normalize();
		axisZ.cross(axisX, axisY);
	}

	/** A placement at the point whose normal is the given one; its x axis is this one's made square to the normal. */
	public Measurement alignedTo(Tuple3f at, Vector32 normal) {
		Vector32 z = new Vector32(normal);
		z.normalize();
		Vector32 x = new Vector32(Math.abs(axisX.dot(z)) < 0.999f ? axisX : axisY);
		Vector32 along = new Vector32(z);
		along.scale(x.dot(z));
		x.sub(along);
		Vector32 y = new Vector32();
		y.cross(z, x);
		Measurement aligned = new Measurement();
		aligned.setOrigin(at);
		aligned.setAxes(x, y);
		return aligned;
	}

	/** The placement as a text: the 16 values of its matrix row by row, as {@link #parse} reads them. */
	public String format() {
		return Vectors.format(getMatrix(), true, false);
	}

	/** Takes the placement a text of {@link #format} gives; a text of other than 16 numbers leaves it as it is. */
	public void parse(String text) {
		String[] values = text.trim().split("\\s+");
		if (values.length != 16)
			return;
		Matrix4 m = new Matrix4();
		try {
			for (int i = 0; i < 16; i++)
				m.setElement(i / 4, i % 4, Float.parseFloat(values[i]));
		} catch (NumberFormatException e) {
			return;
		}
		Measurement parsed = new Measurement(m);
		origin.set(parsed.origin);
		axisX.set(parsed.axisX);
		axisY.set(parsed.axisY);
		axisZ.set(parsed.axisZ);
	}

	/** Turns the placement over: the normal and the y axis point the other way. */
	public void flip() {
		axisZ.negate();
		axisY.negate();
	}

	/** The point given in local coordinates, in the world. */
	public Point33 transform(Point33 local) {
		return new Point33(toWorld(local.x, local.y, local.z));
	}

	public Point32 toWorld(double x, double y, double z) {
		return new Point32(origin.x + x * axisX.x + y * axisY.x + z * axisZ.x,
				origin.y + x * axisX.y + y * axisY.y + z * axisZ.y,
				origin.z + x * axisX.z + y * axisY.z + z * axisZ.z);
	}

	/** The local coordinates of a point of the world. */
	public Point32 toLocal(Point32 p) {
		return new Point32(toLocal(p.x, p.y, p.z));
	}

	public Point33 toLocal(Point33 p) {
		return new Point33(toLocal(p.x, p.y, p.z));
	}

	public Point33 toLocal(float x, float y, float z) {
		return new Point33(toLocal((double) x, (double) y, (double) z));
	}

	public Vector3 toLocal(double x, double y, double z) {
		double dx = x - origin.x, dy = y - origin.y, dz = z - origin.z;
		return new Vector3(dx * axisX.x + dy * axisX.y + dz * axisX.z,
				dx * axisY.x + dy * axisY.y + dz * axisY.z,
				dx * axisZ.x + dy * axisZ.y + dz * axisZ.z);
	}

	/** A direction given along the axes, in the world. */
	public Vector3 directionToGlobal(double x, double y, double z) {
		return new Vector3(x * axisX.x + y * axisY.x + z * axisZ.x, x * axisX.y + y * axisY.y + z * axisZ.y,
				x * axisX.z + y * axisY.z + z * axisZ.z);
	}

	/** The length of a vector of the world as the plane shows it: of its part along the plane. */
	public double measureLength(double x, double y, double z) {
		double h = x * axisZ.x + y * axisZ.y + z * axisZ.z;
		return Math.sqrt(Math.max(0, x * x + y * y + z * z - h * h));
	}

	/** The height of a point above the plane, along the normal. */
	public double signedDistance(Point32 p) {
		return toLocal(p.x, p.y, p.z).z;
	}

	/** The corners of a rectangle of the width and height centred on the local point (x, y, z), in the world. */
	public java.util.List<Point33> getRectangle(double x, double y, double z, double width, double height) {
		java.util.List<Point33> corners = new java.util.ArrayList<Point33>();
		double[][] at = { { -0.5, -0.5 }, { 0.5, -0.5 }, { 0.5, 0.5 }, { -0.5, 0.5 } };
		for (double[] c : at)
			corners.add(new Point33(toWorld(x + c[0] * width, y + c[1] * height, z)));
		return corners;
	}

	/** Whether the other plane lies on this one: their normals within the angle (radians), its origin within the distance. */
	public boolean isCoplanar(Measurement other, double distance, double angle) {
		return Math.abs(axisZ.dot(other.axisZ)) >= Math.cos(angle)
				&& Math.abs(signedDistance(new Point32(other.origin))) <= distance;
	}
}
