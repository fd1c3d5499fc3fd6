package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/** Shows the link options of a links window, and lets them be used, while its check box is ticked. */
class ToggleCheckListener implements ActionListener {
	private final SelectionPanel owner;

	ToggleCheckListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean on = ((AbstractButton) e.getSource()).isSelected();
		if (on)
			owner.optionsPanel.add(owner.actionPanel, "span, wrap");
		else
			owner.optionsPanel.remove(owner.actionPanel);
		owner.actionPanel.setEnabled(on);
		owner.validate();
		owner.repaint();
	}
}
