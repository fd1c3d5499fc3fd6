/*
 * Runs the owning window's selection handler on that window's table once a selection change has
 * settled.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Tells a file table's window that its selection changed. */
class TableSelectionListener implements ListSelectionListener {
	private final Runnable action;

	TableSelectionListener(MainFrame5 owner) {
		action = () -> owner.onSelectionChanged(owner.fileTableModel.getTable());
	}

	TableSelectionListener(MainWindow3 owner) {
		action = () -> owner.onTableChanged(owner.resultTable.getTable());
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips events sent while the selection is still being dragged or extended, so the handler
		// runs once for each settled change.
		if (!e.getValueIsAdjusting()) action.run();
	}
}
