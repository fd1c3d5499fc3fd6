package unnamed;

/** Kind of a journal entry. */
public enum EntryType {
	NONE
}
