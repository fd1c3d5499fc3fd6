package unnamed;

import java.awt.Dimension;
import java.awt.Window;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** A tool window beside the main window that shows the properties of an item, by name and value. */
public class ToolWindow extends JDialog {

	private static final long serialVersionUID = 1L;

	private final DefaultTableModel rows = new DefaultTableModel(new Object[] { "", "" }, 0);

	public ToolWindow(Window owner, AudioSettings item, Dimension size) {
		super(owner, item.getName());
		for (Map.Entry<Object, Object> property : item.getProperties().entrySet())
			rows.addRow(new Object[] { property.getKey(), property.getValue() });
		add(new JScrollPane(new JTable(rows)));
		setSize(size);
		setLocationRelativeTo(owner);
	}

	/** @return the shown properties, a row each */
	public DefaultTableModel getRows() {
		return rows;
	}

	public void open() {
		setVisible(true);
	}
}
