package unnamed;

/** Outcome of removing a folder or document. */
public enum RemoveResult {
	SUCCESS, FAIL, SKIP
}
