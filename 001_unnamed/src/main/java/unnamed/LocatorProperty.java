package unnamed;

/** The properties of a located item (its number and state) shown in its table, as row keys. */
public enum LocatorProperty implements EntrySource {
	LOC_ID, LOC_STATUS
}
