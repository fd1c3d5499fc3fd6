package unnamed;

/**
 * Where a new project's folder comes from; the value is what the settings store as the last location.
 */
public enum ProjectSource {
	/** The default projects folder: stored as the empty location. */
	PROJECT_PATH;

	public String getValue() {
		return "";
	}
}
