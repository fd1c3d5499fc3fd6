package unnamed;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The table of a group's pairs in {@link PairSelectionDialog}: a row per pair, its key under the item name and its
 * value under the name ({@link ColumnIds}); the row chosen gives the selected pair.
 */
class PairTable {

	private final List<Pair<?, ?>> pairs = new ArrayList<>();
	private final DefaultTableModel model = new DefaultTableModel(new Object[ColumnIds.values().length], 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JTable table = new JTable(model);

	JTable getTable() {
		return table;
	}

	void addPair(Pair<?, ?> pair) {
		pairs.add(pair);
		addRow(pair);
	}

	private void addRow(Pair<?, ?> pair) {
		Object[] row = new Object[ColumnIds.values().length];
		row[ColumnIds.itemNameColumn.getIndex()] = pair.getKey();
		row[ColumnIds.nameColumn.getIndex()] = pair.getValue();
		model.addRow(row);
	}

	/** Selects the row of the index, or none when it is negative. */
	void selectRow(int index) {
		if (index < 0)
			table.clearSelection();
		else
			table.setRowSelectionInterval(table.convertRowIndexToView(index), table.convertRowIndexToView(index));
	}

	/** @return the pair of the selected row, or null */
	Pair<?, ?> getSelectedPair() {
		int row = table.getSelectedRow();
		return row < 0 ? null : pairs.get(table.convertRowIndexToModel(row));
	}

	/** Shows the pairs anew. */
	void reload() {
		model.setRowCount(0);
		pairs.forEach(this::addRow);
	}
}
