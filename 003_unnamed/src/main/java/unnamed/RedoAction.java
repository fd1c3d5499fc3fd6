/*
 * Swing action that, on each press, redoes the last undone change through the undo manager of the
 * frame's controller.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Makes the change taken back again.
 */
public class RedoAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public RedoAction(MainFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// With nothing to redo, the press does nothing.
		if (frame.getController().getUndoManager().canRedo()) {
			frame.getController().getUndoManager().redo();
		}
	}
}
