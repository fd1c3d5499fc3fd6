package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** The information button of the properties tool bar: shows what the view holds. */
class SecondaryButtonAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final ToolbarPanel2 owner;

	SecondaryButtonAction(ToolbarPanel2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(owner.getViewComponent(), owner.getDescription(), owner.getTitleText(),
				JOptionPane.INFORMATION_MESSAGE);
	}
}
