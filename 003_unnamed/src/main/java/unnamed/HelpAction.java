package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the window about the program.
 */
public class HelpAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public HelpAction(MainFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new SplashFrame(AppContext.current(), frame.getTitle(), (AppInfo) AppContext.current().getInfo()).setVisible(true);
	}
}
