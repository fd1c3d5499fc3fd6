package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-checks the run state as the rule file path is typed. */
class FileKeyListener extends KeyAdapter {
	private final MainWindow3 owner;

	FileKeyListener(MainWindow3 owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.loadDirectory();
	}
}
