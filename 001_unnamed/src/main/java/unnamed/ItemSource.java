package unnamed;

/**
 * An item entry to be made into an item ({@link ItemFactory#create}): the entry, and the path and id of the file it
 * comes from; registered in the item registry.
 */
class ItemSource implements Item {

	private final EntryModel model;
	private final String path;
	private final String fileId;

	ItemSource(EntryModel model, Object owner, boolean legacy, String path, String fileId, Object options) {
		this.model = model;
		this.path = path;
		this.fileId = fileId;
	}

	EntryModel getModel() {
		return model;
	}

	String getPath() {
		return path;
	}

	String getFileId() {
		return fileId;
	}
}
