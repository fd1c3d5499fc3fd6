package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the licence dialog the way its close button does.
 */
public class LicenseCloseHandler extends WindowAdapter {

	private final LicenseDialog dialog;

	public LicenseCloseHandler(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.closeDialog();
	}
}
