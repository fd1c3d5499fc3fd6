package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Filters the import dialog's table again as its filter text is typed. */
class FilterListener implements DocumentListener {
	private final ImportDialog dialog;

	FilterListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		dialog.refreshTable();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		dialog.refreshTable();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		dialog.refreshTable();
	}
}
