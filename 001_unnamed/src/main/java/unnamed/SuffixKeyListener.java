package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Renames the rows as the suffix is typed. */
class SuffixKeyListener extends KeyAdapter {
	private final MainFrame5 owner;

	SuffixKeyListener(MainFrame5 owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.updateRowNames();
	}
}
