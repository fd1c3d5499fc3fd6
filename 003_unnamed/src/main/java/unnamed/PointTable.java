package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;

/**
 * The table of the points of an item in the point edit dialog: a copy of each point, one row each, editable where
 * the item and the point are; the column widths are its settings.
 */
public class PointTable {

	/** The rows of the table: the points being edited. */
	public static class Model extends AbstractTableModel {

		private final List<ItemEntry> points = new ArrayList<>();
		private final boolean editable;

		Model(boolean editable) {
			this.editable = editable;
		}

		@Override
		public int getRowCount() {
			return points.size();
		}

		@Override
		public int getColumnCount() {
			return PointColumns.values().length;
		}

		@Override
		public String getColumnName(int column) {
			return PointColumns.values()[column].name();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return PointColumns.values()[column].getType();
		}

		@Override
		public Object getValueAt(int row, int column) {
			return PointColumns.values()[column].valueOf(points.get(row));
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return editable && points.get(row).isEditable() && column != PointColumns.idColumn.getIndex()
					&& column != PointColumns.editModeColumn.getIndex();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			PointColumns.values()[column].apply(points.get(row), value);
			fireTableCellUpdated(row, column);
		}

		/** @return the point at the row, or null when there is none */
		public ItemEntry getPointAt(int row) {
			return row >= 0 && row < points.size() ? points.get(row) : null;
		}

		public void removeRow(int row) {
			points.remove(row);
			fireTableRowsDeleted(row, row);
		}

		void add(ItemEntry point) {
			points.add(point);
			fireTableRowsInserted(points.size() - 1, points.size() - 1);
		}
	}

	private final Model model;
	private final JXTable table;

	public PointTable(AudioSettings profile) {
		model = new Model(profile.isEditable());
		table = new JXTable(model);
	}

	public JXTable getTable() {
		return table;
	}

	public Model getTableModel() {
		return model;
	}

	public Model getPointModel() {
		return model;
	}

	/** Adds a row holding a copy of the point. */
	public void addPoint(ItemEntry point) {
		model.add(point.copy());
	}

	/** @return the points of the rows, in their order */
	public List<ItemEntry> getPoints() {
		return new ArrayList<>(model.points);
	}

	/** Hides the column of the model index by giving it no width. */
	public void hideColumn(int index) {
		TableColumn column = table.getColumnModel().getColumn(table.convertColumnIndexToView(index));
		column.setMinWidth(0);
		column.setMaxWidth(0);
		column.setPreferredWidth(0);
	}

	/** @return the widths of the columns */
	public int[] getTableSettings() {
		int[] widths = new int[table.getColumnCount()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = table.getColumnModel().getColumn(i).getPreferredWidth();
		return widths;
	}

	/** Gives the columns the stored widths; none when there are none. */
	public void setConfig(int[] widths) {
		if (widths == null)
			return;
		for (int i = 0; i < widths.length && i < table.getColumnCount(); i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
	}

	public void refresh() {
		model.fireTableDataChanged();
	}
}
