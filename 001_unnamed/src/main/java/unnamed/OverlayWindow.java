package unnamed;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** The colour and level panel of the settings dialog; it brings its controls up to date when shown. */
public class OverlayWindow extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Runnable refresh;

	public OverlayWindow(SettingsDialog dialog, int axis, Runnable refresh) {
		this.refresh = refresh;
		setLayout(new BoxLayout(this, axis));
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			refresh.run();
	}

	public void closeOverlay() {
		setVisible(false);
	}
}
