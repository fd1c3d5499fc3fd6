package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-reads the resize window's state as the output path is typed. */
class OutputKeyListener extends KeyAdapter {
	private final ImageResizerFrame owner;

	OutputKeyListener(ImageResizerFrame owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.refreshState(1);
	}
}
