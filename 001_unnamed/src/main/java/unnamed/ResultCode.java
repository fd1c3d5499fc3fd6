package unnamed;

/** Outcome of a file or sharing operation, and the sharing states of a document. */
public enum ResultCode {
	SUCCESS, FAIL, SKIP, FILEOK, CANCELED, REMOVED, NONE,
	INPENDING, INREFUSED, INVALIDATED, OUTPENDING, OUTREFUSED, OUTVALIDATED
}
