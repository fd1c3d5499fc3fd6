package unnamed;

/**
 * A tree of the project's items that one table of the main window shows.
 */
public class ModelSource {

	private final FileNode root = new FileNode();
	private ProjectTable table;

	public FileNode getRootNode() {
		return root;
	}

	/**
	 * Adds an item of the project as a node under the root.
	 *
	 * @return the item's node
	 */
	public FileNode add(Object item) {
		FileNode node = new FileNode();
		node.setSource(item);
		root.addChild(node);
		return node;
	}

	public ProjectTable getTable() {
		return table;
	}

	public void setTable(ProjectTable table) {
		this.table = table;
	}
}
