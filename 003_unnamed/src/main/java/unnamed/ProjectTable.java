package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTreeTable;

/**
 * A tree table of the main window: the tree of one source, with the columns its configuration names.
 */
public class ProjectTable extends JXTreeTable implements SearchListener {

	private static final long serialVersionUID = 1L;

	protected final ModelSource source;
	protected final PropertyMap settings;
	protected final PropertyMap alignments;
	protected final PropertyMap thresholds;
	protected final ArrayList<String> highlighted;
	protected final PropertyMap options;

	/**
	 * @param source the tree shown
	 * @param model the rows of the tree
	 * @param columns the column names
	 * @param settings the settings of the tables
	 * @param enabled whether the table takes input
	 * @param maxDepth the depth to which the tree opens, or a negative number for all
	 * @param alignments the alignment of each column
	 * @param thresholds the threshold of each column
	 * @param highlighted the names of the rows shown highlighted, or null
	 * @param options further options, or null
	 */
	public ProjectTable(ModelSource source, ColumnTreeModel model, String[] columns, PropertyMap settings, boolean enabled,
			int maxDepth, PropertyMap alignments, PropertyMap thresholds, ArrayList<String> highlighted, PropertyMap options) {
		super(model);
		this.source = source;
		this.settings = settings;
		this.alignments = alignments;
		this.thresholds = thresholds;
		this.highlighted = highlighted;
		this.options = options;
		setEnabled(enabled);
		setRootVisible(false);
		for (int row = 0; row < getRowCount(); row++) {
			if (maxDepth < 0 || getPathForRow(row).getPathCount() <= maxDepth) {
				expandRow(row);
			}
		}
	}

	/**
	 * @return the column that shows highlighted rows, or -1 when no row is highlighted
	 */
	public int getRendererColumn() {
		return highlighted == null || highlighted.isEmpty() ? -1 : 0;
	}

	public boolean isHighlighted(Object value) {
		return highlighted != null && highlighted.contains(String.valueOf(value));
	}

	public ModelSource getSource() {
		return source;
	}

	/** Selects the rows of the items, scrolls to them and brings the table's tab to the front. */
	public void showItems(Stream<?> items) {
		List<?> wanted = items.toList();
		expandAll();
		clearSelection();
		for (int row = 0; row < getRowCount(); row++) {
			if (getPathForRow(row).getLastPathComponent() instanceof FileNode node && wanted.contains(node.getSource())) {
				addRowSelectionInterval(row, row);
				scrollRowToVisible(row);
			}
		}
		JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
		for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
			if (SwingUtilities.isDescendingFrom(this, tabs.getComponentAt(i))) {
				tabs.setSelectedIndex(i);
			}
		}
	}

	/** Selects the first shown row whose item matches the search's conditions. */
	@Override
	public void searchPerformed(SearchEvent event) {
		clearSelection();
		for (Object value : event.getData() == null ? java.util.List.of() : event.getData().values()) {
			if (value instanceof Condition2 conditions) {
				for (int row = 0; row < getRowCount(); row++) {
					Object node = getPathForRow(row).getLastPathComponent();
					if (node instanceof FileNode file && file.getSource() != null && conditions.matches(file.getSource())) {
						setRowSelectionInterval(row, row);
						scrollRowToVisible(row);
						return;
					}
				}
			}
		}
	}

	@Override
	public void searchCleared(SearchEvent event) {
		clearSelection();
	}
}
