package unnamed;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/** Repaints an item editor when its window gets the focus back. */
class FocusRefresher implements WindowFocusListener {
	private final Window owner;

	FocusRefresher(Window owner) {
		this.owner = owner;
	}

	FocusRefresher(Window owner, Project3 store) {
		this(owner);
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		owner.repaint();
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
	}
}
