package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/** Shows the position fields of the sequence dialog in its form while the check box is selected. */
class OptionToggleListener implements ActionListener {

	final CameraSequenceDialog owner;
	private final JPanel form;

	OptionToggleListener(CameraSequenceDialog owner, JPanel form) {
		this.owner = owner;
		this.form = form;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (((AbstractButton) e.getSource()).isSelected())
			form.add(owner.fieldsPanel, "cell 0 2");
		else
			form.remove(owner.fieldsPanel);
		form.revalidate();
		form.repaint();
	}
}
