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
public abstract class App implements GlobalConfig {

	private static Path registeredFile;
	private static Class<? extends App> registeredType;
	private static Properties registeredDefaults;

	protected Path file;
	protected final Properties properties = new Properties();
	private Entity session;
	protected Properties defaults;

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
			app.defaults = defaults;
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

	@Override
	public Path getRootPath() {
		return getDirectory();
	}

	/** @return false: a project takes the files that its settings name */
	@Override
	public boolean isIncludeAll() {
		return false;
	}

	/** @return the project's folder, its files named in the program's locale */
	@Override
	public PathRegistry getPathRegistry() {
		PathRegistry registry = new PathRegistry();
		registry.register(getDirectory(), null);
		return registry;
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

	/** @return the batch of the project's files being taken in, made when first asked for */
	public Batch getBatch() {
		return Batch.lookup(this, true);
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
	 * @return the service that computes and resets the structure of the project's documents
	 */
	public StructureService getStructureService() {
		return new StructureService();
	}

	/**
	 * @return the program that carries out the project's actions
	 */
	public Application getActionSupport() {
		return Application.getInstance();
	}

	/**
	 * @return the coordinate system the project shows positions in
	 */
	public FileFormat getFileFormat() {
		return AppContext.getCurrentFormat();
	}

	/** @return the transform of the project's coordinate frame ({@link AppContext#getReferenceFrame}); none without a frame */
	@Override
	public geometry.Transform getTransform(boolean inverse) {
		ConfigKey frame = getFileFormat() == null ? null : getFileFormat().getConfig();
		return frame != null ? frame.getTransform(inverse) : GlobalConfig.super.getTransform(inverse);
	}

	/**
	 * @return the scene position as shown in the coordinate system (none: the world's), in its unit
	 */
	public geometry.Point32 toDisplayPosition(double x, double y, double z, FormatDescriptor format) {
		geometry.Vector3 shown = ReportFactory.toDisplay(x, y, z);
		if (format == null)
			return new geometry.Point32(shown);
		geometry.Point32 local = format.getConfig() == null ? new geometry.Point32(shown)
				: format.getConfig().fromWorld(shown.x, shown.y, shown.z, true);
		local.scale(1 / format.getUnit().getFactor());
		return local;
	}

	/**
	 * @return the point at the given survey coordinates as a point of the project; the project keeps no placement of
	 *         its own, so the coordinates stay as they are
	 */
	public Elements.Coordinate toCoordinate(double x, double y, double z, boolean checked) {
		return new Elements.Coordinate(x, y, z);
	}

	/**
	 * @return the project's properties, which the tool windows show
	 */
	public Properties getPropertyHighlighter() {
		return properties;
	}

	/**
	 * @return the project's folder, or, for {@code output}, the folder its results go to: the one its
	 *         {@code outputFolder} property names (below the project's folder), else the project's folder
	 */
	public Path getFolder(boolean output) {
		String outputFolder = properties.getProperty("outputFolder");
		return output && outputFolder != null ? getDirectory().resolve(outputFolder) : getDirectory();
	}

	/**
	 * @return the folder the project's results go to (see {@link #getFolder(boolean)})
	 */
	public Path getOutputDirectory() {
		return getFolder(true);
	}

	/**
	 * @return the folder the project was last published to: its {@code publishFolder} property, or null
	 */
	public Path getPublishDirectory() {
		String folder = properties.getProperty("publishFolder");
		return folder == null ? null : Paths.get(folder);
	}

	/**
	 * Reads the project's properties again from its file.
	 */
	public void reload() {
		if (file == null)
			return;
		Properties read = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			read.load(in);
		} catch (IOException e) {
			AppLog.logger.warn(AppLog.stackTraceOf(e));
			return;
		}
		properties.clear();
		if (defaults != null) {
			properties.putAll(defaults);
		}
		properties.putAll(read);
	}

	/**
	 * @return the project's selection: the group selected in its world
	 */
	public Selection getSelection() {
		return new Selection(new Selection.Node(getSession().getSelection(true), null, null));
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
