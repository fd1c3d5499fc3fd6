package unnamed;

import java.util.ArrayList;
import java.util.stream.Stream;

/**
 * A tree table of the main window, on its own tab.
 */
public class PathTreeTable extends ProjectTable {

	private static final long serialVersionUID = 1L;

	public PathTreeTable(ModelSource source, ColumnTreeModel model, String[] columns, PropertyMap settings, boolean enabled,
			int maxDepth, PropertyMap alignments, PropertyMap thresholds, ArrayList<String> highlighted, PropertyMap options) {
		super(source, model, columns, settings, enabled, maxDepth, alignments, thresholds, highlighted, options);
	}

	/** Shows the row of the contact. */
	public void showContact(MainFrame frame, Object contact) {
		showItems(Stream.of(contact));
	}

	/** Shows the row of the directory. */
	public void showDirectory(MainFrame frame, Bond directory) {
		showItems(Stream.of(directory));
	}
}
