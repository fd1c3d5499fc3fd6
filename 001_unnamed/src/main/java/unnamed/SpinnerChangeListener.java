package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Renames the rows when the start index changes. */
class SpinnerChangeListener implements ChangeListener {
	private final MainFrame5 owner;

	SpinnerChangeListener(MainFrame5 owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		owner.updateRowNames();
	}
}
