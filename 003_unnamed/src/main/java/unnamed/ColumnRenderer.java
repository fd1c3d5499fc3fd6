/*
 * Renders each cell the default way, then sets its font to bold or plain, depending on whether the
 * project table reports the cell's value as highlighted.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the highlighted rows of a table in bold.
 */
public class ColumnRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final ProjectTable table;

	public ColumnRenderer(ProjectTable table) {
		this.table = table;
	}

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
		Component c = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
		// deriveFont keeps the family and size that the default renderer just set and changes only
		// the style.
		c.setFont(c.getFont().deriveFont(table.isHighlighted(value) ? Font.BOLD : Font.PLAIN));
		return c;
	}
}
