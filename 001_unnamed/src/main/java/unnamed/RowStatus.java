package unnamed;

/** State of a row in the scan file tables. */
enum RowStatus {
	UNDEFINED, READY, DUPLICATENAME, DUPLICATEPOSITION;

	int getCode() {
		return ordinal();
	}

	int getValue() {
		return ordinal();
	}
}
