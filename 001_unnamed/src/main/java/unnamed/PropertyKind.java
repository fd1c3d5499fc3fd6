package unnamed;

/** The common properties of a document or item, as row keys. */
public enum PropertyKind implements EntrySource {
	NAME, COMMENT, CREATOR, DATE_CREATED, TYPE_MS
}
