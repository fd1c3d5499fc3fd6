package unnamed;

import geometry.Point33;

import java.util.List;

/** A surface of a shape that tells how far points of space lie from it, signed by the side they lie on. */
public abstract class SignedDistanceField {

	/** The distance of a point from the surface: positive above it, negative below. */
	public abstract double valueAt(double x, double y, double z);

	/** Whether the point lies over the surface (seen along its normal). */
	public abstract boolean contains(double x, double y, double z);

	/** The indices of the surface's outline vertices; closed repeats the first at the end. */
	public abstract List<Integer> getIndices(boolean closed);

	/** The vertices of the surface's outline. */
	public abstract List<Point33> getVertices();

	/** The plane the surface lies in. */
	public abstract Measurement getPlane();

	public abstract boolean isValid();
}
