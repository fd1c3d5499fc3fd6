package util.indexation;

/**
 * Kinds of the nodes of an MSL container.
 */
public enum BlockType
{
	ROOT,
	/** a station and its pack of images */
	LOCATOR,
	/** the node of the data */
	HEAVY,
	/** an image of a station, as a view */
	VIEW,
	/** the bytes of an image file */
	RAW_IMAGE
}
