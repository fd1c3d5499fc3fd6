/*
 * Loads plugin classes from jar files, keeps one instance per plugin id and lets every registered
 * plugin add handlers for a packet. Jars found by scanning directories go through installPlugin:
 * the manifest names the class, a new URLClassLoader loads it, instantiatePlugin builds it with
 * that loader as the thread's context loader, its resources are extracted to the plugin directory,
 * and registerPlugin stores it by id and initializes it with the owner. Watched directories are
 * also scanned, and files created in them later are installed when processWatchEvents runs. The
 * static block fills the string table before INSTANCE is built, because every log message and path
 * prefix is looked up there.
 */
package unnamed;

import annotations.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Holds the registry in a plain HashMap, so addHandlers reaches plugins in no fixed order.
 */
public class PluginManager {
	/**
	 * Assigned at the end of the static block, with no owner and no directories to scan or watch.
	 */
	public static final PluginManager INSTANCE;

	@Nullable
	private Application owner;

	/**
	 * Keyed by Plugin.getId; a second plugin with the same id replaces the first in the map.
	 */
	private final Map<String, Plugin> plugins;
	/**
	 * Holds one key per watch directory that was registered before any failure, or none at all.
	 */
	private final WatchKey[] watchKeys;

	/**
	 * Always throws, so only the public constructor and create can build an instance.
	 */
	private PluginManager() {
		throw new IllegalAccessError(strings[24]);
	}

	/**
	 * Scans every scan directory first, then scans and registers each watch directory in turn; the
	 * registry must exist before the first scan because installPlugin writes to it.
	 */
	public PluginManager(final @Nullable Application owner, final File[] scanDirs, final File[] watchDirs) {
		this.plugins = new HashMap<>();
		this.owner = owner;

		for (File dir : scanDirs) {
			AppLog.LOGGER.debug(strings[14] + dir);
			this.scanPath(dir);
		}
		// Slots are filled in the same order as watchDirs, so a failure leaves the later slots
		// null.
		WatchKey[] keys = new WatchKey[watchDirs.length];
		try {
			// A WatchService is created only when there is at least one directory to watch.
			if (watchDirs.length > 0) {
				WatchService service = FileSystems.getDefault().newWatchService();
				for (int i = 0; i < watchDirs.length; i++) {
					File dir = watchDirs[i];
					AppLog.LOGGER.debug(strings[29] + dir);
					this.scanPath(dir);
					keys[i] = dir.toPath().register(service, StandardWatchEventKinds.ENTRY_CREATE,
							StandardWatchEventKinds.ENTRY_MODIFY);
					// Called once per registered directory, so with three watch directories
					// processWatchEvents is scheduled three times.
					Scheduler.schedule(this::processWatchEvents, 500L);
				}
			}
		} catch (final NoSuchFileException e) {
			AppLog.LOGGER.warn(strings[50]);
			keys = Arrays.stream(keys).filter(Objects::nonNull).toArray(WatchKey[]::new);
		} catch (Exception e) {
			AppLog.LOGGER.error(AppLog.stackTrace(e));
			keys = new WatchKey[0];
		}
		this.watchKeys = keys;

		if (DebugFlags.isEnabled()) {
			for (String entry : new String[0]) {
				String[] parts = entry.split(strings[42]);
				String name = parts[0];
				String loadClass = parts[1];
				Path path = Paths.get(strings[3] + name);
				String urls = null;
				if (parts.length == 3) {
					urls = parts[2];
				}
				this.loadPlugin(path, loadClass, urls);
			}
		}
	}

	/**
	 * Drains events without blocking, using pollEvents on each stored key, and installs each newly
	 * created file as a plugin jar.
	 */
	private void processWatchEvents() {
		if (this.watchKeys == null) {
			return;
		}
		for (WatchKey key : this.watchKeys) {
			for (WatchEvent<?> event : key.pollEvents()) {
				WatchEvent<Path> ev = (WatchEvent<Path>) event;
				Path name = ev.context();
				// The event context is a path relative to the watched directory, so it is resolved
				// against that directory to get the file's full path.
				Path child = ((Path) key.watchable()).resolve(name);

				if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
					this.installPlugin(child.toAbsolutePath().toFile());
				}
				if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
					String pluginId = this.loadPluginId(child.toAbsolutePath().toFile());
					this.onPluginChanged(pluginId);
				}
			}
		}
	}

	public void onPluginChanged(String pluginId) {

	}

	/**
	 * Returns true for any registered id without calling isActive; otherwise it tries to load,
	 * build and register the class through this manager's own class loader and returns that
	 * instance's isActive. Each reflective failure is logged at debug level and gives false.
	 */
	public boolean isPluginActive(final String pluginId) {
		if (isRegistered(pluginId)) {
			return true;
		}

		ClassLoader loader = getClass().getClassLoader();
		try {
			Class<?> cls = loader.loadClass(ClassNames.resolve(pluginId));
			if (cls != null) {
				Plugin instance = this.instantiatePlugin(cls, loader);
				// registerPlugin returns null for a null instance, so a class that is not a Plugin
				// gives false. A plugin whose id differs from the one requested is still
				// registered, under its own id.
				if (pluginId.equals(this.registerPlugin(instance, loader))) {
					return instance.isActive();
				}
			}
			return false;
		} catch (ClassNotFoundException e) {
			AppLog.LOGGER.debug(strings[7] + pluginId);
		} catch (InstantiationException e) {
			AppLog.LOGGER.debug(strings[18] + pluginId);
		} catch (IllegalAccessException e) {
			AppLog.LOGGER.debug(strings[9] + pluginId);
		} catch (SecurityException e) {
			AppLog.LOGGER.debug(strings[13] + pluginId);
		} catch (IllegalArgumentException | InvocationTargetException e) {
			AppLog.LOGGER.debug(strings[45] + pluginId);
		}
		return false;
	}

	/**
	 * Reads the plugin class name from the manifest's main attributes; a missing attribute returns
	 * null without logging. Each jar gets its own URLClassLoader whose parent is the current
	 * context loader, and no path that fails returns a plugin.
	 */
	private Plugin loadPluginJar(File jar) {
		try (JarFile jarFile = new JarFile(jar)) {
			// A jar without a manifest gives null here, which ends in the catch-all branch and
			// yields null.
			Manifest manifest = jarFile.getManifest();
			Attributes mainAttributes = manifest.getMainAttributes();
			String pluginClass = mainAttributes.getValue(strings[55]);
			if (pluginClass == null) {
				return null;
			}
			URL url = new URL(strings[12] + jar.getAbsolutePath() + strings[11]);
			URLClassLoader loader = URLClassLoader.newInstance(
					new URL[] { url },
					Thread.currentThread().getContextClassLoader());

			if (pluginClass != null) {
				Class<?> cls = loader.loadClass(ClassNames.resolve(pluginClass));
				AppLog.LOGGER.debug(strings[20] + describeClass(cls));
				return this.instantiatePlugin(cls, loader);
			} else {
				AppLog.LOGGER.error(String.format(strings[35]));
			}
		} catch (ClassNotFoundException e) {
			AppLog.LOGGER.error(String.format(strings[16]));
		} catch (IOException e) {
			AppLog.LOGGER.error(String.format(strings[46]));
		} catch (InstantiationException e) {
			AppLog.LOGGER.error(String.format(strings[43]));
			AppLog.LOGGER.error(AppLog.stackTrace(e));
		} catch (IllegalAccessException e) {
			AppLog.LOGGER.error(String.format(strings[25]));
			AppLog.LOGGER.error(AppLog.stackTrace(e));
		} catch (Exception e) {
			AppLog.LOGGER.error(String.format(strings[28]));
			AppLog.LOGGER.error(AppLog.stackTrace(e));
		}
		// Reached only on failure, since success returns from inside the try.
		AppLog.LOGGER.error(String.format(strings[37]));
		return null;
	}

	/**
	 * Builds a class loader from a fixed jar under path plus any jars collected from the listed
	 * references, then loads, builds and registers the class. Any failure is printed to standard
	 * error and gives null.
	 */
	private Plugin loadPlugin(Path path, String pluginClass, String urls) {
		try {
			List<URL> jars = new ArrayList<>();

			jars.add(path.resolve(strings[6]).toUri().toURL());

			if (urls != null) {
				for (String ref : urls.split("")) {
					jars.addAll(this.collectJarUrls(path.resolve(ref).toFile(), path.resolve(strings[17]).toFile()));
				}
			}
			URL[] classLoaderUrls = new URL[jars.size()];
			for (int i = 0; i < jars.size(); i++) {
				classLoaderUrls[i] = jars.get(i);
			}

			URLClassLoader loader = URLClassLoader.newInstance(classLoaderUrls,
					Thread.currentThread().getContextClassLoader());
			Class<?> cls = loader.loadClass(ClassNames.resolve(pluginClass));
			Plugin instance = this.instantiatePlugin(cls, loader);
			this.registerPlugin(instance, loader);
			return instance;
		} catch (MalformedURLException e) {
			e.printStackTrace(System.err);
		} catch (ClassNotFoundException e) {
			e.printStackTrace(System.err);
		} catch (InstantiationException e) {
			e.printStackTrace(System.err);
		} catch (IllegalAccessException e) {
			e.printStackTrace(System.err);
		} catch (final IOException e) {
			e.printStackTrace(System.err);
		} catch (final SecurityException e) {
			e.printStackTrace(System.err);
		} catch (IllegalArgumentException e) {
			e.printStackTrace(System.err);
		} catch (InvocationTargetException e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * For a directory, copies files with one name suffix into the plugin directory and returns
	 * URLs for files with another suffix; a non-directory gives an empty list. Suffix checks use
	 * the lowercased name, so case does not matter.
	 */
	public Collection<? extends URL> collectJarUrls(final File baseDir, final File pluginDir) throws IOException {
		final List<URL> jars = new ArrayList<>();

		if (baseDir.isDirectory()) {
			String[] copyNames = baseDir.list((final File dir, final String name) -> name.toLowerCase().endsWith(strings[27]));
			Path localRepository = this.getPluginDirectory();
			if (!localRepository.toFile().exists()) {
				localRepository.toFile().mkdirs();
			}
			Path baseRepository = baseDir.toPath();

			for (String fn : copyNames) {
				File src = baseRepository.resolve(fn).toFile();
				File copy = localRepository.resolve(fn).toFile();
				// An existing copy is never overwritten, even if the source file has changed.
				if (!copy.exists()) {
					FileUtils.copyFile(src, copy);
				}
			}

			String[] urlNames = baseDir.list((final File dir, final String name) -> name.toLowerCase().endsWith(strings[51]));
			pluginDir.toPath();
			for (final String fn : urlNames) {
				// These URLs point at the files in baseDir, not at the copies.
				jars.add(baseRepository.resolve(fn).toUri().toURL());
			}
		}
		return jars;
	}

	/**
	 * Builds the instance with the plugin's loader as the thread's context class loader and
	 * restores the old loader on both the normal and the exception path. When the object is not a
	 * Plugin, or construction throws, it logs the declared methods, interfaces and superclass
	 * chain to help diagnose the class.
	 */
	private Plugin instantiatePlugin(Class<?> cls, ClassLoader loader) throws InstantiationException,
			IllegalAccessException, SecurityException, IllegalArgumentException, InvocationTargetException {
		Plugin pluginInstance = null;
		ClassLoader oldContext = Thread.currentThread().getContextClassLoader();
		try {

			if (DebugFlags.isEnabled()) {
				if (cls.isAnnotationPresent(ExtraPaths.class)) {
					File pluginsDir = this.getPluginDirectory().toFile();
					for (String path : cls.getAnnotation(ExtraPaths.class).paths()) {
						File subDir = Paths.get(strings[22] + path).toFile();
						try {
							this.collectJarUrls(subDir, pluginsDir);
						} catch (IOException e) {
							AppLog.LOGGER.debug(String.format(strings[48], subDir, pluginsDir));
						}
					}
				}
			}
			Class<Plugin> pluginCls = Plugin.class;

			// A mismatch is only logged; construction still goes ahead and is checked again below.
			if (!pluginCls.isAssignableFrom(cls)) {
				AppLog.LOGGER.error(String.format(strings[26], describeClass(cls)));
			}

			Thread.currentThread().setContextClassLoader(loader);

			// Class.newInstance needs an accessible no-argument constructor and passes on anything
			// that constructor throws, checked exceptions included.
			Object object = cls.newInstance();
			if (pluginCls.isInstance(object)) {
				pluginInstance = pluginCls.cast(object);
			} else {
				AppLog.LOGGER.warn(String.format(strings[0], describeClass(cls)));
			}
		} catch (Throwable e) {

			// Restored before logging and rethrowing, so a failed load does not leave this thread
			// on the plugin's loader.
			Thread.currentThread().setContextClassLoader(oldContext);
			if (pluginInstance == null) {
				AppLog.LOGGER.debug(strings[32]);
				Method[] methods = cls.getDeclaredMethods();
				for (Method m : methods) {
					AppLog.LOGGER.debug(strings[34] + describeMethod(m));
				}
				AppLog.LOGGER.debug(strings[44]);
				for (Class<?> iface : cls.getInterfaces()) {
					AppLog.LOGGER.debug(strings[2] + describeClass(iface));

				}
				// Walks up the superclasses: for X extends Base, it logs Base, then Object, then
				// stops when cls is Object.
				do {
					if (cls == null || cls.equals(Object.class)) {
						break;
					}
					cls = cls.getSuperclass();
					AppLog.LOGGER.debug(strings[40] + describeClass(cls));
				} while (true);
			} else {
				AppLog.LOGGER.debug(strings[8]);
			}
			throw e;
		}
		Thread.currentThread().setContextClassLoader(oldContext);
		if (pluginInstance == null) {
			AppLog.LOGGER.debug(strings[38]);
			Method[] methods = cls.getDeclaredMethods();
			for (Method m : methods) {
				AppLog.LOGGER.debug(strings[2] + describeMethod(m));
			}
			AppLog.LOGGER.debug(strings[1]);
			for (Class<?> iface : cls.getInterfaces()) {
				AppLog.LOGGER.debug(strings[2] + describeClass(iface));

			}
			do {
				if (cls == null || cls.equals(Object.class)) {
					break;
				}
				cls = cls.getSuperclass();
				AppLog.LOGGER.debug(strings[36]
						+ describeClass(cls));

			} while (true);
			// pluginInstance is null on this path, so callers get null for a class that is not a
			// Plugin.
			return pluginInstance;
		}
		AppLog.LOGGER.debug(strings[33]);
		return pluginInstance;
	}

	/**
	 * Formats the method's full generic signature into the pattern taken from the table.
	 */
	private static String describeMethod(Method m) {
		return MessageFormat.format(strings[49], m.toGenericString());
	}

	/**
	 * Gives the pattern the simple name, canonical name and toString form as arguments 0, 1 and 2.
	 */
	private static String describeClass(Class<?> cls) {
		return MessageFormat.format(strings[30], cls.getSimpleName(), cls.getCanonicalName(), cls);
	}

	/**
	 * Loads the whole jar and builds an instance just to read its id; null if loading fails.
	 */
	private String loadPluginId(File jar) {
		Plugin p = this.loadPluginJar(jar);
		return p != null ? p.getId() : null;
	}

	/**
	 * In debug mode the directory is a fixed path from the table; otherwise it is a subdirectory
	 * of the application's data directory.
	 */
	private Path getPluginDirectory() {
		if (DebugFlags.isEnabled()) {
			return new File(strings[56]).toPath();
		}
		return Paths.get(AppPaths2.getInstance().getDataDirectory()).resolve(strings[41]);
	}

	/**
	 * The plugin enters the map before setClassLoader and initialize, so one whose initialize
	 * throws stays registered. A null plugin registers nothing and gives null.
	 */
	private String registerPlugin(Plugin plugin, ClassLoader loader) {
		if (plugin == null) {
			return null;
		}

		this.plugins.put(plugin.getId(), plugin);
		plugin.setClassLoader(loader);
		plugin.initialize(this.owner, this);
		AppLog.LOGGER.debug(strings[52] + plugin.getClass().getSimpleName());
		return plugin.getId();
	}

	/**
	 * Returns the plugin id on success or for a duplicate, and null when the jar gives no valid
	 * plugin or its entries cannot be extracted.
	 */
	public String installPlugin(File jar) {
		AppLog.LOGGER.debug(strings[21] + jar);

		Plugin plugin = this.loadPluginJar(jar);
		if (!this.isValidPlugin(plugin)) {
			AppLog.LOGGER.error(String.format(strings[23], jar.toString()));
			return null;
		}

		// For a duplicate, the newly loaded instance is dropped and the existing id returned, so
		// the return value alone does not tell a new install from a repeat.
		if (this.isRegistered(plugin.getId())) {
			AppLog.LOGGER.error(String.format(strings[5], plugin.getId()));
			return plugin.getId();
		}

		if (!this.extractEntries(jar)) {
			AppLog.LOGGER.error(String.format(strings[54], plugin.getId()));
			return null;
		}

		// Because URLClassLoader asks its parent first, this is the jar's loader only if the
		// parent could not find the class itself.
		return this.registerPlugin(plugin, plugin.getClass().getClassLoader());
	}

	private boolean isRegistered(String pluginId) {
		if (this.plugins.getOrDefault(pluginId, null) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Copies matching jar entries into the plugin directory. Failures on single entries are logged
	 * and skipped, so false comes only when the jar itself cannot be read.
	 */
	private boolean extractEntries(File jar) {
		try (JarFile jarFile = new JarFile(jar)) {
			final Enumeration<JarEntry> enums = jarFile.entries();
			final Path localRepository = this.getPluginDirectory();
			final File target = localRepository.toFile();
			if (!target.exists()) {
				// mkdir creates only the last level, so the parent of the plugin directory must
				// already exist.
				target.mkdir();
			}

			while (enums.hasMoreElements()) {
				final JarEntry entry = enums.nextElement();
				final String resourceName = entry.getName();
				if (resourceName.endsWith(strings[4])) {
					// getName drops the folders, so an entry a/b/c becomes c; two entries with the
					// same file name in different folders leave only the first on disk.
					final File file = localRepository.resolve(FilenameUtils.getName(resourceName)).toFile();
					// Files that already exist are kept as they are and not rewritten.
					if (!file.exists()) {
						try (InputStream inputStream = jarFile.getInputStream(entry)) {
							// create a new file on disk
							file.createNewFile();
							// read the file contents and place them in the output
							// stream
							OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file), 4096);
							IOUtils.copy(inputStream, outputStream);
							outputStream.close();
						} catch (Exception e) {
							AppLog.LOGGER.debug(AppLog.stackTrace(e));
						}
					}
				}
			}
			System.out.println(strings[15] + System.getProperty(strings[10]));
			return true;
		} catch (IOException e) {
			AppLog.LOGGER.debug(AppLog.stackTrace(e));
			return false;
		}
	}

	private boolean isValidPlugin(Plugin plugin) {
		if (plugin == null || !plugin.isValid()) {
			return false;
		}
		return true;
	}

	/**
	 * A missing path is ignored. A directory is scanned one level deep through the name filter,
	 * while a single file is installed without that check.
	 */
	public void scanPath(File path) {
		if (!path.exists()) {
			return;
		}
		if (path.isDirectory()) {
			for (File child : path.listFiles(this.createJarFilter())) {
				this.installPlugin(child);
			}
		} else {
			this.installPlugin(path);
		}
	}

	/**
	 * Compares the text after the last dot, without the dot and case-sensitively: debug mode
	 * accepts two extensions and normal mode one.
	 */
	private FilenameFilter createJarFilter() {
		if (Feature.DebugMode.isEnabled()) {
			return (dir, name) -> {
				if (strings[19].equals(FilenameUtils.getExtension(name))) {
					return true;
				}
				if (strings[47].equals(FilenameUtils.getExtension(name))) {
					return true;
				}
				return false;
			};
		} else {
			return (dir, name) -> {
				return strings[39].equals(FilenameUtils.getExtension(name));
			};
		}
	}

	/**
	 * With empty arrays, nothing is scanned or watched and the registry starts empty.
	 */
	static PluginManager create(Application owner) {
		return new PluginManager(owner, new File[0], new File[0]);
	}

	/**
	 * Installs a single jar whose path is taken from the table, with no owner.
	 */
	public static void main(String[] args) {
		System.out.println(strings[53]);
		PluginManager pmgr = PluginManager.create(null);

		pmgr.installPlugin(new File(strings[31]));
	}

	/**
	 * Gives back a fresh list filled by addHandlers.
	 */
	public List<MenuEntry> collectHandlers(Object packet) {
		ArrayList<MenuEntry> list = new ArrayList<>();
		this.addHandlers(packet, list);
		return list;
	}

	/**
	 * Each registered plugin adds to the same output list, in the map's iteration order.
	 */
	public void addHandlers(Object packet, List<MenuEntry> output) {
		for (Map.Entry<String, Plugin> entry : this.plugins.entrySet()) {
			Plugin value = entry.getValue();
			value.addHandlers(packet, output);
		}
	}

	public void loadDirectory(String path) throws IOException {
		File entryPath = new File(path);
		File pluginDir = new File("");
		this.collectJarUrls(entryPath, pluginDir);
	}

	/**
	 * Filled once in the static block below; the code reads it by index throughout.
	 */
	private static final String[] strings;

	static {
		// Fills the table by reading length-prefixed segments of encoded text and XORing each
		// character with the current pass key combined with a mask. The first pass uses key 105
		// and a first segment length of 35; the second uses key 88 and a first length of 12.
		String[] decoded = new String[57];

		int counter = 0;
		String encoded = "";

		int size = encoded.length();
		int pos = -1;
		int keylen = 35;
		int mode = -1;
		while (true) {
			// the first part is masked with 105, the second one with 88
			int key = mode == 0 ? 88 : 105;
			pos++;
			// The loop ends at once when the current encoded text is empty.
			if (encoded.isEmpty()) break;
			char[] bytes = encoded.substring(pos, pos + keylen).toCharArray();
			int k = 0;
			do {
				int mask;
				// The mask repeats every seven characters: character 8 gives 8 % 7 = 1 and so mask
				// 109.
				switch (k % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 109;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 44;
					break;
				}
				bytes[k] = (char) (bytes[k] ^ (key ^ mask));
				++k;
			} while (k < bytes.length);

			decoded[counter++] = new String(bytes).intern();
			// After a segment, pos lands on the character that holds the next segment's length.
			// For example, the first segment spans 0 to 35, the length is read at 35, and the
			// pos++ at the loop's top moves the start to 36.
			pos += keylen;
			if (pos < size) {
				keylen = encoded.charAt(pos);
				continue;
			}
			// The second pass ends the loop; the first pass falls through and switches to the
			// second text.
			if (mode == 0) {
				break;
			}
			encoded = "";
			size = encoded.length();
			keylen = 12;
			pos = -1;
			mode = 0;
		}
		strings = decoded;
		// Built only after the table is assigned, so any lookup during construction sees the
		// filled table.
		INSTANCE = new PluginManager(null, new File[0], new File[0]);
	}

}
