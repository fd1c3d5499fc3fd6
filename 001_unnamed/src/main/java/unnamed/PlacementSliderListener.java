package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Writes the settings dialog's controls to the current source when one of them changes. */
public class PlacementSliderListener implements ChangeListener {

	private final SettingsDialog dialog;

	public PlacementSliderListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		dialog.pushToSettings();
	}
}
