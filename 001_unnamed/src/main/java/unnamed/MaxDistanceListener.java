package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Hands the settings dialog's slider value to the settings store; the store keeps it once the slider is let go. */
public class MaxDistanceListener implements ChangeListener {

	private final SettingsDialog dialog;

	public MaxDistanceListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		dialog.applyAltitude(dialog.maxDistanceSliderTwo.getValue(), !dialog.maxDistanceSliderTwo.getValueIsAdjusting());
	}
}
