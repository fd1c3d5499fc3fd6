package unnamed;

import java.util.ArrayList;

/**
 * A tree table of the main window, on its own tab.
 */
public class SubmenuHost extends ProjectTable {

	private static final long serialVersionUID = 1L;

	public SubmenuHost(ModelSource source, ColumnTreeModel model, String[] columns, PropertyMap settings, boolean enabled,
			int maxDepth, PropertyMap alignments, PropertyMap thresholds, ArrayList<String> highlighted, PropertyMap options) {
		super(source, model, columns, settings, enabled, maxDepth, alignments, thresholds, highlighted, options);
	}

	/** Adds the item to the table's tree. */
	public void attach(MainFrame frame, Object item) {
		source.add(item);
		frame.getController().refresh();
	}

	/** Takes the item out of the table's tree. */
	public void detach(MainFrame frame, Object item) {
		FileNode root = source.getRootNode();
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			if (item.equals(root.getChildAt(i).getSource())) {
				root.removeChild(root.getChildAt(i));
			}
		}
		frame.getController().refresh();
	}
}
