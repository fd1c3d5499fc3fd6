package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The named entries of a document, in the order they were added (listed by {@link ComponentFactory#fillTableFromMap}). */
public class DocumentRegistry {

	private final Map<String, RegistryNode> nodes = new LinkedHashMap<>();

	/** The scale (1 to 10) and the span (1 to 20) that the element tool window's toolbar sets. */
	private static double scale = 1, radius = 1;

	public static double PROPERTY_KEY_C() {
		return scale;
	}

	public static void imaging(double value) {
		scale = value;
	}

	public static double getRadius() {
		return radius;
	}

	public static void onRadiusChanged(double value) {
		radius = value;
	}

	/** As a row of the tree tables: the images it lists, how it opens them, its tag, mark, scroll state and last search. */
	private final List<ImageItem> imageItems = new ArrayList<>();
	public OpenMode openMode = OpenMode.UHD;
	private String tag = "", lastSearch = "";
	private boolean marked;
	private int state;

	public List<ImageItem> getImageItems() {
		return imageItems;
	}

	/** @return the names of the row's images whose files are there */
	public List<String> getLoadedNames() {
		List<String> names = new ArrayList<>();
		for (ImageItem item : imageItems)
			if (item.getPath() != null && item.getPath().toFile().isFile())
				names.add(item.getName());
		return names;
	}

	/** @return the name of the row's reference image: its first; empty when it lists none */
	public String getReference() {
		return imageItems.isEmpty() ? "" : imageItems.get(0).getName();
	}

	/** @return the open batch of the row, or null */
	public Batch getBatch() {
		return Batch.lookup(this, false);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Whether the action of the given level may change the row: a marked row takes only the first level. */
	public boolean isAllowed(byte level) {
		return !marked || level < 2;
	}

	public String getLastSearch() {
		return lastSearch;
	}

	/** Searches the row's images for the text; @return those whose names hold it (begin with it unless {@code contains}) */
	public List<ImageItem> search(String text, boolean ignoreCase, boolean contains) {
		lastSearch = text;
		String key = ignoreCase ? text.toLowerCase() : text;
		List<ImageItem> found = new ArrayList<>();
		for (ImageItem item : imageItems) {
			String name = item.getName() == null ? "" : ignoreCase ? item.getName().toLowerCase() : item.getName();
			if (contains ? name.contains(key) : name.startsWith(key))
				found.add(item);
		}
		if (!found.isEmpty())
			state = imageItems.indexOf(found.get(0));
		return found;
	}

	public Map<String, RegistryNode> getNodes() {
		return nodes;
	}
}
