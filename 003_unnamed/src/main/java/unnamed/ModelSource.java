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
		return add(root, item);
	}

	/** Adds an item of the project as a node under the given node; @return the item's node */
	public FileNode add(FileNode parent, Object item) {
		FileNode node = new FileNode();
		node.setSource(item);
		parent.addChild(node);
		return node;
	}

	/** Holds these items, in this order, in place of those it held. */
	public void update(java.util.List<?> items) {
		while (root.getChildCount() > 0)
			root.removeChild(root.getChildAt(0));
		items.forEach(this::add);
	}

	public ProjectTable getTable() {
		return table;
	}

	public void setTable(ProjectTable table) {
		this.table = table;
	}
}
