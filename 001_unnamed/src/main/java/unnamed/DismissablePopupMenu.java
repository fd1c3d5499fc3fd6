/*
 * Popup menu that closes itself in response to globally dispatched AWT events rather than menu
 * selection changes. Key presses hide it while it is showing, and mouse clicks outside both the
 * popup and its anchor hide it too.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class DismissablePopupMenu extends JPopupMenu implements AWTEventListener {

	private static final long serialVersionUID = 1L;
	private final Component anchor;
	final Component invoker;

	public DismissablePopupMenu(Component invoker, Component anchor) {
		this.invoker = invoker;
		this.anchor = anchor;
	}

	/**
	 * Left empty so that menu selection changes do not hide the popup.
	 */
	@Override
	public void menuSelectionChanged(boolean isIncluded) {
	}

	@Override
	public void eventDispatched(AWTEvent e) {
		String flag = Flags.current();
		if (e instanceof KeyEvent && isShowing()) {
			setVisible(false);
			if (flag != null)
				return;
		}

		if (e.getID() != MouseEvent.MOUSE_CLICKED)
			return;

		if (!isShowing())
			return;

		Point location = ((MouseEvent) e).getLocationOnScreen();

		Rectangle r = getBounds();
		// getBounds gives a position relative to the parent, so it is replaced with the screen
		// location to match the click's screen coordinates.
		r.setLocation(getLocationOnScreen());
		if (anchor.isShowing()) {
			Rectangle ownerRect = anchor.getBounds();
			ownerRect.setLocation(anchor.getLocationOnScreen());
			if (r.contains(location) || ownerRect.contains(location))
				return;

			// A click outside both the popup and the anchor closes it, and a non-null flag skips
			// the check below.
			setVisible(false);
			if (flag != null)
				return;
		}
		if (!r.contains(location))
			setVisible(false);
	}
}
