package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-checks the pairing window's paths as the output path is typed. */
class OutputKeyListener2 extends KeyAdapter {
	private final MainWindow6 owner;

	OutputKeyListener2(MainWindow6 owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.updateProcessButton();
	}
}
