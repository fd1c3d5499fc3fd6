package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Opens the window in which a links window picks the resource of a link. */
class DetailPanelActionListener implements ActionListener {
	private final SelectionPanel owner;

	DetailPanelActionListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.subDialog != null)
			owner.subDialog.setVisible(true);
	}
}
