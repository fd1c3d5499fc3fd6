package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;

/**
 * The settings and folders of the running program: beside the user's folders, the program's data folder, the
 * output and licence folders, the loaded project and the licence in use.
 */
public class AppContext extends AppPaths2 {

	private static AppContext instance;

	private static final String SETTINGS_FILE = "context.properties", LAST_LOCATION = "lastLocation", PROJECT_NAME = "projectName";

	private static final Map<Path, FileLock> openProjects = new HashMap<>();

	private final Map<String, Object> values = new HashMap<>();
	private final Map<String, Path> paths = new HashMap<>();
	private final Path dataDir;
	private Path outputDir;
	private Path lockPath;
	private Path output;
	private boolean firstRun;
	private boolean initialized;
	private Class<?> mainClass = Launcher.class;
	private String rootPath;
	private LicenceSettings settings;
	private ProfileStore store;
	private ProjectData calculator;
	private ProjectData info;
	private final Properties stored = new Properties();
	private final List<ViewMode> viewModes = new ArrayList<>();
	private ConfigKey config;

	protected AppContext() {
		dataDir = Paths.get(getHomeDir(), ".pointcloud-desktop");
		outputDir = dataDir;
		try (InputStream in = Files.newInputStream(dataDir.resolve(SETTINGS_FILE))) {
			stored.load(in);
		} catch (IOException e) {
			AppLog.logger.debug(e.getMessage());
		}
	}

	/**
	 * @return the context of this run, made on first use
	 */
	public static synchronized AppContext current() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public static AppContext getInstance() {
		return current();
	}

	/** @return the coordinate frame of the project's local coordinates: here those of the world */
	public ConfigKey getConfig() {
		if (config == null) {
			geometry.Transform identity = new geometry.Transform();
			identity.setIdentity();
			config = new ConfigKey(identity);
		}
		return config;
	}

	/** @return the named camera settings the settings page offers */
	public List<ViewMode> getViewModes() {
		return viewModes;
	}

	/**
	 * @return the stored language, else the default locale's
	 */
	public static String getLanguageCode() {
		String language = AppPaths2.getLanguage();
		return CollectionUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
	}

	/**
	 * Locks the project file for this process.
	 *
	 * @return true when another process holds the project open already
	 */
	public static synchronized boolean isDuplicate(Path projectFile) {
		Path lock = Paths.get(projectFile + ".lock").toAbsolutePath();
		if (openProjects.containsKey(lock)) {
			return false;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(lock.toFile(), "rw");
			FileLock held = file.getChannel().tryLock();
			if (held == null) {
				IOUtils.closeQuietly(file);
				return true;
			}
			openProjects.put(lock, held);
			lock.toFile().deleteOnExit();
			return false;
		} catch (IOException e) {
			AppLog.logger.debug(AppLog.stackTraceOf(e));
			IOUtils.closeQuietly(file);
			return false;
		}
	}

	/**
	 * @return the name as a file name: letters, digits, '-', '_' and '.' only
	 */
	public static String toSafeName(String name) {
		return name == null ? "" : name.replaceAll("[^\\w.-]", "_");
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	/** @return the source named as the project chosen last, which the views open by default; or null */
	public ExportSource getDefaultTarget() {
		return lookup(getDefaultProjectName());
	}

	/** @return the folder of the user's settings */
	public String getConfigDirectory() {
		return dataDir.toString();
	}

	/** @return the text with its ${name} parts replaced by the settings, trimmed if asked */
	public static String resolveString(PropertyMap settings, boolean trim, Object project, String text) {
		String value = new TypedValue<>(text, String.class).resolve(settings, null).orElse("");
		return trim ? value.trim() : value;
	}

	/** @return the path the setting names, a relative one in the project's folder; created if asked; null if unset */
	public static Path resolvePath(PropertyMap settings, String key, boolean create, Project project) {
		Path path = new TypedValue<>(settings.getString(key, ""), Path.class).resolve(settings, null).orElse(null);
		if (path != null && !path.isAbsolute() && project != null)
			path = project.getRootPath().resolve(path);
		if (path != null && create)
			AppPaths.createDirectories(path);
		return path;
	}

	/** @return the context of this run */
	public static AppContext get() {
		return current();
	}

	/** @return the source of the project stored under the given name, or null */
	public ExportSource lookup(String name) {
		return get(name) instanceof ExportSource source ? source : null;
	}

	/** Stores a folder of the run under a name. */
	public void setPath(Path path, String name) {
		paths.put(name, path);
	}

	public Path getPath(String name) {
		return paths.get(name);
	}

	public void setOutputPath(String path) {
		outputDir = Paths.get(path);
	}

	public Path getOutputDir() {
		return outputDir;
	}

	public Path getDataDir() {
		return dataDir;
	}

	/**
	 * @return the folder that holds the program's own files, such as the stored licence key
	 */
	public Path getProjectDir() {
		return dataDir;
	}

	/**
	 * @return the folder that an administrator requires before the program runs, or null
	 */
	public Path getLockPath() {
		return lockPath;
	}

	public String getMissingName() {
		return String.valueOf(lockPath == null ? null : lockPath.getFileName());
	}

	public String getMissingHint() {
		return String.valueOf(lockPath);
	}

	/**
	 * Creates the program's folders; the run that creates the data folder is the first run.
	 */
	public void validate() {
		firstRun = !Files.isDirectory(dataDir);
		try {
			Files.createDirectories(dataDir);
			Files.createDirectories(outputDir);
		} catch (IOException e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
		}
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	public String getHomeDir() {
		return System.getProperty("user.home");
	}

	public String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}

	public String getOsName() {
		return System.getProperty("os.name");
	}

	public String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public String getHostIdentifier() {
		return getHostName();
	}

	public void setMainClass(Class<?> mainClass) {
		this.mainClass = mainClass;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/** @return the root folder set for the run, or "" */
	public String getRootPath() {
		return rootPath == null ? "" : rootPath;
	}

	/** @return the project's import area: the folder stored under "import", else the "import" folder of the run */
	public Path getImportPath() {
		Path path = getPath("import");
		return path != null ? path : Paths.get(getWorkDir(), "import");
	}

	/**
	 * @return the folder of the running executable, ending with a separator
	 */
	public String getWorkDir() {
		if (rootPath != null) {
			return rootPath + File.separator;
		}
		Path command = Paths.get(ProcessHandle.current().info().command().orElse(""));
		Path dir = command.toAbsolutePath().getParent();
		return (dir == null ? "" : dir.toString()) + File.separator;
	}

	public String getAppName() {
		return mainClass.getSimpleName();
	}

	public Path getLicenseDirectory() {
		return dataDir;
	}

	public String getLicenseBaseName() {
		return toSafeName(getAppName());
	}

	/** Sets the licence in use. */
	public void attach(LicenceSettings settings) {
		this.settings = settings;
	}

	public LicenceSettings getSettings() {
		return settings;
	}

	/**
	 * @return the licence in use, which tells whether the program's tools are registered
	 */
	public LicenceSettings getRuntime() {
		return settings;
	}

	public void attachStore(ProfileStore store) {
		this.store = store;
	}

	public ProfileStore getStore() {
		return store;
	}

	public boolean hasProjectFile() {
		return calculator != null;
	}

	public void attachCalculator(ProjectData calculator) {
		this.calculator = calculator;
	}

	public void attachInfo(ProjectData info) {
		this.info = info;
	}

	public ProjectData getInfo() {
		return info;
	}

	/** Marks the context ready for the project's run. */
	public void initialize() {
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** Creates the project's folders. */
	public void prepare() {
		validate();
	}

	public String getTheme() {
		return LookAndFeelManager.getThemeName();
	}

	/** Sets the file that the run's diagnostics went to. */
	public void setOutput(Path output) {
		this.output = output;
	}

	public Path getOutput() {
		return output;
	}

	/** Stores the context's values beside the program's data. */
	public void commit() {
		paths.forEach((name, path) -> values.putIfAbsent(String.valueOf(name), path));
	}

	public boolean isWritable() {
		return Files.isWritable(outputDir);
	}

	/**
	 * @return the file name of the loaded project
	 */
	public String getFileName() {
		return info == null || info.getFile() == null ? "" : info.getFile().getFileName().toString();
	}

	/**
	 * @return the loaded project's file, or the file it gets in its folder
	 */
	public Path getProjectFile(boolean create) {
		return info == null ? null : getProjectFile((AppInfo) info, create);
	}

	public Path getProjectFile(AppInfo project, boolean create) {
		if (project.getFile() != null) {
			return project.getFile();
		}
		Path file = project.getBaseDir().resolve(toSafeName(project.getName()) + ".properties");
		if (create) {
			project.file = file;
		}
		return file;
	}

	/**
	 * @return the folder the project's archive goes to
	 */
	public String getOutputName(AppInfo project) {
		return outputDir.resolve(toSafeName(project.getName())).toString();
	}

	public Path getProfileDirectory() {
		return dataDir;
	}

	/**
	 * @return the name of this host's profile
	 */
	public String getProfileName() {
		return getOsName();
	}

	public String describeEntry(AppInfo project, boolean full) {
		return full ? project.getName() + " (" + project.getPlatformName(false) + ")" : project.getName();
	}

	public Path getEntryPath(AppInfo project) {
		return project.getBaseDir();
	}

	public Date getEntryDate(AppInfo project) {
		return new Date();
	}

	public String getDefaultPcl() {
		return getProfileName();
	}

	public static void setLanguage(String language) {
		AppPaths2.storeLanguage(language);
	}

	/**
	 * @return the program's version, for the user
	 */
	public String getVersionInfo() {
		return BuildInfo.getBuildSummary() + " " + BuildInfo.getBuildDate();
	}

	/**
	 * @return the project name chosen last, else the user's default name
	 */
	public String getDefaultProjectName() {
		return stored.getProperty(PROJECT_NAME, AppPaths2.getDefaultName());
	}

	public String getProfileKey() {
		return getProfileName();
	}

	public void setProjectName(String projectName) {
		stored.setProperty(PROJECT_NAME, projectName);
	}

	/**
	 * @return whether an administrator fixed the project name: when the admin folder is set
	 */
	public boolean isNameLocked() {
		return lockPath != null;
	}

	/**
	 * @return whether an administrator fixed the project folder: when the admin folder is set
	 */
	public boolean isLocationFixed() {
		return lockPath != null;
	}

	/**
	 * @return whether the project goes to the default folder: when no other folder was chosen last
	 */
	public boolean usesDefaultLocation(AppInfo project) {
		return stored.getProperty(LAST_LOCATION, ProjectSource.PROJECT_PATH.getValue()).equals(ProjectSource.PROJECT_PATH.getValue());
	}

	/**
	 * @return the folder new projects go to: the one chosen last, else the projects folder in the data folder
	 */
	public String getDefaultLocation() {
		String last = stored.getProperty(LAST_LOCATION, ProjectSource.PROJECT_PATH.getValue());
		return last.equals(ProjectSource.PROJECT_PATH.getValue()) ? dataDir.resolve("projects").toString() : last;
	}

	public void setLastLocation(String location) {
		stored.setProperty(LAST_LOCATION, location);
	}

	/**
	 * @return the folder of the profile stores
	 */
	public Path getStoreRoot() {
		return getProfileDirectory();
	}

	/**
	 * @return the name of this host's profile store
	 */
	public String getStoreIndex() {
		return getProfileName();
	}

	/**
	 * @return the folder a path text names: as it is when absolute, else in the default folder
	 */
	public Path resolvePath(AppInfo project, boolean create, String text) {
		Path path = Paths.get(text);
		if (!path.isAbsolute()) {
			path = Paths.get(getDefaultLocation()).resolve(text);
		}
		if (create) {
			AppPaths.createDirectories(path);
		}
		return path;
	}

	public LicenceSettings getAppSettings() {
		return settings;
	}

	/**
	 * Keeps the settings the user chose for the next runs.
	 */
	public void saveSettings() {
		try (OutputStream out = Files.newOutputStream(dataDir.resolve(SETTINGS_FILE))) {
			stored.store(out, null);
		} catch (IOException e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
		}
	}

	/**
	 * @return whether the user confirms a folder that isn't empty before a project goes there
	 */
	public boolean confirmsNonEmptyDirectory() {
		return true;
	}

	// The folders and choices of the preferences dialog, kept with the stored settings; an administrator's folder fixes the folders.
	private static final String ROW_SIZE = "rowSize", CACHE_DIR = "cacheDir", CACHING = "caching", DATA_DIR = "dataDir", OUTPUT_DIR = "outputDirPath",
			SHARING = "sharing", SHARED_PATH = "sharedPath", THEME = "theme", OPTION = "option", UI_MODE = "uiMode";

	/** @return the icon size of the windows (16, 32 or 48) stored last, 32 when none was */
	public static int getStoredUiMode() {
		return Integer.parseInt(current().stored.getProperty(UI_MODE, "32"));
	}

	public static void storeUiMode(int mode) {
		current().stored.setProperty(UI_MODE, String.valueOf(mode));
	}

	/** @return the stored language code, or "" when none was chosen */
	public static String getSavedLanguage() {
		return Objects.toString(AppPaths2.getLanguage(), "");
	}

	public static void setSavedLanguage(String language) {
		setLanguage(language);
	}

	private DocumentRegistry current;

	/** Makes the row the one chosen in the tree tables. */
	public void setCurrent(DocumentRegistry row) {
		current = row;
	}

	/** @return the group selected in the open project (else its default group), or null without a project */
	public static Group getCurrentGroup() {
		App app = getCurrentApp();
		return app == null ? null : app.getSession().getSelection(true);
	}

	/** @return the batch of the open project's files; without a project, an empty batch of the program */
	public static Batch getBatch() {
		App app = getCurrentApp();
		return app != null ? app.getBatch() : Batch.lookup(AppContext.class, true);
	}

	/** @return the project open in the main window, or null */
	public static App getCurrentApp() {
		AppContext3 run = AppContext3.getInstance();
		return run == null ? null : run.getProject();
	}

	/** @return the open project, or null */
	public App getProject() {
		return getCurrentApp();
	}

	/** @return the coordinate frame of the open project, or null without one */
	public static ConfigKey getReferenceFrame() {
		App app = getCurrentApp();
		return app == null ? null : app.getFileFormat().getConfig();
	}

	public String getDisplayName() {
		return getUserName();
	}

	/** @return the program's folder, where the packages lie */
	public Path getPackageLocation() {
		return getInstallDir();
	}

	/** @return the folder of the profile, made when {@code create} is set */
	public Path getPackageDir(ProfileStore profile, boolean create) {
		Path dir = profile == null ? getProfileDirectory() : profile.getProfilePath();
		if (create) {
			AppPaths.createDirectories(dir);
		}
		return dir;
	}

	public String getCacheDir(ProfileStore profile) {
		return stored.getProperty(CACHE_DIR, dataDir.resolve("cache").toString());
	}

	public void setCacheDir(String dir) {
		stored.setProperty(CACHE_DIR, dir);
	}

	public boolean isCachingEnabled() {
		return Boolean.parseBoolean(stored.getProperty(CACHING));
	}

	public void setCachingEnabled(String enabled) {
		stored.setProperty(CACHING, enabled);
	}

	public Path getDataDir(ProfileStore profile) {
		return Paths.get(stored.getProperty(DATA_DIR, dataDir.toString()));
	}

	/** @return the row size the entry dialog shows, "" when none was chosen */
	public String getRowSize() {
		return stored.getProperty(ROW_SIZE, "");
	}

	public void setRowSize(String size) {
		stored.setProperty(ROW_SIZE, size);
	}

	/** Keeps the settings of the profile for the next runs. */
	public void save(ProfileStore profile) {
		saveSettings();
	}

	public void setDataDir(String dir) {
		stored.setProperty(DATA_DIR, dir);
	}

	public Path getOutputPath() {
		return outputDir;
	}

	public Path getOutputDirPath() {
		return Paths.get(stored.getProperty(OUTPUT_DIR, dataDir.resolve("output").toString()));
	}

	public void setOutputDirPath(String dir) {
		stored.setProperty(OUTPUT_DIR, dir);
	}

	public boolean isSharingEnabled() {
		return Boolean.parseBoolean(stored.getProperty(SHARING));
	}

	public void setSharingEnabled(String enabled) {
		stored.setProperty(SHARING, enabled);
	}

	/** @return the name the shared files go under, or "" */
	public String getSharedPath() {
		return stored.getProperty(SHARED_PATH, "");
	}

	public void setSharedPath(String path) {
		stored.setProperty(SHARED_PATH, path);
	}

	public boolean isDataDirLocked() {
		return lockPath != null;
	}

	public boolean isOutputPathLocked() {
		return lockPath != null;
	}

	public boolean isOutputDirLocked() {
		return lockPath != null;
	}

	public boolean isSharedPathLocked() {
		return lockPath != null;
	}

	public void setThemeName(String theme) {
		stored.setProperty(THEME, theme);
	}

	public boolean isOptionEnabled() {
		return Boolean.parseBoolean(stored.getProperty(OPTION));
	}

	public void setOptionEnabled(boolean enabled) {
		stored.setProperty(OPTION, String.valueOf(enabled));
	}

	public void persist() {
		saveSettings();
	}

	/** Makes the folders the preferences name for the profile. */
	public void applyProfile(ProfileStore profile) {
		AppPaths.createDirectories(getDataDir(profile));
		if (isCachingEnabled()) {
			AppPaths.createDirectories(Paths.get(getCacheDir(profile)));
		}
	}

	private static Document2 document;

	/** @return the item the transform tools edit now, or null */
	public static Document2 getDocument() {
		return document;
	}

	public static void setDocument(Document2 item) {
		document = item;
	}

	/** @return the item being edited as a titled session, or null where it has no title */
	public static Titled getSession() {
		return document instanceof Titled titled ? titled : null;
	}

	private static final List<FileFormat> formats = new CopyOnWriteArrayList<>(List.of(new FileFormat(null, null)));
	private static FileFormat currentFormat;

	/** @return the coordinate systems: the world's first, then the user's; with all, those in the trash too */
	public static FileFormat[] getFormats(boolean all) {
		return formats.stream().filter(f -> all || !(f instanceof FormatDescriptor d && d.isTrashed()))
				.toArray(FileFormat[]::new);
	}

	/** @return the coordinate system positions are shown in: the chosen one, else the world's */
	public static FileFormat getCurrentFormat() {
		return currentFormat != null ? currentFormat : formats.get(0);
	}

	public static void setCurrentFormat(FileFormat format) {
		currentFormat = format;
	}

	/** @return the coordinate system offered first: the world's */
	public FileFormat getDefaultFormat() {
		return formats.get(0);
	}

	/** @return the coordinate system positions are shown in when the user described it, else null */
	public FormatDescriptor getFormatDescriptor() {
		return getCurrentFormat() instanceof FormatDescriptor descriptor ? descriptor : null;
	}

	/** @return the coordinate frame of the open project's local coordinates */
	public static ConfigKey getCurrent() {
		return current().getConfig();
	}

	/** @return the coordinate system chosen, or null */
	public FileFormat getFormat() {
		return currentFormat;
	}

	/** @return the world's coordinate system */
	public FileFormat getFallback() {
		return formats.get(0);
	}
}
