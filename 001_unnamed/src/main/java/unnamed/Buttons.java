package unnamed;

import java.awt.event.ActionListener;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;

/** Makes the buttons of a dock's title. */
public final class Buttons {

	private Buttons() {
	}

	/**
	 * Adds a button to the dock's actions.
	 *
	 * @param text the key of its text
	 * @param icon the path of its icon
	 * @param size the size of its icon in pixels
	 */
	public static SimpleButtonAction add(DefaultDockActionSource source, String text, String icon, int size,
			ActionListener listener) {
		SimpleButtonAction action = new SimpleButtonAction();
		action.setText(Messages.get(text));
		action.setIcon(IconLoader.loadIcon(icon, size));
		action.addActionListener(listener);
		source.add(action);
		return action;
	}
}
