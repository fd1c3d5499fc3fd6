package unnamed;

/** Packs unit vectors (normals of sampled points) into an int. */
public class VectorUtil {

	/** @return x, y and z, each from [-1, 1] to bits bits, x in the lowest bits */
	public static int pack(double x, double y, double z, int bits) {
		int max = (1 << bits) - 1;
		return component(x, max) | component(y, max) << bits | component(z, max) << (2 * bits);
	}

	private static int component(double v, int max) {
		return (int) Math.round((Math.max(-1.0, Math.min(1.0, v)) + 1.0) / 2.0 * max);
	}
}
