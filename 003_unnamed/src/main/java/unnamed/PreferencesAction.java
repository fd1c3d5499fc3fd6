package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Opens the preferences dialog of the program over the main window. */
public class PreferencesAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final MainFrame frame;

	public PreferencesAction(MainFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new PreferencesDialog(frame, AppContext4.getContext()).showDialog();
	}
}
