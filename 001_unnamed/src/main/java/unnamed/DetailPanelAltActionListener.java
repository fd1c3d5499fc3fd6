package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Opens the window of the offsets of a link with all its rows. */
class DetailPanelAltActionListener implements ActionListener {
	private final SelectionPanel owner;

	DetailPanelAltActionListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.openDialog(true, true, true, true, true, true);
	}
}
