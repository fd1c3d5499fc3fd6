/*
 * Action that asks the main frame's controller for its undo manager and has it take back the last
 * edit.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Takes the last change of the project back.
 */
public class UndoAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public UndoAction(MainFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The undo is only tried when the manager reports that one is possible, so with an empty
		// history the action does nothing.
		if (frame.getController().getUndoManager().canUndo()) {
			frame.getController().getUndoManager().undo();
		}
	}
}
