package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/** Shows the detail buttons of a links window only while its check box is not ticked. */
class RecursiveCheckListener implements ActionListener {
	private final SelectionPanel owner;
	private final JPanel details;

	RecursiveCheckListener(SelectionPanel owner, JPanel details) {
		this.owner = owner;
		this.details = details;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (details.getParent() == null)
			owner.optionsPanel2.add(details, "span, wrap");
		details.setVisible(!owner.recursiveCheck.isSelected());
		owner.validate();
	}
}
