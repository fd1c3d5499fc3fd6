package unnamed;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;

/** Takes an image file dropped onto the path field of the scan import dialog. */
public class DropHandler extends DropTarget {

	private static final long serialVersionUID = 1L;

	private final ScanImportDialog dialog;

	public DropHandler(ScanImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public synchronized void drop(DropTargetDropEvent event) {
		File file = InputDropHandler.droppedFile(event);
		if (file != null)
			dialog.pathField.setText(file.getPath());
	}
}
