package unnamed;

/** The keys of a radial shape's own values among its shown values. */
public enum PropKey implements EntrySource {
	AREA, RADIUS
}
