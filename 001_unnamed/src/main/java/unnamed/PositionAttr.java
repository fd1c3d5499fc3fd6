package unnamed;

/** The keys of a shape's position among its shown values. */
public enum PositionAttr implements EntrySource {
	CENTER, CENTER_X, CENTER_Y, CENTER_Z
}
