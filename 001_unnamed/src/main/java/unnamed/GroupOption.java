package unnamed;

import java.util.List;

/** A titled group of rows of an options form, laid out in the given style. */
public class GroupOption implements RowItem {

	private final Messages caption;
	private final ItemStyle style;
	private final List<RowItem> rows;

	public GroupOption(Messages caption, int mode, ItemStyle style, RowItem... rows) {
		this.caption = caption;
		this.style = style;
		this.rows = List.of(rows);
	}

	public Messages getCaption() {
		return caption;
	}

	public ItemStyle getStyle() {
		return style;
	}

	public List<RowItem> getRows() {
		return rows;
	}
}
