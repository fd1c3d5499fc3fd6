package unnamed;

/** The order in which the tiles of a sample tree are walked. */
public enum SortMode {
	/** A tile, then the tiles below it. */
	DEFAULT,
	/** A level of the tree after the other. */
	LEVEL_BY_LEVEL
}
