package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Lays the import dialog out again when it is resized. */
class DialogResizeListener extends ComponentAdapter {
	private final ImportDialog dialog;

	DialogResizeListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		dialog.validate();
	}
}
