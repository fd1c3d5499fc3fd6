package unnamed;

import javax.swing.table.DefaultTableModel;

/** The read-only rows of the object editor's atom table. */
class RowTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	final ObjectEditor owner;

	RowTableModel(ObjectEditor owner, Object[][] rows, Object[] columnNames) {
		super(rows, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
