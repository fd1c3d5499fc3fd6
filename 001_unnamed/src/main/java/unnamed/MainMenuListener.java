/*
 * A menu listener for the start frame whose three callbacks are empty; it only keeps a reference
 * to the owner frame.
 */
package unnamed;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** Menu listener of the start frame's menu. */
class MainMenuListener implements MenuListener {
	final MainFrame4 owner;

	MainMenuListener(MainFrame4 owner) {
		this.owner = owner;
	}

	@Override
	public void menuSelected(MenuEvent e) {
	}

	@Override
	public void menuDeselected(MenuEvent e) {
	}

	@Override
	public void menuCanceled(MenuEvent e) {
	}
}
