/*
 * An action whose every trigger calls the detection-results window's exportResults; the window
 * does the export, and this action keeps only its name.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Exports the results of the detection-results window to spreadsheets. */
class ResultsExportAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final MainWindow4 window;

	ResultsExportAction(MainWindow4 window, String name, Entity entity) {
		super(name);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.exportResults();
	}
}
