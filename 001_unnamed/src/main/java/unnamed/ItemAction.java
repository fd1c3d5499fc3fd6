package unnamed;

/** A row of an options form: the caption and the key of a value in a row, and the field that edits it. */
public class ItemAction implements RowItem {

	private final Messages caption;
	private final EntrySource key;
	private final RowContext row;

	public ItemAction(Messages caption, EntrySource key, RowContext row) {
		this.caption = caption;
		this.key = key;
		this.row = row;
	}

	/** @return the field for the kind of the key's value: a choice of constants, else a measurement field */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> ValueField<T> createField() {
		FieldKind kind = key instanceof RowContext.Entry<?, ?> entry ? entry.getValueType() : FieldKind.SCALE;
		Object value = row.read(key);
		if (kind == FieldKind.ENUMERATION && value instanceof Enum<?> constant)
			return new ComboBoxField(new ChoiceItem<>(caption, null, row, key,
					constant.getDeclaringClass().getEnumConstants(), option -> ((Enum<?>) option).name()));
		UnitKind unit = kind == FieldKind.LENGTH ? UnitKind.LENGTH
				: kind == FieldKind.ANGLE ? UnitKind.ANGLE : UnitKind.NUMBER;
		return (ValueField<T>) new ValueTextField(new SliderItem(caption, kind, row, key, unit, null, new LayoutBuilder()));
	}
}
