package geometry;

import org.jogamp.vecmath.Vector4d;

/** Pair of planar points (x, y) and (z, w), transformed as one 4-vector. */
public class Segment extends Vector4d {

	private static final long serialVersionUID = 1L;

	public Segment(double x1, double y1, double x2, double y2) {
		super(x1, y1, x2, y2);
	}

	public Segment(Segment other) {
		super(other);
	}
}
