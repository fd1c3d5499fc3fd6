package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a project file of the main window: its settings as properties.
 */
public class ProjectReader {

	private final InputStream in;

	public ProjectReader(InputStream in) {
		this.in = in;
	}

	/**
	 * @return the project's settings
	 */
	public Properties read() throws IOException {
		Properties properties = new Properties();
		properties.load(in);
		return properties;
	}
}
