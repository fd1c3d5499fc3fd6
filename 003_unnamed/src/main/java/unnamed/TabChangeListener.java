package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the summary button's tip on what the open tab of the main window holds.
 */
public class TabChangeListener implements ChangeListener {

	private final MainFrame frame;

	public TabChangeListener(MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (frame.toggleButton != null) {
			frame.toggleButton.setToolTipText(frame.buildTabSummary());
		}
	}
}
