package unnamed;

/** A dialog that closes itself on request (e.g. on Escape). */
interface CloseableDialog {
	void close();
}
