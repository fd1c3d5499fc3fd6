package unnamed;

import org.jogamp.vecmath.Vector3d;

/** The three axes a transform edit moves and turns an item along. */
public class Measurement3 {

	private final Vector3d x, y, z;

	public Measurement3(Vector3d x, Vector3d y, Vector3d z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3d getX() {
		return x;
	}

	public Vector3d getY() {
		return y;
	}

	public Vector3d getZ() {
		return z;
	}
}
