package unnamed;

import java.util.Observer;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * A row of a property table: an object whose values are read and written by {@link EntrySource} keys.
 * Its implementations name the members differently; the defaults hand each name on to the next.
 */
public interface RowContext extends BaseContext {

	/** A key of the given kind and name whose value the getter reads from the row and the setter writes. */
	static <R, V> EntrySource create(FieldKind kind, String name, Function<R, V> getter, BiConsumer<R, V> setter,
			Function<R, AccessState> access) {
		return new Entry<>(kind, name, getter, setter, access);
	}

	static <R, V> EntrySource createEditable(FieldKind kind, String name, Function<R, V> getter,
			BiConsumer<R, V> setter, Function<R, AccessState> access) {
		return create(kind, name, getter, setter, access);
	}

	/** A key whose value the getter reads and the setter writes, telling whether it took the value. */
	static <R, V> Binding<V> editable(FieldKind kind, String name, Function<R, V> getter, BiPredicate<R, V> setter,
			Function<R, AccessState> access) {
		Entry<R, V> entry = new Entry<>(kind, name, getter, setter::test, access);
		entry.checked = setter;
		return entry;
	}

	static <R, V> EntrySource createReadOnly(FieldKind kind, String name, Function<R, V> getter) {
		return create(kind, name, getter, null, row -> AccessState.READ_ONLY);
	}

	default Object read(EntrySource key) {
		return getValue(key);
	}

	default boolean write(EntrySource key, Object value, boolean done) {
		return setValue(key, value, done);
	}

	default String displayValue(EntrySource key) {
		Object value = read(key);
		return value == null ? "" : value.toString();
	}

	default Object getValue(EntrySource key) {
		return key.getValue(this);
	}

	default boolean setValue(EntrySource key, Object value, boolean done) {
		return setValueChecked(key, value, done);
	}

	default boolean setValueChecked(EntrySource key, Object value, boolean done) {
		return key.setValue(this, value, done);
	}

	default AccessState getAccessState(EntrySource key, Object owner) {
		return getState(key, owner);
	}

	default AccessState getState(EntrySource key, Object owner) {
		return resolveAction(key, owner);
	}

	default AccessState resolveAction(EntrySource key, Object owner) {
		return key.getAccess(this);
	}

	default Stream<EntrySource> streamKeys() {
		return getKeys();
	}

	default Stream<EntrySource> getKeys() {
		return getChildFields();
	}

	default Stream<EntrySource> getChildFields() {
		return items();
	}

	default Stream<EntrySource> items() {
		return Stream.of();
	}

	default String getDisplayName() {
		return getTitle();
	}

	default String getTitle() {
		return getContextName();
	}

	default String getContextName() {
		return getClass().getSimpleName();
	}

	/** @return the rows of the context's options form: none unless the context has a form */
	default RowItem[] getOptions() {
		return new RowItem[0];
	}

	default void addObserver(EntrySource key, Observer observer) {
	}

	default void removeObserver(EntrySource key, Observer observer) {
	}

	default void publishValue(EntrySource key, Object value) {
	}

	/** A key made by {@link #create}: reads, writes and enables through the row's own members. */
	final class Entry<R, V> implements Binding<V> {
		final FieldKind kind;
		final String name;
		final Function<R, V> getter;
		final BiConsumer<R, V> setter;
		final Function<R, AccessState> access;
		private BiPredicate<R, V> checked;

		Entry(FieldKind kind, String name, Function<R, V> getter, BiConsumer<R, V> setter,
				Function<R, AccessState> access) {
			this.kind = kind;
			this.name = name;
			this.getter = getter;
			this.setter = setter;
			this.access = access;
		}

		@Override
		public String name() {
			return name;
		}

		public FieldKind getValueType() {
			return kind;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getValue(BaseContext row) {
			return getter.apply((R) row);
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean setValue(RowContext row, Object value, boolean done) {
			if (setter == null)
				return false;
			if (checked != null)
				return checked.test((R) row, (V) value);
			setter.accept((R) row, (V) value);
			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		public AccessState getAccess(RowContext row) {
			return access.apply((R) row);
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
