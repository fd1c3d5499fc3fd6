package unnamed;

/** The kind of image a view or a scan file shows: the scan itself, the UHD panorama, or both. */
public enum Quality {
	SCAN, UHD, SCANUHD
}
