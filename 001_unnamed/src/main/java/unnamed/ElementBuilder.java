package unnamed;

import geometry.Point32;
import geometry.Point33;
import geometry.Transform;

import java.util.List;

import org.jogamp.vecmath.Tuple3d;

import util.gen.RvBoundingBox;

/** The axis-aligned bounds of items of the scene (z up): empty until a point or bounds are added. */
public class ElementBuilder extends RvBoundingBox {

	public void extend(Tuple3d point) {
		add(point.x, point.y, point.z);
	}

	public void extend(org.jogamp.vecmath.Tuple3f point) {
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

	/** The bounds, in the plane's local coordinates, of the rectangle of the size on the fitted plane. */
	public static ElementBuilder create(Measurement fitted, Measurement plane, double width, double height) {
		ElementBuilder bounds = new ElementBuilder();
		if (fitted != null && plane != null)
			for (Point33 corner : GeometryUtil2.buildOutline(fitted, width, height, 0))
				bounds.extend(plane.toLocal(new Point32(corner)));
		return bounds;
	}

	/**
	 * Where the surface lies against these bounds: its outline points (those of the indices, all where null; moved
	 * by the transform where given) all inside, some, or none.
	 */
	public ContainmentResult classify(SignedDistanceField field, List<Integer> indices, Transform transform) {
		List<Point33> vertices = field.getVertices();
		int inside = 0, count = 0;
		for (int i = 0; i < vertices.size(); i++) {
			if (indices != null && !indices.contains(i))
				continue;
			Point32 p = new Point32(vertices.get(i));
			if (transform != null)
				transform.transform(p);
			count++;
			if (contains(p.x, p.y, p.z))
				inside++;
		}
		return count > 0 && inside == count ? ContainmentResult.INCLUDED
				: inside > 0 ? ContainmentResult.PARTIALLY : ContainmentResult.EXCLUDED;
	}
}
