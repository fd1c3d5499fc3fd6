/*
 * Swing action that, on each press, asks the frame's controller to refresh what it shows; the
 * frame is kept only to reach that controller.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the project's tables anew.
 */
public class RefreshAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public RefreshAction(MainFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.getController().refresh();
	}
}
