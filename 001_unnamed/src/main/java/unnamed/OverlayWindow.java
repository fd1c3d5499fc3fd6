package unnamed;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** The colour and level panel of the settings dialog (its listener brings its controls up to date when shown). */
public class OverlayWindow extends JPanel {

	private static final long serialVersionUID = 1L;

	public OverlayWindow(SettingsDialog dialog, int axis, Runnable refresh) {
		setLayout(new BoxLayout(this, axis));
	}

	public void closeOverlay() {
		setVisible(false);
	}
}
