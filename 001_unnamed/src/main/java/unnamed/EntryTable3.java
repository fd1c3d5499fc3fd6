package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/** The table of a sequence's entries: one row selected at a time. */
class EntryTable3 extends JTable {
	private static final long serialVersionUID = 1L;
	final CameraSequenceDialog owner;

	EntryTable3(CameraSequenceDialog owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
