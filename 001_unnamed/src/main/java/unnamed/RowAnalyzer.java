package unnamed;

/** Looks over a row of the tree tables for what is wrong with it. */
class RowAnalyzer {

	private final DocumentRegistry row;

	RowAnalyzer(DocumentRegistry row) {
		this.row = row;
	}

	/** @return the first image of the row whose file is not there, or null when all are */
	Object findFirstError() {
		for (ImageItem item : row.getImageItems())
			if (!row.getLoadedNames().contains(item.getName()))
				return item;
		return null;
	}
}
