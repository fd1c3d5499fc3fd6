package unnamed;

/** A model preview image: its folder (below the table root) and file name. */
public class PreviewRecord {

	private final String directory;
	private final String name;

	public PreviewRecord(String directory, String name) {
		this.directory = directory;
		this.name = name;
	}

	public String getDirectory() {
		return directory;
	}

	public String getName() {
		return name;
	}
}
