package unnamed;

/** The columns of the table of a group's pairs ({@link PairTable}), in model order. */
enum ColumnIds {
	activeColumn, inDataSysColumn, itemNameColumn, nameColumn, commentColumn;

	int getIndex() {
		return ordinal();
	}
}
