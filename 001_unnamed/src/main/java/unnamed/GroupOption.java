package unnamed;

import java.util.List;

/** A titled group of rows of an options form, laid out in the given style. */
public class GroupOption implements RowItem {

	private final List<RowItem> rows;

	public GroupOption(Messages caption, int mode, ItemStyle style, RowItem... rows) {
		this.rows = List.of(rows);
	}

	public List<RowItem> getRows() {
		return rows;
	}
}
