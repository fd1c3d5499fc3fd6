/*
 * On a press, clears the schedule's task in the store and unlinks the schedule, then empties the
 * table before reloading its rows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Takes back all the links of the activity. */
class ResetButtonListener implements ActionListener {
	private final SelectionPanel owner;

	ResetButtonListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.store.clearTask(owner.schedule);
		owner.schedule.setLink(null);
		owner.tableModel.setRowCount(0);
		owner.loadRows();
	}
}
