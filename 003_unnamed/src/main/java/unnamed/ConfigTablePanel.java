package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A sortable table of configuration entries ({@link ConfigTableModel}) with a line telling the selected row
 * ({@link RowSelectionListener}); with {@code debug}, the model prints each change.
 */
public class ConfigTablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	final boolean debug;
	final JTable table;
	final JLabel label = new JLabel(" ");

	public ConfigTablePanel(boolean debug) {
		super(new BorderLayout());
		this.debug = debug;
		table = new JTable(new ConfigTableModel(this));
		table.setAutoCreateRowSorter(true);
		table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(label, BorderLayout.SOUTH);
	}
}
