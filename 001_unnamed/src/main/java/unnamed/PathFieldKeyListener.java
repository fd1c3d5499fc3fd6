package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Checks the paths of an import dialog's path field each time a key is released in it. */
class PathFieldKeyListener extends KeyAdapter {

	private final ImportDialog2 dialog;

	PathFieldKeyListener(ImportDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		dialog.updateImportButton();
	}
}
