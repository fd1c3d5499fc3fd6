package unnamed;

import java.util.ArrayList;

/**
 * A tree table of the main window, on its own tab.
 */
public class ItemTable extends ProjectTable {

	private static final long serialVersionUID = 1L;

	public ItemTable(ModelSource source, ColumnTreeModel model, String[] columns, PropertyMap settings, boolean enabled,
			int maxDepth, PropertyMap alignments, PropertyMap thresholds, ArrayList<String> highlighted, PropertyMap options) {
		super(source, model, columns, settings, enabled, maxDepth, alignments, thresholds, highlighted, options);
	}

	/** Shows the rows of the node's entries. */
	public void showEntries(MainFrame frame, ItemNode node) {
		showItems(node.getEntries());
	}
}
