package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the selected item of the deviation-results window again. */
class ActionRefresh extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final MainWindow5 window;

	ActionRefresh(MainWindow5 window, String name) {
		super(name);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.setSelected(window.getSelected());
	}
}
