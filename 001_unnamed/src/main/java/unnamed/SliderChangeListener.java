package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Recounts what the mode settings dialog's size slider takes in when it moves. */
class SliderChangeListener implements ChangeListener {

	private final ModeSettingsDialog dialog;

	SliderChangeListener(ModeSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		dialog.updateCountInfo();
	}
}
