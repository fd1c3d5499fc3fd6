package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/** The table of a layer's points: one row selected at a time, sortable. */
class EntryTable2 extends JTable {
	private static final long serialVersionUID = 1L;
	final EntryTableFrame owner;

	EntryTable2(EntryTableFrame owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAutoCreateRowSorter(true);
	}
}
