package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Lays the rows of a {@link DetailPanel} out again when the panel is resized or shown. */
class DetailPanelComponentListenerHelper extends ComponentAdapter {

	private final DetailPanel panel;

	DetailPanelComponentListenerHelper(DetailPanel panel) {
		this.panel = panel;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		panel.reload();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		panel.reload();
	}
}
