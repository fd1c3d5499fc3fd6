package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-reads the folder as its path is typed. */
class DirKeyListener extends KeyAdapter {
	private final MainWindow3 owner;

	DirKeyListener(MainWindow3 owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.loadDirectory();
	}
}
