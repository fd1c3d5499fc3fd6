package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-checks the pairing window's paths as the input path is typed. */
class InputKeyListener2 extends KeyAdapter {
	private final MainWindow6 owner;

	InputKeyListener2(MainWindow6 owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.updateProcessButton();
	}
}
