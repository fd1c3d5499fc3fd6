package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Lets the resize window filter again once the search text is edited. */
class SearchKeyListener extends KeyAdapter {
	private final ImageResizerFrame owner;

	SearchKeyListener(ImageResizerFrame owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.searchButton.setEnabled(true);
	}
}
