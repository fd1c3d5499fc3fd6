/*
 * Builds a two-column table of the project's model settings, one row per key and value, and shows
 * it, scrollable, in the centre of the panel.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The settings dialog's tab listing the settings of the views, by key. */
public class ThirdTabPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public ThirdTabPanel(AppContext4 project) {
		super(new BorderLayout());
		DefaultTableModel model = new DefaultTableModel(0, 2);
		// A missing model or missing settings leave the table empty instead of failing.
		PropertyMap settings = project.getModel() == null ? null : project.getModel().getSettings();
		if (settings != null)
			for (Map.Entry<Object, Object> entry : settings.entrySet())
				model.addRow(new Object[] { entry.getKey(), entry.getValue() });
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}
}
