package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Shows or hides an edition column of the export window as its box is (un)checked. */
class ColumnToggleListener implements ActionListener {
	private final ExportFrame owner;
	private final int column;

	ColumnToggleListener(ExportFrame owner, int column) {
		this.owner = owner;
		this.column = column;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.setColumnWidths(column, 70, 100);
	}
}
