package unnamed;

/** The settings of the image and point caches: the most cache levels a file keeps. */
public class CacheSettings {

	private int limit;

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** @return the most levels a file of the given format keeps: the one limit of the settings, 0 for none set */
	public int getLimit(String format) {
		return limit;
	}
}
