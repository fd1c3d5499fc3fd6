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

	private final java.util.List<ExportSource> stations = new java.util.ArrayList<>();
	private final java.util.List<ImageItem> entries = new java.util.ArrayList<>();
	private volatile boolean running;

	public java.util.List<ExportSource> getStations() {
		return stations;
	}

	/** @return the station of the batch that the files of the folder go to: the one named after it, made when first asked for */
	public ExportSource findItem(java.nio.file.Path folder) {
		String label = folder.getFileName().toString();
		for (ExportSource station : stations)
			if (station.getLabel().equals(label))
				return station;
		ExportSource station = new ExportSource(label);
		stations.add(station);
		return station;
	}

	/** Takes the item into the batch, under the station; an item of the same name already there stays unless {@code replace}. */
	public void add(ImageItem item, ExportSource station, boolean replace, ErrorReporter reporter) {
		if (contains(item.getName())) {
			if (!replace)
				return;
			entries.removeIf(other -> java.util.Objects.equals(other.getName(), item.getName()));
			station.getItems().removeIf(other -> java.util.Objects.equals(other.getName(), item.getName()));
			for (ExportSource former : stations)
				former.getItems().removeIf(other -> java.util.Objects.equals(other.getName(), item.getName()));
		}
		entries.add(item);
		station.getItems().add(item);
	}

	/** @return whether the batch holds an item of the name */
	public boolean contains(String name) {
		return entries.stream().anyMatch(item -> java.util.Objects.equals(item.getName(), name));
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/** @return what ends the running batch */
	public Finisher getFinisher() {
		return new Finisher();
	}

	/** Ends the batch: hands each of its items to the completion, then the batch stops running. */
	public class Finisher {
		public void setCompletion(java.util.function.Predicate<ImageItem> completion) {
			for (ImageItem item : entries)
				completion.test(item);
			running = false;
		}
	}

	/** @return the image of the batch with the given name: of the images of its row, when a row is its key; else null */
	public ImageItem findItem(String name) {
		if (key instanceof DocumentRegistry)
			for (ImageItem item : ((DocumentRegistry) key).getImageItems())
				if (java.util.Objects.equals(item.getName(), name))
					return item;
		return null;
	}

	/** The batch is its own site information: its stations are the local areas of the site. */
	public Batch getSiteInfo() {
		return this;
	}

	public boolean hasLocalAreas() {
		return !stations.isEmpty();
	}

	/** @return the open batch of the key; when there is none, a new one if asked for, else null */
	public static Batch lookup(Object key, boolean create) {
		return create ? OPEN.computeIfAbsent(key, Batch::new) : OPEN.get(key);
	}

	/** @return the point as the project files write it: its coordinates to three decimals, separated by blanks */
	public static String formatPoint(geometry.Point33 point) {
		return round(point.x) + " " + round(point.y) + " " + round(point.z);
	}

	/** @return the point that {@link #formatPoint} wrote (its batch, if any, stores points as they are), or null for a blank text */
	public static geometry.Point32 parsePoint(String text, Batch batch) {
		String[] parts = text.trim().split("\\s+");
		if (parts.length < 3)
			return null;
		return new geometry.Point32(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
	}

	private static float round(float value) {
		return Math.round(value * 1000.0) / 1000.0f;
	}

	/** @return whether a batch is open for the key */
	public static boolean contains(Object key) {
		return OPEN.containsKey(key);
	}
}
