package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Disposes the preferences dialog, and so unregisters it, when its window is closed. */
class WindowCloseListener4 extends WindowAdapter {

	final PreferencesDialog owner;

	WindowCloseListener4(PreferencesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.dispose();
	}
}
