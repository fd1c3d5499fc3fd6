package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Back to the default mode of a link: no mode to choose or clear. */
class DefaultModeRadioListener implements ActionListener {
	private final SelectionPanel owner;

	DefaultModeRadioListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.modeCombo.setEnabled(false);
		owner.clearButton.setEnabled(false);
	}
}
