package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Cancels the edition dialog when it is closed, which keeps the edition it was opened with.
 */
public class DialogCloseListener2 extends WindowAdapter {

	private final ModeDialog dialog;
	private final Edition mode;

	public DialogCloseListener2(ModeDialog dialog, Edition mode) {
		this.dialog = dialog;
		this.mode = mode;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.cancel();
	}
}
