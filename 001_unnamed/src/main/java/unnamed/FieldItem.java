package unnamed;

/**
 * What a field of an options form edits: the value that a key holds in a row, with the field's caption, tool tip
 * and kind of value.
 */
public class FieldItem {

	private final Messages caption;
	private final String toolTip;
	private final FieldKind kind;
	private final RowContext context;
	private final EntrySource source;

	public FieldItem(Messages caption, String toolTip, FieldKind kind, RowContext context, EntrySource source) {
		this.caption = caption;
		this.toolTip = toolTip;
		this.kind = kind;
		this.context = context;
		this.source = source;
	}

	public Messages getCaption() {
		return caption;
	}

	public String getToolTip() {
		return toolTip;
	}

	public FieldKind getKind() {
		return kind;
	}

	/** The row whose value the field edits. */
	public RowContext getContext() {
		return context;
	}

	/** The key of the value in the row. */
	public EntrySource getSource() {
		return source;
	}
}
