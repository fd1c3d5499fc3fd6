package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Selects the creation command of the preview button that was pressed. */
class PreviewItemAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final RadioPanel owner;

	PreviewItemAction(RadioPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.setSelectedCommand(e.getActionCommand());
	}
}
