package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import bibliothek.util.Path;

/** A dockable view of properties: a tool bar above a table of the properties' names and values. */
public abstract class AbstractPropertiesDockable extends DockableBase {

	protected JToolBar imaging;
	protected JComponent deviceBuffer;
	private JPanel content;

	protected AbstractPropertiesDockable(AppContext4 context, Path id, PropertyMap properties) {
		super(context, id);
	}

	protected void createComponents() {
		content = new JPanel(new BorderLayout());
	}

	protected void configureComponents() {
		setLayout(new BorderLayout());
		initialize();
	}

	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		return toolBar;
	}

	/** @return the table of the properties' names and values */
	protected JComponent createDeviceBuffer(PropertyMap properties) {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "", "" }, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		if (properties != null)
			for (Map.Entry<Object, Object> entry : properties.entrySet())
				model.addRow(new Object[] { entry.getKey(), entry.getValue() });
		return new JTable(model);
	}

	protected void layoutComponents() {
		content.add(imaging, BorderLayout.NORTH);
		content.add(new JScrollPane(deviceBuffer), BorderLayout.CENTER);
		add(content);
	}

	/** @return what the view shows, for its information button */
	public abstract String getDescription();

	@Override
	public Component getViewComponent() {
		return content;
	}
}
