package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Writes the settings dialog's placement controls to the current source when one changes. */
public class ScaleSliderListener implements ChangeListener {

	private final SettingsDialog dialog;

	public ScaleSliderListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		dialog.pushToSettings();
	}
}
