package unnamed;

/** What the user does with a changed shared document. */
enum ItemOperation {
	IGNORE, SUBSCRIBE, UPDATE
}
