package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Ends the recording of the record dialog when its window closes. */
class WindowHandler extends WindowAdapter {

	private final RecordDialog dialog;

	WindowHandler(RecordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		dialog.reset();
	}
}
