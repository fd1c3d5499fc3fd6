package unnamed;

/**
 * The order to load the project in a folder, with the options of the load.
 */
public class Command {

	private final String path;
	private final PropertyMap options;

	public Command(String path, PropertyMap options) {
		this.path = path;
		this.options = options;
	}

	public String getPath() {
		return path;
	}

	public PropertyMap getOptions() {
		return options;
	}
}
