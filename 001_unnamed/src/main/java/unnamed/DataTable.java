package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/** The object editor's table of atoms: one row selected at a time. */
class DataTable extends JTable {

	private static final long serialVersionUID = 1L;

	final ObjectEditor owner;

	DataTable(ObjectEditor owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
