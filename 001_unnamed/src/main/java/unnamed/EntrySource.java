package unnamed;

/**
 * A key of the values a row holds (a property, a setting, an option of a dialog). A {@link RowContext} reads
 * and writes its values by these keys; a key made by {@link RowContext#create} reads and writes the row itself.
 */
public interface EntrySource {

	String name();

	/** This key as the given type, or null if it is not one. */
	default <T> T unwrap(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}

	/** What is known of this key's values: their type, a plain scalar unless the key tells otherwise. */
	default Descriptor getDescriptor() {
		return () -> ValueType.SCALAR_GENERIC;
	}

	/** The description of a key's values. */
	interface Descriptor {
		ValueType getValueType();
	}

	/** The value of this key in the row; null where the row itself holds it. */
	default Object getValue(BaseContext row) {
		return null;
	}

	/** Sets the value of this key in the row; false where the row itself holds it. */
	default boolean setValue(RowContext row, Object value, boolean done) {
		return false;
	}

	/** Whether the value can be edited in the row; null where the row decides. */
	default AccessState getAccess(RowContext row) {
		return null;
	}

	/** Keeps the value read under the column {@code id} as the item's attribute of that name. */
	static void apply(ImageItem item, String id, String value) {
		item.setAttribute(id, value, false);
	}

	/** The key of the item's shown values named {@code id}, or null. */
	static EntrySource lookup(String id, ImageItem item) {
		return item.getProperties().filter(p -> p.name().equals(id)).findFirst().orElse(null);
	}
}
