package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing the import dialog from its title bar keeps the choices made, as its close does. */
class DialogCloseListener extends WindowAdapter {
	private final ImportDialog dialog;

	DialogCloseListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.closeDialog();
	}
}
