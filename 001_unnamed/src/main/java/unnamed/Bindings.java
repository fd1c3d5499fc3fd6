package unnamed;

import java.util.function.Function;

/** Makes the keys of single values. */
public final class Bindings {

	private Bindings() {
	}

	/** A key whose value the getter reads from the row and which may not be edited. */
	public static <R, V> Binding<V> readOnly(FieldKind kind, String name, Function<R, V> getter) {
		return new RowContext.Entry<>(kind, name, getter, null, row -> AccessState.READ_ONLY);
	}
}
