package unnamed;

/** What a folder scan read from one file: its properties. */
public class ScanResult {

	private final PropertyMap properties;

	public ScanResult(PropertyMap properties) {
		this.properties = properties;
	}

	public PropertyMap getProperties() {
		return properties;
	}
}
