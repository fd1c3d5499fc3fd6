package unnamed;

import java.util.List;

/** Column setup of a page table: per-column options, the columns shown and the width of the tree column. */
public class ColumnConfig {

	final Object columns;
	final PropertyMap options;
	final List<String> shown;
	final String treeColumn;
	final int width;

	public ColumnConfig(Object columns, PropertyMap options, List<String> shown, String treeColumn, int width) {
		this.columns = columns;
		this.options = options;
		this.shown = shown;
		this.treeColumn = treeColumn;
		this.width = width;
	}
}
