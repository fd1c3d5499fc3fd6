package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Shows the entries of the resources of a link, and their buttons, while the check box is ticked. */
class IncludeCheckListener implements ActionListener {
	private final SelectionPanel owner;

	IncludeCheckListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean on = owner.includeCheck.isSelected();
		for (Component c : new Component[] { owner.statusLabelA, owner.itemCombo, owner.detailButton, owner.statusLabelB,
				owner.secondItemCombo, owner.editButton })
			if (c != null) {
				c.setVisible(on);
				c.setEnabled(on);
			}
		owner.validate();
	}
}
