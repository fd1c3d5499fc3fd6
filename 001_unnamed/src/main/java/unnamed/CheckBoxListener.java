package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/** Shows the start and end pickers of a time constraint only when it is not for the whole day. */
class CheckBoxListener implements ActionListener {
	private final EventFrame owner;
	private final JPanel pickers;

	CheckBoxListener(EventFrame owner, JPanel pickers) {
		this.owner = owner;
		this.pickers = pickers;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		pickers.setVisible(!owner.allDayBox.isSelected());
		owner.validate();
	}
}
