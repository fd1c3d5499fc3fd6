package unnamed;

/** The columns of the import area table, in their order. */
public enum ImportColumn {
	selectionColumn, stateColumn, fileNameColumn, nameColumn, originColumn, dateColumn, idColumn, chargeColumn,
	projectNameColumn, projectIdColumn, originUserColumn, importedIdColumn, filteredColumn, ignoredColumn;

	public int getIndex() {
		return ordinal();
	}
}
