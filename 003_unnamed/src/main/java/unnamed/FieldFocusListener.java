package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Selects a text field's text when it gets the focus, so that typing replaces it.
 */
public class FieldFocusListener extends FocusAdapter {

	private final JTextComponent field;

	public FieldFocusListener(KeyEntryDialog dialog) {
		this.field = dialog.keyTextField;
	}

	/** For a value field of the application's forms. */
	public FieldFocusListener(JTextComponent field, Application application) {
		this.field = field;
	}

	@Override
	public void focusGained(FocusEvent e) {
		field.selectAll();
	}
}
