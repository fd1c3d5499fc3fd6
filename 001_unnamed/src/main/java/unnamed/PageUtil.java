package unnamed;

/** Helpers for pages read from an index file. */
public class PageUtil {

	/** Completes a page once all its lines are read: its node key is its data file, else its image. */
	public static void finish(Page page) {
		page.nodeKey = page.dataPath != null ? page.dataPath : page.imagePath;
		if (page.title == null)
			page.title = page.name;
	}
}
