package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/** Takes an image file dropped onto the path field of the scan import dialog. */
public class DropHandler extends DropTarget {

	private static final long serialVersionUID = 1L;

	private final ScanImportDialog dialog;

	public DropHandler(ScanImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public synchronized void drop(DropTargetDropEvent event) {
		event.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			if (!files.isEmpty())
				dialog.pathField.setText(((File) files.get(0)).getPath());
			event.dropComplete(true);
		} catch (Exception e) {
			AppLog.LOG.error(AppLog.stackTrace(e));
			event.dropComplete(false);
		}
	}
}
