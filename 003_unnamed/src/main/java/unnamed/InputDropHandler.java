package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Takes a folder dropped on the analyzer's input field as the folder to analyze.
 */
public class InputDropHandler extends DropTarget {

	private static final long serialVersionUID = 1L;

	private final AnalyzerFrame frame;

	public InputDropHandler(AnalyzerFrame frame) {
		this.frame = frame;
	}

	/**
	 * @return the first file of the drop, or null
	 */
	static File droppedFile(DropTargetDropEvent event) {
		event.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			event.dropComplete(true);
			return files.isEmpty() ? null : (File) files.get(0);
		} catch (Exception e) {
			event.dropComplete(false);
			AppLog.logger.debug(AppLog.stackTraceOf(e));
			return null;
		}
	}

	@Override
	public synchronized void drop(DropTargetDropEvent event) {
		File file = droppedFile(event);
		if (file != null) {
			frame.loadInput(file.getAbsolutePath());
		}
	}
}
