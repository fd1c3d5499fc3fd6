/*
 * A key handler that registers itself with the application when it is built and accepts key events
 * only while the given text field has keyboard focus.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

class FocusKeyFilter extends JPanel implements KeyHandler {
	FocusKeyFilter(JTextField valueField) {
		field = valueField;
		Application.getInstance().register(this);
	}

	@Override
	public boolean isActiveForKey(KeyEvent event) {
		return field.hasFocus();
	}

	private static final long serialVersionUID = 1L;
	JTextField field;
}
