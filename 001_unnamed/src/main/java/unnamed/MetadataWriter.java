package unnamed;

import java.util.stream.Collectors;

/** The metadata of an item or a file: values by key, written as text one {@code key=value} line each. */
public class MetadataWriter {

	private final PropertyMap values = new PropertyMap();

	public void put(Object key, Object value) {
		values.put(key, value);
	}

	/** Takes over the values of the given metadata (none: nothing). */
	public void load(MetadataWriter other) {
		if (other != null)
			values.putAll(other.values);
	}

	/** @return the values as text, one {@code key=value} line each in the order they were put */
	public String getText() {
		return values.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
				.collect(Collectors.joining("\n"));
	}
}
