package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/** Enables or disables the properties panel's sections with its check box. */
class ToggleListener implements ActionListener {

	final ObjectPropertiesPanel owner;

	ToggleListener(ObjectPropertiesPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.mainPanel.setEnabled(((AbstractButton) e.getSource()).isSelected());
	}
}
