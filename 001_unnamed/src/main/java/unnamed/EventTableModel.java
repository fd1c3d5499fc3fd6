package unnamed;

import javax.swing.table.DefaultTableModel;

/** The rows of an item's time constraints; read only. */
class EventTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final EventFrame owner;

	EventTableModel(EventFrame owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
