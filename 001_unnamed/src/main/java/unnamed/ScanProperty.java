package unnamed;

/** The properties of a scan file shown in its table, as row keys. */
public enum ScanProperty implements EntrySource {
	TYPE, PATH, FILENAME, EXTENSION, LEVEL, X, Y, Z, NORTH_ANGLE, LINKED_LOCATOR, COLOR, HANDPICKED, PIXEL_X, PIXEL_Y,
	PRODUCER_NAME
}
