package unnamed;

import javax.swing.table.DefaultTableModel;

/** The rows of a layer's point table; read only. */
class EntryTableModel2 extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final EntryTableFrame owner;

	EntryTableModel2(EntryTableFrame owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
