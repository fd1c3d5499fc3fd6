package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** A changed name filter of MainWindow2 is applied again with its button. */
class FilterKeyListener extends KeyAdapter {

	private final MainWindow2 owner;

	FilterKeyListener(MainWindow2 owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.filterApplyButton.setEnabled(true);
	}
}
