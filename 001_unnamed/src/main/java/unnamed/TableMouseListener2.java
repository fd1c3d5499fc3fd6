package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** Hands a component's mouse events to the window that handles them (an item, object or group editor, a point table, a selection dialog). */
class TableMouseListener2 implements MouseListener {
	private final MouseListener owner;

	TableMouseListener2(MouseListener owner) {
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
