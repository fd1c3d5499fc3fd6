package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-checks a typed path after each key. */
class PathKeyListener extends KeyAdapter {

	private final Runnable refresh;

	PathKeyListener(PathInputPanel owner) {
		this.refresh = owner::refresh;
	}

	PathKeyListener(MainWindow2 owner) {
		this.refresh = () -> MainWindow2.runButton.setEnabled(owner.loadInputPath() && owner.pathValid);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		refresh.run();
	}
}
