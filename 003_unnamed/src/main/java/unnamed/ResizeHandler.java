package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.Window;

/**
 * Gives a window of fixed size its packed size back when it is resized.
 */
public class ResizeHandler extends ComponentAdapter {

	private final Window window;

	public ResizeHandler(Window window) {
		this.window = window;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		if (!window.getSize().equals(window.getPreferredSize())) {
			window.pack();
		}
	}
}
