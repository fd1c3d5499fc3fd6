package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Checks the value typed in MainWindow2 and lets it run only with a valid value and folder. */
class ValueKeyListener extends KeyAdapter {

	private final MainWindow2 owner;

	ValueKeyListener(MainWindow2 owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.pathValid = owner.validateNumberField(owner.valueField);
		MainWindow2.runButton.setEnabled(owner.loadInputPath() && owner.pathValid);
	}
}
