package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Stream;

/**
 * A row of the project's layer tables that names its own keys, values and context menu: a document of the project
 * ({@link ProjectDocument}).
 */
public interface Layered extends RowContext {

	Stream<EntrySource> getEntrySources();

	String getTypeName();

	/** @return the value named by the key, read with the further keys {@code args} where it takes some */
	Object getValue(String key, String... args);

	/** @return the value named by the path of keys: its first key, read with the others */
	default Object getValue(String[] path) {
		return getValue(path[0], Arrays.copyOfRange(path, 1, path.length));
	}

	Collection<MenuEntry> getMenuEntries(ActionContext context);

	/** Tells the row's observers that the value of the key changed. */
	default void valueChanged(EntrySource key, Object value) {
		publishValue(key, value);
	}

	@Override
	default Stream<EntrySource> items() {
		return getEntrySources();
	}
}
