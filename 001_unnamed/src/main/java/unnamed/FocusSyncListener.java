package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/** Brings the settings dialog's colour panel up to date when it gets the focus, and the views when it loses it. */
public class FocusSyncListener implements FocusListener {

	private final Runnable notifyModels;
	private final Runnable refreshMode;

	public FocusSyncListener(SettingsDialog dialog, Runnable notifyModels, Runnable refreshMode) {
		this.notifyModels = notifyModels;
		this.refreshMode = refreshMode;
	}

	@Override
	public void focusGained(FocusEvent e) {
		refreshMode.run();
	}

	@Override
	public void focusLost(FocusEvent e) {
		notifyModels.run();
	}
}
