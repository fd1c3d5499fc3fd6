package unnamed;

/**
 * The state of a file against the project's copy of it: the same, new, changed since, or gone.
 */
public enum ChangeType {
	UP_TO_DATE, NEW, OUTDATED, DELETED;

	/** @return the place of the state in a count of each state */
	public int getIndex() {
		return ordinal();
	}
}
