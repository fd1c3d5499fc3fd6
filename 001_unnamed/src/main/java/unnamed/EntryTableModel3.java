package unnamed;

import javax.swing.table.DefaultTableModel;

/** The rows of a sequence's entry table; read only. */
class EntryTableModel3 extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final CameraSequenceDialog owner;

	EntryTableModel3(CameraSequenceDialog owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
