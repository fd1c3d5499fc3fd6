package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Reads the links of the activity anew into the table of a links window. */
class RefreshButtonListener implements ActionListener {
	private final SelectionPanel owner;

	RefreshButtonListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.tableModel.setRowCount(0);
		owner.loadRows();
	}
}
