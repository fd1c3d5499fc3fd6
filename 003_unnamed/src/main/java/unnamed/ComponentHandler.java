package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Ends the recording of the record dialog when the dialog is hidden. */
class ComponentHandler extends ComponentAdapter {

	private final RecordDialog dialog;

	ComponentHandler(RecordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void componentHidden(ComponentEvent event) {
		dialog.reset();
	}
}
