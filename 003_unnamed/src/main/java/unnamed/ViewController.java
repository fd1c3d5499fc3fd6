package unnamed;

import java.util.ArrayList;
import java.util.stream.Stream;

/**
 * A tree table of the main window, on its own tab.
 */
public class ViewController extends ProjectTable {

	private static final long serialVersionUID = 1L;

	public ViewController(ModelSource source, ColumnTreeModel model, String[] columns, PropertyMap settings, boolean enabled,
			int maxDepth, PropertyMap alignments, PropertyMap thresholds, ArrayList<String> highlighted, PropertyMap options) {
		super(source, model, columns, settings, enabled, maxDepth, alignments, thresholds, highlighted, options);
	}

	/** Shows all items in the project's view. */
	public void showAll(MainFrame frame) {
		frame.getProject().getView().setHidden(null, false);
	}

	/** Hides all items of the project's view. */
	public void hideAll(MainFrame frame) {
		frame.getProject().getView().setHidden(null, true);
	}

	/** Shows all items in the project's view, read anew from the project. */
	public void resetView(MainFrame frame) {
		showAll(frame);
		frame.getController().refresh();
	}

	public void hideNode(MainFrame frame, ItemNode node) {
		frame.getProject().getView().setHidden(node, true);
	}

	public void showNode(MainFrame frame, ItemNode node) {
		frame.getProject().getView().setHidden(node, false);
	}

	/** Shows the node's row, whose columns hold its details. */
	public void openDetails(Project3 controller, DetailedItemNode node) {
		showItems(Stream.of(node));
	}
}
