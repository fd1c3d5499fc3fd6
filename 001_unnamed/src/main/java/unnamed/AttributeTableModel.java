package unnamed;

import javax.swing.table.DefaultTableModel;

/** The entry table of an {@link AttributeTableDialog}: only its check column is edited, as a check box. */
class AttributeTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;
    private final AttributeTableDialog dialog;

    AttributeTableModel(AttributeTableDialog dialog, Object[][] rows, Object[] columnNames) {
        super(rows, columnNames);
        this.dialog = dialog;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == dialog.checkColumn ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == dialog.checkColumn;
    }
}
