package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/** Repaints the group editor when its window gets the focus back. */
class FocusHandler4 implements WindowFocusListener {
	final GroupFrame owner;

	FocusHandler4(GroupFrame owner) {
		this.owner = owner;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		owner.repaint();
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
	}
}
