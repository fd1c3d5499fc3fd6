package unnamed;

/** The values a sphere derives from its radius, among its shown values. */
public enum DerivedKey implements EntrySource {
	AREA, VOLUME
}
