package unnamed;

/** A node of the page tree: its key and the file it stands for. */
public class DataNode {

	private final String path;

	public DataNode(String key, String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
