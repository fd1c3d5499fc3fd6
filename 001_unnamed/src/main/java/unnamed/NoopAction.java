package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/** The lock button's action of the transform panels: the lock they all share follows the button. */
public class NoopAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public NoopAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof AbstractButton button)
			TransformPanel.locked = button.isSelected();
	}
}
