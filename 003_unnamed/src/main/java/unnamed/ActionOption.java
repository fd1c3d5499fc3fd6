package unnamed;

import javax.swing.JToggleButton;

/** The button model of a MainWindow2 radio button, carrying the action it selects. */
class ActionOption extends JToggleButton.ToggleButtonModel {

	private static final long serialVersionUID = 1L;

	final Action action;

	ActionOption(Action action) {
		this.action = action;
	}
}
