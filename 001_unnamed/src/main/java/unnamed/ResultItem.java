package unnamed;

/** A value a query of the project found, with the path it was found at. */
public class ResultItem {

	private final String path;
	private final Object value;

	public ResultItem(String path, Object value) {
		this.path = path;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
