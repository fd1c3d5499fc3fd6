package unnamed;

import java.util.function.Function;

/** A field of an options form whose value is one of a list of choices, each shown by its text. */
public class ChoiceItem<T> extends FieldItem {

	private final T[] options;
	private final Function<T, String> format;

	public ChoiceItem(Messages caption, String toolTip, RowContext context, EntrySource source, T[] options,
			Function<T, String> format) {
		super(caption, toolTip, FieldKind.ENUMERATION, context, source);
		this.options = options;
		this.format = format;
	}

	public T[] getOptions() {
		return options;
	}

	/** @return the text that shows the choice */
	public String format(T option) {
		return option == null ? "" : format.apply(option);
	}
}
