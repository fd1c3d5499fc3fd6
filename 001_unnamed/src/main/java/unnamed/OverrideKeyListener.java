package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-reads the folder as the name override is typed. */
class OverrideKeyListener extends KeyAdapter {
	private final MainWindow3 owner;

	OverrideKeyListener(MainWindow3 owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.loadDirectory();
	}
}
