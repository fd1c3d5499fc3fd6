/*
 * Hands each press of the filter window's reset button to the window's onReset method, and keeps
 * no state of its own.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The filter window's reset button. */
class ResetActionListener implements ActionListener {
	private final MainWindow3 owner;

	ResetActionListener(MainWindow3 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onReset();
	}
}
