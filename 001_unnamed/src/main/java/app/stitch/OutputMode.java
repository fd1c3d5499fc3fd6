package app.stitch;

/** What the stitching tool writes: a folder, one image, or a folder of UHD tiles. */
public enum OutputMode
{
	FOLDER, SINGLE_IMAGE, STITCHED_UHD_FOLDER
}
