package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The settings stored in a project file.
 */
public class ProjectData extends App {

	public static final String NAME = "name", TITLE = "title", VERSION = "version", UUID_KEY = "uuid",
			BASE_DIR = "baseDir", PROTECTED = "protected", LOCKED = "locked", HOSTS = "hosts";

	public String getName() {
		return properties.getProperty(NAME, file == null ? "" : file.getFileName().toString());
	}

	@Override
	public String getTitle() {
		return properties.getProperty(TITLE, getName());
	}

	public String getVersion() {
		return properties.getProperty(VERSION, "");
	}

	/**
	 * @return the project's folder: the stored one, else the folder of its file, else the working directory
	 */
	public Path getBaseDir() {
		String dir = properties.getProperty(BASE_DIR);
		if (dir != null) {
			return Paths.get(dir);
		}
		return file == null ? Paths.get("").toAbsolutePath() : file.toAbsolutePath().getParent();
	}

	public boolean isProtected() {
		return Boolean.parseBoolean(properties.getProperty(PROTECTED));
	}

	public boolean isLocked() {
		return Boolean.parseBoolean(properties.getProperty(LOCKED));
	}
}
