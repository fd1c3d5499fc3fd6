package pov;

/**
 * Kinds of images of a panoramic station: colour, black and white, depth, and their masks.
 */
public enum LocImageType
{
	HIGH_RES_COLOR,
	HIGH_RES_BW,
	HIGH_RES_DEPTH,
	HIGH_RES_COLOR_MASK,
	HIGH_RES_BW_MASK,
	Z_RES_COLOR_MASK,
	Z_RES_BW_MASK;

	public boolean isMask()
	{
		return name().endsWith("_MASK");
	}
}
