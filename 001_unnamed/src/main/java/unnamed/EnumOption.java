package unnamed;

import java.util.function.Function;
import java.util.function.Supplier;

/** A row of an options form that chooses one of the constants its supplier gives, each shown by its name. */
public class EnumOption<T> extends ItemAction {

	private final Messages caption;
	private final EntrySource key;
	private final RowContext row;
	private final Supplier<T[]> values;
	private final Function<Object, String> names;
	private final Messages toolTip;

	public EnumOption(Messages caption, EntrySource key, RowContext row, Supplier<T[]> values,
			Function<Object, String> names, Messages toolTip) {
		super(caption, key, row);
		this.caption = caption;
		this.key = key;
		this.row = row;
		this.values = values;
		this.names = names;
		this.toolTip = toolTip;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <V> ValueField<V> createField() {
		return (ValueField<V>) new ComboBoxField(new ChoiceItem<T>(caption, toolTip == null ? null : toolTip.toString(), row,
				key, values.get(), names::apply));
	}
}
