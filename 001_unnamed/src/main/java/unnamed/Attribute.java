package unnamed;

/** A typed key of a row's values with its label, such as a property of an item or a setting. */
public interface Attribute extends EntrySource {

	FieldKind getValueType();

	Messages getMessages();

	/** Whether the value can be edited in the row. */
	AccessState getAccessFor(BaseContext row);
}
