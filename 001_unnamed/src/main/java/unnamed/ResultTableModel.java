package unnamed;

import javax.swing.table.DefaultTableModel;

/** A result table whose first column is a check box the user may tick; the other cells are read only. */
class ResultTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final Object owner;

	ResultTableModel(Object owner, Object[][] data, String[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? Boolean.class : Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}
}
