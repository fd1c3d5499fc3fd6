package util.picking;

/**
 * Packs unit normals in an int.
 */
public class RvNormalTool
{
	/**
	 * The normal (x, y, z) packed as its x and y quantized on bits bits each (signed range), and
	 * the sign of z on the next bit
	 */
	public static int normal2defaultNormalPacked(double x, double y, double z, int bits)
	{
		double len = Math.sqrt(x * x + y * y + z * z);
		if (len == 0)
			return 0;
		int max = (1 << (bits - 1)) - 1;
		int qx = (int) Math.round(x / len * max) & ((1 << bits) - 1);
		int qy = (int) Math.round(y / len * max) & ((1 << bits) - 1);
		return qx | (qy << bits) | ((z < 0 ? 1 : 0) << (2 * bits));
	}
}
