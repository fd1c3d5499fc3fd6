package unnamed;

/** The keys of an oriented box's shown values: its axes (each axis's x, y, z) and its size. */
public enum PropertyId implements EntrySource {
	DIR_X_X, DIR_X_Y, DIR_X_Z, DIR_Y_X, DIR_Y_Y, DIR_Y_Z, DIR_Z_X, DIR_Z_Y, DIR_Z_Z, WIDTH, DEPTH, HEIGHT
}
