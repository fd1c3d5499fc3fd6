package unnamed;

import java.awt.Window;

import javax.swing.table.DefaultTableModel;

/** The rows of an item editor's member or point table; read only. */
class EntryTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final Window owner;

	EntryTableModel(Window owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
