package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * A project that the program opens: its file, read as properties.
 */
public abstract class App {

	private static Path registeredFile;
	private static Class<? extends App> registeredType;
	private static Properties registeredDefaults;

	protected Path file;
	protected final Properties properties = new Properties();
	private Entity session;

	/**
	 * Sets the project file that the next run opens without asking, with the type it is read as.
	 */
	public static void register(Path file, Class<? extends App> type, Properties defaults) {
		registeredFile = file;
		registeredType = type;
		registeredDefaults = defaults;
	}

	/**
	 * @return the project registered to be opened, or null
	 */
	public static App registered() {
		return registeredFile == null ? null : read(registeredFile, registeredType, registeredDefaults);
	}

	/**
	 * Reads the project file as the given type.
	 *
	 * @return the project, or null when the file can't be read
	 */
	public static <T extends App> T read(Path file, Class<T> type, Properties defaults) {
		try {
			T app = type.getDeclaredConstructor().newInstance();
			if (defaults != null) {
				app.properties.putAll(defaults);
			}
			app.file = file;
			try (InputStream in = Files.newInputStream(file)) {
				app.properties.load(in);
			}
			return app;
		} catch (IOException | ReflectiveOperationException e) {
			AppLog.logger.warn(AppLog.stackTraceOf(e));
			return null;
		}
	}

	/**
	 * @return the project file, or null for a project without one
	 */
	public Path getFile() {
		return file;
	}

	/**
	 * @return the project's folder: the folder of its file, or the working directory
	 */
	public Path getDirectory() {
		return file == null ? Paths.get("").toAbsolutePath() : file.toAbsolutePath().getParent();
	}

	public String getTitle() {
		return properties.getProperty("title", file == null ? "" : file.getFileName().toString());
	}

	public String getProductName() {
		return properties.getProperty("productName", "");
	}

	public String getProductVersion() {
		return properties.getProperty("productVersion", "");
	}

	/**
	 * @return the date the project file was last written, in the format
	 */
	public String formatDate(DateFormat format) {
		try {
			return format.format(new Date(file == null ? System.currentTimeMillis() : Files.getLastModifiedTime(file).toMillis()));
		} catch (IOException e) {
			return format.format(new Date());
		}
	}

	/**
	 * @return the world of the project: its groups and the document the tool windows show, made when first asked for
	 */
	public Entity getSession() {
		if (session == null) {
			session = new Entity(0, getTitle());
		}
		return session;
	}

	/**
	 * @return the program that carries out the project's actions
	 */
	public Application getActionSupport() {
		return Application.getInstance();
	}

	/**
	 * @return the project's properties, which the tool windows show
	 */
	public Properties getPropertyHighlighter() {
		return properties;
	}

	/**
	 * Writes the project's properties to its file.
	 */
	public void save() throws IOException {
		Files.createDirectories(file.toAbsolutePath().getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			properties.store(out, null);
		}
	}
}
