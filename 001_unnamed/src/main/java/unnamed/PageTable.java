package unnamed;

import org.jdesktop.swingx.JXTreeTable;

/** The page list of a page tool, as a tree table; events of its owner's views go to the owner. */
public class PageTable extends JXTreeTable {

	private static final long serialVersionUID = 1L;

	final EventHandler2 owner;

	public PageTable(EventHandler2 owner, TreeTableModel model, ColumnConfig columns, int rowHeight) {
		super(model);
		this.owner = owner;
		setRowHeight(rowHeight);
		setRootVisible(false);
	}
}
