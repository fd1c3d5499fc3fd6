package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a document's details column: the text, with the whole text as tool tip. */
class NodeCellRenderer extends DefaultTableCellRenderer {
    final SearchableTreeTable table;

    NodeCellRenderer(SearchableTreeTable table) {
        this.table = table;
    }

    @Override
    public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
        Component c = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
        setToolTipText(value == null ? null : value.toString());
        return c;
    }
}
