package unnamed;

import geometry.Point32;

import org.jogamp.vecmath.Tuple3d;

import util.gen.RvBoundingBox;

/** The axis-aligned bounds of items of the scene (z up): empty until a point or bounds are added. */
public class ElementBuilder extends RvBoundingBox {

	public void extend(Tuple3d point) {
		add(point.x, point.y, point.z);
	}

	public Point32 getMin() {
		return new Point32(min());
	}

	public Point32 getMax() {
		return new Point32(max());
	}

	public Point32 getCenter() {
		return new Point32(center());
	}

	/** @return the extent along x */
	public double getWidth() {
		return lengthX();
	}

	/** @return the extent along z, the up axis */
	public double getHeight() {
		return lengthZ();
	}

	/** Grows the bounds by the given ratio of their extent, half on each side (0.5: half as large again). */
	public void setRatio(double ratio) {
		enhance(lengthX() * ratio / 2, lengthY() * ratio / 2, lengthZ() * ratio / 2);
	}
}
