package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** A chosen mode of a link can be cleared. */
class ModeComboListener implements ActionListener {
	private final SelectionPanel owner;

	ModeComboListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.clearButton.setEnabled(owner.modeCombo.getSelectedIndex() >= 0);
	}
}
