package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Lays the file chooser out again when its dialog is resized. */
class ComponentResizeHandler extends ComponentAdapter {
	private final IconFileChooser owner;

	ComponentResizeHandler(IconFileChooser owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		owner.revalidate();
		owner.repaint();
	}
}
