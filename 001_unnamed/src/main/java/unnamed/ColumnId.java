/*
 * Columns of the scan file tables: each constant's ordinal is its model index, and it carries its
 * cell class.
 */
package unnamed;

/** Columns of the scan file tables, in model order. */
enum ColumnId {
	FILETYPE(FileType.class), FILEPATH(String.class), FILENAME(String.class), FILEEXT(String.class),
	ID(Integer.class), OUTPUTNAME(String.class), POSITION(String.class), STATUS(Integer.class),
	STATE(Integer.class), COMMENT(String.class);

	private final Class<?> type;

	ColumnId(Class<?> type) {
		this.type = type;
	}

	int getIndex() {
		return ordinal();
	}

	String getTitle() {
		// The constant's name is the Messages key.
		return Messages.get(name());
	}

	String getLabel() {
		return getTitle();
	}

	Class<?> getType() {
		return type;
	}
}
