package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Clears the report of the last job of the detection-results window and shows the selection again. */
class ResultsClearAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final MainWindow4 window;

	ResultsClearAction(MainWindow4 window, String name) {
		super(name);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.report.clear();
		window.refreshViews();
	}
}
