/*
 * Empties the mode combo of its owning SelectionPanel and then disables that panel's clear button.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Clears the chosen mode of a link. */
class ClearButtonListener implements ActionListener {
	private final SelectionPanel owner;

	ClearButtonListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Index -1 leaves the combo with no item selected, rather than choosing its first entry.
		owner.modeCombo.setSelectedIndex(-1);
		owner.clearButton.setEnabled(false);
	}
}
