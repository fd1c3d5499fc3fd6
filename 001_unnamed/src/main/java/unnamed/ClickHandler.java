package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** Hands the member table's mouse events to the group editor. */
class ClickHandler implements MouseListener {
	private final MouseListener owner;

	ClickHandler(GroupFrame owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		owner.mouseClicked(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.mousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		owner.mouseReleased(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		owner.mouseEntered(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.mouseExited(e);
	}
}
