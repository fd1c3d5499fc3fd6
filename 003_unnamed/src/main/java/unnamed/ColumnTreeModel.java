/*
 * Shows a tree of FileNode objects in a tree table. Child lookups go straight to the nodes, and
 * only column 0 has content, which is the node's source as text.
 */
package unnamed;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * The tree of a source as the rows of a tree table: the first column names each node.
 */
public class ColumnTreeModel extends AbstractTreeTableModel {

	private final String[] columns;

	public ColumnTreeModel(FileNode root, String[] columns) {
		super(root);
		this.columns = columns;
	}

	@Override
	public int getColumnCount() {
		// At least one column is reported, so the tree column still exists when the configured
		// column array is empty.
		return Math.max(1, columns.length);
	}

	@Override
	public String getColumnName(int column) {
		return column < columns.length ? columns[column] : "";
	}

	@Override
	public Object getValueAt(Object node, int column) {
		// String.valueOf turns a null source into the text "null" rather than failing.
		return column == 0 ? String.valueOf(((FileNode) node).getSource()) : "";
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((FileNode) parent).getChildAt(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((FileNode) parent).getChildCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((FileNode) parent).getIndex((FileNode) child);
	}
}
