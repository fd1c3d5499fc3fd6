package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/** The scan tools' table of file rows ({@link Progress}), one column for each {@link ColumnId}. */
class FileTableModel2 extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private final List<Progress> rows = new ArrayList<>();
	private final JTable table = new JTable(this);

	JTable getTable() {
		return table;
	}

	/** Hides the column of model index {@code index}; the other columns keep their indexes. */
	void hideColumn(int index) {
		TableColumn column = table.getColumnModel().getColumn(index);
		column.setMinWidth(0);
		column.setPreferredWidth(0);
		column.setMaxWidth(0);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return ColumnId.values().length;
	}

	@Override
	public String getColumnName(int column) {
		return ColumnId.values()[column].getTitle();
	}

	@Override
	public Object getValueAt(int row, int column) {
		Progress p = rows.get(row);
		switch (ColumnId.values()[column]) {
		case FILETYPE:
			return p.getType();
		case FILEPATH:
			return p.getSourcePath();
		case FILENAME:
			return p.getFileName();
		case FILEEXT:
			return p.getExtension();
		case ID:
			return p.getId();
		case OUTPUTNAME:
			return p.getOutputName();
		case POSITION:
			return p.getPosition();
		case STATUS:
			return p.getStatus();
		case STATE:
			return p.getState();
		default:
			return p.getLabel();
		}
	}

	int size() {
		return rows.size();
	}

	int entryCount() {
		return size();
	}

	/** The row at {@code index}, or null past the end. */
	Progress getRow(int index) {
		return index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	Progress getEntry(int index) {
		return getRow(index);
	}

	int addRow(Progress row) {
		rows.add(row);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		return rows.size() - 1;
	}

	void addEntry(Progress row) {
		addRow(row);
	}

	void removeRow(int index) {
		rows.remove(index);
		fireTableDataChanged();
	}

	void removeEntry(int index) {
		removeRow(index);
	}

	void clear() {
		rows.clear();
		fireTableDataChanged();
	}

	void clearEntries() {
		clear();
	}

	void refresh() {
		fireTableDataChanged();
	}

	void fireUpdate() {
		refresh();
	}

	/** The number of rows of file type {@code type}. */
	int countType(FileType type) {
		return (int) rows.stream().filter(r -> r.getType() == type).count();
	}

	/** Another row than {@code row} whose column {@code column} holds {@code value}, or null. */
	Progress findDuplicate(Object value, int column, Progress row) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) != row && Objects.equals(value, getValueAt(i, column))) return rows.get(i);
		}
		return null;
	}
}
