package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Lets the mode of a link be chosen. */
class ModeRadioListener implements ActionListener {
	private final SelectionPanel owner;

	ModeRadioListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.modeCombo.setEnabled(true);
	}
}
