package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Keeps the main window above the other windows, or not.
 */
public class AlwaysOnTopAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public AlwaysOnTopAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.setAlwaysOnTop(!frame.isAlwaysOnTop());
	}
}
