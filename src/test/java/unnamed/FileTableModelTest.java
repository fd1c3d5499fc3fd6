package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class FileTableModelTest {

	/** A table over the model before any file is listed takes each column's declared class. */
	@Test
	void emptyTableTakesDeclaredColumnClasses() {
		FileTableModel model = new FileTableModel(null);
		JTable table = new JTable(model);

		assertEquals(FileType.class, table.getColumnClass(0));
		assertEquals(Integer.class, table.getColumnClass(4));
		assertEquals(String.class, table.getColumnClass(9));
	}
}
