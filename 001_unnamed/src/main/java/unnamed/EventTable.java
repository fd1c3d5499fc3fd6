/*
 * Shows an item's time-constraint rows in a Swing table, remembers its owning frame and lets at
 * most one row be selected.
 */
package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/** The table of an item's time constraints. */
class EventTable extends JTable {
	private static final long serialVersionUID = 1L;
	final EventFrame owner;

	EventTable(EventFrame owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
