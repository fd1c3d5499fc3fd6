package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

/** The tree table of a {@link TreeTableDialog2}: the entries of a {@link ProjectState2}, one selected. */
public class TreeTable extends BaseTreeTable {

	private static final long serialVersionUID = 1L;

	/** The filters of the search panel beside the table: none. */
	public static final String[] DEFAULT_OPTIONS = {};

	public TreeTable(TreeTableModel model, TreeCellRenderer renderer, int rowHeight) {
		super(model, null, false, 0, null, null, null, null);
		setTreeCellRenderer(renderer);
		setRowHeight(rowHeight);
	}

	@Override
	protected Renderer getDataModel() {
		return (Renderer) getTreeModel().getRoot();
	}

	/** Selects the row of the node; null clears the selection. */
	public void setRoot(TreeRoot node) {
		selectRow(getRowForNode(node));
	}

	/** @return the selected entry, or null when none (or a folder) is selected */
	public DialogResult2 getSelectedResult() {
		int row = getSelectedRow();
		Object node = row < 0 ? null : getPathForRow(row).getLastPathComponent();
		Object item = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
		return item instanceof DialogResult2 ? (DialogResult2) item : null;
	}
}
