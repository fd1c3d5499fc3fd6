package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/** Repaints a layer's point table when its window gets the focus back. */
class FocusHandler3 implements WindowFocusListener {
	final EntryTableFrame owner;
	final Project3 structure;

	FocusHandler3(EntryTableFrame owner, Project3 structure) {
		this.owner = owner;
		this.structure = structure;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		owner.repaint();
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
	}
}
