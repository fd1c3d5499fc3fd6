package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the summary button's tip on what the open tab of the main window holds.
 */
public class TabChangeListener implements ChangeListener {

	private final MainFrame frame;
	private final PreferencesDialog dialog;

	public TabChangeListener(MainFrame frame) {
		this.frame = frame;
		this.dialog = null;
	}

	/** Keeps the tab icons of the preferences dialog on the open tab. */
	public TabChangeListener(PreferencesDialog dialog) {
		this.frame = null;
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (dialog != null) {
			dialog.updateTabIcons();
		} else if (frame.toggleButton != null) {
			frame.toggleButton.setToolTipText(frame.buildTabSummary());
		}
	}
}
