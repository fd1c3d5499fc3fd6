package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Cancels the key entry dialog when it is closed.
 */
public class WindowCloseHandler2 extends WindowAdapter {

	private final KeyEntryDialog dialog;

	public WindowCloseHandler2(KeyEntryDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.cancel();
	}
}
