package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Selects the key field's text when it gets the focus, so that typing replaces it.
 */
public class FieldFocusListener extends FocusAdapter {

	private final KeyEntryDialog dialog;

	public FieldFocusListener(KeyEntryDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void focusGained(FocusEvent e) {
		dialog.keyTextField.selectAll();
	}
}
