package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Clears the password and closes the password dialog when it is closed.
 */
public class WindowCloseHandler3 extends WindowAdapter {

	private final PasswordDialog dialog;

	public WindowCloseHandler3(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.passwordField.setText("");
		dialog.closeDialog();
	}
}
