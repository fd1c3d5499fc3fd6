package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Toggles one of the selection buttons of the deviation-results window and shows the selection again. */
class ActionSelectFirst extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final MainWindow5 window;

	ActionSelectFirst(MainWindow5 window, String name) {
		super(name);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.setIncludeSelected(!window.getIncludeSelected());
		window.refreshTree(true);
	}
}
