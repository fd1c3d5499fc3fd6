package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Enables the key entry dialog's OK button while a key is typed in.
 */
public class TextChangeListener implements DocumentListener {

	private final KeyEntryDialog dialog;

	public TextChangeListener(KeyEntryDialog dialog) {
		this.dialog = dialog;
	}

	private void changed() {
		dialog.okButton.setEnabled(!dialog.keyTextField.getText().trim().isEmpty());
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		changed();
	}
}
