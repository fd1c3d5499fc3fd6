/*
 * Runs a refresh chosen by the owning window after each key release in a path field, so either
 * window checks its input again while the user types.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-reads a window's input as its path is typed. */
class InputKeyListener extends KeyAdapter {
	private final Runnable refresh;

	InputKeyListener(ImageResizerFrame owner) {
		refresh = () -> owner.refreshState(1);
	}

	InputKeyListener(ExportFrame2 owner) {
		refresh = () -> owner.validateInput(owner.inputField, owner.inputStatusLabel);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		refresh.run();
	}
}
