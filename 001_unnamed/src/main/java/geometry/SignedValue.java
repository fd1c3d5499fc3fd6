package geometry;

import org.jogamp.vecmath.Tuple3d;

/** A direction whose components keep their sign, such as the axis a shape points along. */
public class SignedValue extends Tuple3d {

	private static final long serialVersionUID = 1L;

	public SignedValue(double x, double y, double z) {
		super(x, y, z);
	}
}
