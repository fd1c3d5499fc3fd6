package unnamed;

/** What a measurement field edits: a value of a kind of unit, checked by a validator. */
public class SliderItem extends FieldItem {

	public final LayoutBuilder settings;
	private final UnitKind unitKind;
	private final ValueValidator validator;

	public SliderItem(Messages caption, FieldKind kind, RowContext context, EntrySource source, UnitKind unitKind,
			ValueValidator validator, LayoutBuilder settings) {
		super(caption, null, kind, context, source);
		this.unitKind = unitKind;
		this.validator = validator;
		this.settings = settings;
	}

	public UnitKind getUnitKind() {
		return unitKind;
	}

	public ValueValidator getValidator() {
		return validator;
	}
}
