package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A batch of processing run for one key (a project's settings): the batches that are open, by key. */
public class Batch {

	private static final Map<Object, Batch> OPEN = new ConcurrentHashMap<>();

	private final Object key;

	private Batch(Object key) {
		this.key = key;
	}

	/** @return the image of the batch with the given name: of the images of its row, when a row is its key; else null */
	public ImageItem findItem(String name) {
		if (key instanceof DocumentRegistry)
			for (ImageItem item : ((DocumentRegistry) key).getImageItems())
				if (java.util.Objects.equals(item.getName(), name))
					return item;
		return null;
	}

	/** @return the open batch of the key; when there is none, a new one if asked for, else null */
	public static Batch lookup(Object key, boolean create) {
		return create ? OPEN.computeIfAbsent(key, Batch::new) : OPEN.get(key);
	}

	/** @return the point as the project files write it: its coordinates to three decimals, separated by blanks */
	public static String formatPoint(geometry.Point33 point) {
		return round(point.x) + " " + round(point.y) + " " + round(point.z);
	}

	private static float round(float value) {
		return Math.round(value * 1000.0) / 1000.0f;
	}

	/** @return whether a batch is open for the key */
	public static boolean contains(Object key) {
		return OPEN.containsKey(key);
	}
}
