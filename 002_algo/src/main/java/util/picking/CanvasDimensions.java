package util.picking;

/**
 * Canvasses of the images of a panoramic station: that of the high resolution photographs, that
 * of the depth buffer, or unknown.
 */
public enum CanvasDimensions
{
	HIGH_RES,
	Z_RES,
	UNKNOWN
}
