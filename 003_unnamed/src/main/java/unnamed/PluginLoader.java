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

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import static org.apache.commons.io.FilenameUtils.getExtension;
import static unnamed.Log.logger;

public
class PluginLoader {
	
	
	
	/**
	 * Shared loader without scanned or watched directories.
	 */
	public static final PluginLoader instance;
	
	/**
	 * Decoded string table used throughout the loader.
	 */
	private static final String[] strings;
	
	static {
		String[] decoded = new String[57];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0003';
		int key = 32;
		int position = -1;
		boolean secondGroup = false;
		while(true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			// every character is masked with the group key and a seven-step pattern
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 50;
						break;
					case 3:
						mask = 89;
						break;
					case 4:
						mask = 67;
						break;
					case 5:
						mask = 70;
						break;
					default:
						mask = 16;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < length) {
				chunkLength = data.charAt(position);
				continue;
			}
			if(secondGroup) break;
			data = "";
			length = data.length();
			chunkLength = '%';
			key = 82;
			position = -1;
			secondGroup = true;
		}
		strings = decoded;
		instance = new PluginLoader(null, new File[0], new File[0]);
	}
	
	
	private PluginLoader() { throw new IllegalAccessError(strings[45]); }
	

	
	
	/**
	 * Collection of the loaded plugins, by their ID
	 */
	private final Map<String, Plugin> plugins;
	/**
	 * The array of watch keys listening for changes
	 */
	private final WatchKey[] watchKeys;
	/**
	 * The host passed to the plugins on initialization
	 */
	private @Nullable Application host;
	
	
	/**
	 * Accepts the plugin file types; debug mode accepts an additional type.
	 */
	private
	FilenameFilter createFilter() {
		FilenameFilter filter = Feature.DebugMode.isEnabled() ?
				(dir, name) -> {
					if(strings[31].equals(getExtension(name))) return true;
					if(strings[33].equals(getExtension(name))) return true;
					else return false;
				} :
				(dir, name) -> (strings[41].equals(getExtension(name)));
		return filter;
	}
	
	/**
	 * Creates a loader that scans the given paths and watches the given directories.
	 * @param host the host passed to the plugins
	 * @param paths files or directories scanned once
	 * @param variantDirectories directories scanned and watched for new plugins
	 */
	public PluginLoader(@Nullable Application host,
			File[] paths,
			File[] variantDirectories) {
		this.plugins = new HashMap<>();
		this.host = host;
		
		for(File dir : paths) {
			logger.debug(strings[32] + dir);
			scanPath(dir);
		}
		
		// registers observers on the directories and scans them for plugins.
		WatchKey[] keys = new WatchKey[variantDirectories.length];
		try {
			if(variantDirectories.length > 0) {
				WatchService service = FileSystems.getDefault().newWatchService();
				int i = 0;
					
				for(File path : variantDirectories) {
					logger.debug(strings[18] + path);
					scanPath(path);
					Path p = path.toPath();
					keys[i] = p.register(service,
									StandardWatchEventKinds.ENTRY_CREATE,
									StandardWatchEventKinds.ENTRY_MODIFY
					);
					
					Scheduler.schedule(this::processEvents, 500L);
					i++;
				}
			}
			
		} catch(NoSuchFileException e) {
			logger.warn(strings[47]);
			keys = Arrays.stream(keys).filter(Objects::nonNull).toArray(WatchKey[]::new);
		} catch(Exception e) {
			logger.error(Log.stackTrace(e));
			keys = new WatchKey[0];
		}
		
		this.watchKeys = keys;
		if(Environment.isDebug()) {
			String pairs[] = {
			};
			for(String p : pairs) {
				String args[] = p.split(strings[37]);
				String classPath = args[0];
				String className = args[1];
				Path path = Paths.get(strings[20] + classPath);
				
				String appLibs = null;
				if(args.length == 3) appLibs = args[2];
				loadPluginFromPath(path, className, appLibs);
			}
		}
	}
	
	
	
	/**
	 * Handles the pending events of the watched directories.
	 */
	private
	void processEvents() {
		if(watchKeys == null) return;
		for(WatchKey key : watchKeys) {
			for(WatchEvent<?> event : key.pollEvents()) {
				Path path = (Path) key.watchable();
				Path fullPath = path.resolve((Path) event.context());
				
				if(event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
					File file = fullPath.toAbsolutePath().toFile();
					registerFile(file);
				}
				if(event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
					File file = fullPath.toAbsolutePath().toFile();
					String pluginId = loadPluginId(file);
					onPluginLoaded(pluginId);
				}
			}
			
		}
	}
	
	
	/**
	 * Loads the plugin class with the given ID from the own class loader.
	 *
	 * @param pluginId the plugin ID
	 * @return whether the plugin is registered and loadable
	 */
	public
	boolean tryLoadPlugin(String pluginId) {
		if(isRegistered(pluginId)) return true;
		
		ClassLoader classLoader = this.getClass().getClassLoader();
		try {
			Class<?> pluginClass = classLoader.loadClass(ClassNames.remapTypeName(pluginId));
			if(pluginClass != null) {
				Plugin p = instantiatePlugin(pluginClass, classLoader);
				String id = registerPlugin(p, classLoader);
				if(!pluginId.equals(id)) return false;
				if(p.isLoadable()) return true;
				return false;
			}
			else return false;
		} catch(ClassNotFoundException e) {
			logger.debug(strings[10] + pluginId);
			return false;
		} catch(InstantiationException e) {
			logger.debug(strings[12] + pluginId);
			return false;
		} catch(IllegalAccessException e) {
			logger.debug(strings[38] + pluginId);
			return false;
		} catch(SecurityException e) {
			logger.debug(strings[11] + pluginId);
			return false;
		} catch(IllegalArgumentException | InvocationTargetException e) {
			logger.debug(strings[6] + pluginId);
			return false;
		}
	}
	
	
	
	
	
	/**
	 * Loads a jar file as a plugin. Returns the plugin if it was successful, or null otherwise.
	 */
	private
	Plugin loadJarPlugin(File jarFile) {
		try (JarFile jf = new JarFile(jarFile)) {
			
			Attributes attributes = jf.getManifest().getMainAttributes();
			String fullClassName = attributes.getValue(strings[21]);
			
			if(fullClassName == null) {
				return null;
			}
			
			URLClassLoader loader = URLClassLoader.newInstance(
					new URL[]{ new URL(strings[2] + jarFile.getAbsolutePath() + strings[46]) },
					Thread.currentThread().getContextClassLoader()
			);
			
			
			if(fullClassName != null) {
				Class<?> pluginClass = loader.loadClass(ClassNames.remapTypeName(fullClassName));
				logger.debug(strings[14] + describeClass(pluginClass));
				return instantiatePlugin(pluginClass, loader);
			} else {
				logger.error(String.format(strings[15]));
			}
			
			
		} catch(ClassNotFoundException e) {
			logger.error(String.format(strings[3]));
		} catch(IOException e) {
			logger.error(String.format(strings[55]));
		} catch(InstantiationException e) {
			logger.error(String.format(strings[30]));
			logger.error(Log.stackTrace(e));
		} catch(IllegalAccessException e) {
			logger.error(String.format(strings[52]));
			logger.error(Log.stackTrace(e));
		} catch(Exception e) {
			logger.error(String.format(strings[43]));
			logger.error(Log.stackTrace(e));
		}
		
		logger.error(String.format(strings[56]));
		return null;
	}
	/**
	 * Loads and registers a plugin from a class directory and optional library folders.
	 */
	private
	Plugin loadPluginFromPath(Path path, String pluginName, String appLibsPath) {
		try {
			List<URL> libs = new ArrayList<>();
			libs.add(path.resolve(strings[24]).toUri().toURL());
			if(appLibsPath != null) {
				String libID[] = appLibsPath.split("");
				for(String id : libID) {
					Collection<? extends URL> urlVector = collectLibraryUrls(path.resolve(id).toFile(),
							path.resolve(strings[0]).toFile());
					libs.addAll(urlVector);
				}
			}
			
			URL[] urls = new URL[libs.size()];
			for(int i = 0; i < libs.size(); i++) urls[i] = libs.get(i);
			URLClassLoader loader = URLClassLoader.newInstance(urls, Thread.currentThread().getContextClassLoader());
			
			Class<?> pluginClass = loader.loadClass(ClassNames.remapTypeName(pluginName));
			Plugin plugin = instantiatePlugin(pluginClass, loader);
			registerPlugin(plugin, loader);
			return plugin;
		} catch(MalformedURLException e) {
			e.printStackTrace(System.err);
		} catch(ClassNotFoundException e) {
			e.printStackTrace(System.err);
		} catch(InstantiationException e) {
			e.printStackTrace(System.err);
		} catch(IllegalAccessException e) {
			e.printStackTrace(System.err);
		} catch(IOException e) {
			e.printStackTrace(System.err);
		} catch(SecurityException e) {
			e.printStackTrace(System.err);
		} catch(IllegalArgumentException e) {
			e.printStackTrace(System.err);
		} catch(InvocationTargetException e) {
			e.printStackTrace(System.err);
		}
		return null;
	}
	
	/**
	 * Copies the matching files of a library folder into the plugin directory and
	 * returns the URLs of the folder's libraries.
	 */
	public
	Collection<? extends URL> collectLibraryUrls(File libs, File tempDirectory) throws IOException {
		List<URL> libsList = new ArrayList<>();
		if(libs.isDirectory()) {
			// returns string array of filenames in the directory
			String[] files = libs.list((dir, name) -> name.toLowerCase().endsWith(strings[51]));
			Path userLibs = pluginDirectory();
			if(!userLibs.toFile().exists()) userLibs.toFile().mkdirs();
			
			Path path = libs.toPath();
			for(String filename : files) {
				File imgFile = path.resolve(filename).toFile();
				File userFile = userLibs.resolve(filename).toFile();
				if(!userFile.exists()) {
					FileUtils.copyFile(imgFile, userFile);
				}
			}
			
			String[] libFiles = libs.list((dir, name) -> name.toLowerCase().endsWith(strings[26]));
			tempDirectory.toPath();
			for(String filename : libFiles) {
				libsList.add(path.resolve(filename).toUri().toURL());
			}
		}
		return libsList;
	}
	
	/**
	 * Instantiates the plugin class with the given class loader as context loader,
	 * logging the class structure when no plugin results.
	 */
	private
	Plugin instantiatePlugin(Class<?> pluginClass, ClassLoader classLoader)
	throws
			InstantiationException,
			IllegalAccessException,
			SecurityException,
			IllegalArgumentException,
			InvocationTargetException
	{
		Plugin plugin = null;
		ClassLoader initialContextLoader = Thread.currentThread().getContextClassLoader();
		try {
			if(Environment.isDebug() && pluginClass.isAnnotationPresent(PluginPaths.class)) {
				File simpleLibrariesFolder = pluginDirectory().toFile();
				PluginPaths annotation = pluginClass.getAnnotation(PluginPaths.class);
				for(String path : annotation.paths()) {
					File extraLibsPath = Paths.get(strings[34] + path).toFile();
					try {
						collectLibraryUrls(extraLibsPath, simpleLibrariesFolder);
					} catch(IOException e) {
						logger.debug(String.format(strings[1],
								extraLibsPath, simpleLibrariesFolder
						));
					}
				}
			}
			
			Class<? extends Plugin> pluginType = Plugin.class;
			if(!pluginType.isAssignableFrom(pluginClass)) {
				logger.error(String.format(strings[13], describeClass(pluginClass)));
			}
			
			Thread.currentThread().setContextClassLoader(classLoader);
			final Object instance = pluginClass.newInstance();
			if(pluginType.isInstance(instance)) {
				plugin = pluginType.cast(instance);
			}
			else {
				logger.warn(String.format(
						strings[54],
						describeClass(pluginClass)
				));
			}
			
			
		} catch(Throwable e) {
			Thread.currentThread().setContextClassLoader(initialContextLoader);
			if(plugin == null) {
				logger.debug(strings[17]);
				for(Method m : pluginClass.getDeclaredMethods())
					logger.debug(strings[4] + describeMethod(m));
				
				logger.debug(strings[9]);
				for(Class<?> i : pluginClass.getInterfaces()) {
					logger.debug(strings[40] + describeClass(i));
				}
				while(pluginClass != null && !pluginClass.equals(Object.class)) {
					pluginClass = pluginClass.getSuperclass();
					logger.debug(strings[39] + describeClass(pluginClass));
				}
			} else {
				logger.debug(strings[49]);
			}
			throw e;
		}
		
		Thread.currentThread().setContextClassLoader(initialContextLoader);
		if(plugin == null) {
			logger.debug(strings[5]);
			
			for(Method m : pluginClass.getDeclaredMethods()) {
				logger.debug(strings[40] + describeMethod(m));
			}
			logger.debug(strings[27]);
			for(Class<?> i : pluginClass.getInterfaces()) {
				logger.debug(strings[40] + describeClass(i));
			}
			while(pluginClass != null && !pluginClass.equals(Object.class)) {
				pluginClass = pluginClass.getSuperclass();
				logger.debug(strings[53] + describeClass(pluginClass));
			}
			return plugin;
		}
		logger.debug(strings[25]);
		
		return plugin;
	}
	
	private static
	String describeMethod(
			Method m
	) {
		return MessageFormat.format(strings[28],  m.toGenericString());
	}
	
	private static
	String describeClass(
			Class<?> c
	) {
		return MessageFormat.format(strings[23],
				c.getSimpleName(), c.getCanonicalName(), c);
	}
	
	
	/**
	 * Returns the ID of the plugin in the jar file, or null if none could be loaded.
	 */
	private
	String loadPluginId(File jarFile) {
		Plugin plugin = loadJarPlugin(jarFile);
		return (plugin != null) ? plugin.getId() : null;
	}
	
	/**
	 * The directory that receives the extracted plugin files.
	 */
	private
	Path pluginDirectory() {
		return Environment.isDebug() ?
			       new File(strings[29]).toPath() :
			       Paths.get(AppPaths2.current().dataDirectory()).resolve(strings[42]);
	}
	
	/**
	 * Called with the ID of a plugin whose file was deleted.
	 */
	public
	void onPluginLoaded(String id) {
		// do nothing by default
	}
	
	/**
	 * Stores the plugin by its ID and initializes it.
	 *
	 * @return the plugin ID, or null for no plugin
	 */
	private
	String registerPlugin(Plugin plugin, ClassLoader loader) {
		if(plugin == null) return null;
		plugins.put(plugin.getId(), plugin);
		
		plugin.setLoader(loader);
		plugin.init(host, this);
		
		logger.debug(strings[7] + plugin.getClass().getSimpleName());
		return plugin.getId();
	}
	
	/**
	 * Loads, extracts and registers the plugin jar.
	 *
	 * @return the plugin ID, or null on failure
	 */
	public
	String registerFile(final File file) {
		logger.debug(strings[44] + file);
		final Plugin plugin = loadJarPlugin(file);
		if(!isValidPlugin(plugin)) {
			logger.error(String.format(strings[50], file.toString()));
			return null;
		}
		
		if(isRegistered(plugin.getId())) {
			logger.error(String.format(strings[48], plugin.getId()));
			return plugin.getId();
		}
		
		if(!extractResources(file)) {
			logger.error(String.format(strings[35], plugin.getId()));
			return null;
		}
		
		return registerPlugin(plugin, plugin.getClass().getClassLoader());
	}
	
	private
	boolean isRegistered(final String id) {
		return ((plugins.getOrDefault(id, null) != null));
	}
	
	/**
	 * Extracts the matching entries of the jar into the plugin directory,
	 * keeping files that already exist.
	 */
	private
	boolean extractResources(File jarFile) {
		// Now we must extract the plugin files.
		
		try(JarFile file = new JarFile(jarFile)) {
			
			Enumeration<JarEntry> entries = file.entries();
			Path outPath = pluginDirectory();
			
			File f = outPath.toFile();
			if(!f.exists()) {
				f.mkdir();
			}
			
			while(entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if(entry == null) break;
				final String name = entry.getName();
				if(name.endsWith(strings[19])) {
					File outFile = outPath.resolve(FilenameUtils.getName(name)).toFile();
					if(!outFile.exists()) {
						try(InputStream inputStream = file.getInputStream(entry)) {
							outFile.createNewFile();
							OutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFile), 4096);
							IOUtils.copy(inputStream, outStream);
							outStream.close();
						}
						catch(Exception e) { logger.debug(Log.stackTrace(e)); }
					}
				}
				
			}
			String dataDirectory = System.getProperty(strings[36]);
			System.out.println(strings[16] + dataDirectory);
			return true;
		} catch(IOException e) {
			logger.debug(Log.stackTrace(e));
		}
		return false;
	}
	
	private
	boolean isValidPlugin(final Plugin plugin) {
		if(plugin == null) return false;
		if(!plugin.isReady()) return false;
		return true;
	}
	
	/**
	 * Registers the file, or every accepted file of the directory.
	 */
	public
	void scanPath(final File fileOrDir) {
		if(!fileOrDir.exists()) return;
		if(fileOrDir.isDirectory()) {
			for(final File file : fileOrDir.listFiles(createFilter())) registerFile(file);
		} else {
			registerFile(fileOrDir);
		}
	}
	
	
	static
	PluginLoader create(Application host) {
		File[] dirs = {};
		File[] classpathDirs = {};
		
		return new PluginLoader(host, dirs, classpathDirs);
	}
	
	public static
	void main(String args[]) {
		System.out.println(strings[22]);
		PluginLoader loader = create(null);
		loader.registerFile(new File(strings[8]));
	}
	
	
	/**
	 * Collects the items of all plugins for the target.
	 */
	public
	List<Item2> collect(Object target) {
		final List<Item2> list = new ArrayList<>();
		collectInto(target, list);
		return list;
	}
	
	/**
	 * Adds the items of all plugins for the target to the list.
	 */
	public
	void collectInto(Object target, List<Item2> list) {
		for(final Map.Entry<String, Plugin> e : plugins.entrySet()) {
			final Plugin plugin = e.getValue();
			plugin.collect(target, list);
		}
	}
	
	public
	void scanDirectory(String path)
	throws IOException {
		File dir = new File(path);
		File tempDir = new File("");
		Collection<? extends URL> urlVector = collectLibraryUrls(dir, tempDir);
	}
	
	
}
