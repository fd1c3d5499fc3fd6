package unnamed;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;

/**
 * Takes a file dropped on the analyzer's output field as the report file.
 */
public class OutputDropHandler extends DropTarget {

	private static final long serialVersionUID = 1L;

	private final AnalyzerFrame frame;

	public OutputDropHandler(AnalyzerFrame frame) {
		this.frame = frame;
	}

	@Override
	public synchronized void drop(DropTargetDropEvent event) {
		File file = InputDropHandler.droppedFile(event);
		if (file != null) {
			frame.setOutput(file.getAbsolutePath(), true);
		}
	}
}
