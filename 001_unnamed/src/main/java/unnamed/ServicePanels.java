package unnamed;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The panels of the settings dialog's service tab. */
public final class ServicePanels {

	private ServicePanels() {
	}

	/** @return a table of the fitting settings and their values */
	public static JComponent createPanel(Registry registry) {
		DefaultTableModel model = new DefaultTableModel(0, 2);
		registry.streamKeys().forEach(key -> model.addRow(new Object[] { key, registry.getValue(key) }));
		return new JScrollPane(new JTable(model));
	}
}
