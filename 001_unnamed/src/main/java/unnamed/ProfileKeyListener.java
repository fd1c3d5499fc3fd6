package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Marks the preferences changed and re-checks their paths when a path or name field is typed in. */
class ProfileKeyListener extends KeyAdapter {

	final PreferencesDialog owner;

	ProfileKeyListener(PreferencesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.markModified();
		owner.updateState();
	}
}
