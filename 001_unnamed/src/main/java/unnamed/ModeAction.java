package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/** The toggle of the tool window's "always on top" mode: the window keeps it while open and the next one starts with it. */
class ModeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainWindow owner;

	ModeAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainWindow.alwaysOnTop = ((AbstractButton) e.getSource()).isSelected();
		owner.frame.setAlwaysOnTop(MainWindow.alwaysOnTop);
	}
}
