package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-checks a typed path after each key. */
class PathKeyListener extends KeyAdapter {

	private final Runnable refresh;

	PathKeyListener(PathInputPanel owner) {
		this.refresh = owner::refresh;
	}

	/** @param refresh re-checks the typed path */
	PathKeyListener(Runnable refresh) {
		this.refresh = refresh;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		refresh.run();
	}
}
