package unnamed;

import annotations.Nullable;
import app.AppSettings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The Class ProjectSettings.
 */
public class ProjectSettings {

	private static final String keyFlag;

	private static final String keyWideMode;

	private static final String keyVerbose;

	private static final String keyDefaultEnabled;

	private static final String keyDefaultOn;

	private static final String keySmallMode;

	/** The default value key. */
	private static final String keyDefaultValue;

	/** The path list key. */
	private static final String pathListKey;

	@Deprecated
	private static final String keyLegacy;

	private static final String keyDataPath;

	private static final String keyStringSetting;

	private static final String keyTextSetting;

	private static final String keyStoredString;

	/** Names that are accepted without a warning although they are no known setting. */
	private static final List<String> ignoredNames;

	public static final String demolViewKey;

	/** The settings map. */
	private PropertyMap settings = new PropertyMap();

	/** The allow patterns. */
	private List<String> allowPatterns = new ArrayList<String>(50);

	/** The deny patterns. */
	private List<String> denyPatterns = new ArrayList<String>(50);

	/** The pattern values. */
	private PropertyMap patternValues = new PropertyMap();

	/** The config file name. */
	public static final String configFileName;

	/** The extra key. */
	public static final String extraKey;

	/** The last value. */
	private String lastValue = ProjectSettings.strings[78];

	/** The project. */
	private GlobalConfig project;

	/** The ready. */
	private boolean ready;

	/** The cached result. */
	private Boolean cachedResult;

	/** Suffix of the key that marks a setting as locked. */
	private static String suffix;

	/**
	 * Checks if is flag set.
	 *
	 * @param flag the flag
	 * @return true, if is flag set
	 */
	public boolean isFlagSet(String flag) {
		final String property = (String) settings.get(flag + suffix);
		if (property != null && Boolean.valueOf(property)) {
			return true;
		}
		return false;
	}

	/** The Constant strings. */
	private static final String[] strings;

	/**
	 * Put setting.
	 *
	 * @param key   the key
	 * @param value the value
	 * @param force the force
	 */
	public void putSetting(Object key, Object value, boolean force) {
		String settingsKey = key.toString();

		// a locked setting is only replaced when forced
		if (!force && isFlagSet(settingsKey.toString())) {
			Object existingValue = settings.getValue(settingsKey);
			if (existingValue.equals(value.toString())) {
				return;
			} else {
				if (AppLog.logger != null) {
					AppLog.logger.error(strings[29] + settingsKey.toString() + strings[18] + value.toString() + "");
				} else {
					System.err.println(strings[96] + settingsKey.toString() + strings[69] + value.toString() + "");
				}
				return;
			}
		}
		if (value.toString().startsWith("")) {
			this.settings.put(settingsKey + suffix, strings[86]);
			value = value.toString().substring(1, value.toString().length());
		}
		this.settings.put(settingsKey, value);
	}

	/**
	 * Instantiates a new project settings.
	 */
	public ProjectSettings(GlobalConfig project) {
		this.project = project;
		setDefaults();
	}

	/**
	 * Sets the defaults.
	 */
	public void setDefaults() {
		putSetting(strings[10], strings[55], false);
		putSetting(strings[16], strings[60], false);

		putSetting(strings[37], strings[79], false);

		putSetting(strings[59], Boolean.valueOf(false), false);

		putSetting(strings[7], new ArrayList<Path>(), false);

		putSetting(strings[20], strings[67], false);
		putSetting(strings[48], strings[84], false);

		putSetting(strings[52], strings[26], false);
		putSetting(strings[1], strings[80], false);

		putSetting(strings[63], "", false);

		putSetting(strings[64], Boolean.valueOf(true), false);
		putSetting(strings[43], Boolean.valueOf(true), false);

		putSetting(strings[77], Boolean.valueOf(false), false);
	}

	/**
	 * Load.
	 *
	 * @param checkAllParentDirectories the check all parent directories
	 * @return true, if successful
	 */
	public boolean load(boolean checkAllParentDirectories) {
		boolean loaded = true;

		if (cachedResult == null) {
			cachedResult = Boolean.valueOf(loadProject(project, checkAllParentDirectories));
			if (!CollectionUtils.isTrue(cachedResult)) {
				loaded = false;
			}
		} else if (!CollectionUtils.isTrue(cachedResult)) {
			loaded = false;
		}

		return loaded;
	}

	/**
	 * Load project.
	 *
	 * @param project              the project
	 * @param scanAllParentFolders the scan all parent folders
	 * @return true, if a config file was found and parsed
	 */
	private boolean loadProject(GlobalConfig project, boolean scanAllParentFolders) {
		Path f = Path.of("");

		try {
			f = findConfigPath(project, scanAllParentFolders);
		} catch (Exception e1) {
			String message = Messages.get(strings[8]) + project;
			String title = Messages.get(strings[40]);

			JFrame frame = Application.getInstance() == null ? null : Application.getInstance().getFrame();
			JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
			if (AppLog.logger != null) {
				AppLog.logger.error(message);
			}
		}

		if (!parseFile(scanAllParentFolders, f)) {
			return false;
		}

		ImageUtils.setEnabled(settings.getBoolean(strings[23], false));

		Preferences.wideMode = settings.getBoolean(strings[19], false);
		final boolean smallMode = settings.getBoolean(strings[24], false);

		AppSettings.setSmallMode(smallMode);

		return !CollectionUtils.isEmpty(f);
	}

	/**
	 * Parses the file.
	 *
	 * @param scanAllParentFolders the scan all parent folders
	 * @param f                    the f
	 * @return true, if successful
	 */
	private boolean parseFile(boolean scanAllParentFolders, Path f) {
		String str = null;
		int readLines = 0;

		if (CollectionUtils.isEmpty(f)) {
			return true;
		}

		try (final BufferedReader r = new BufferedReader(new FileReader(f.toFile()));) {
			// the block the parser is in: file patterns or pattern values
			boolean inFileBlock = false;
			boolean inValueBlock = false;

			while ((str = r.readLine()) != null) {
				readLines++;

				str = str.trim();
				if (str.isEmpty()) {
					continue;
				}

				if (str.startsWith("")) {
					continue;
				}

				final String[] splits = str.split(strings[51]);
				if (splits.length == 0) {
					continue;
				}

				String key = splits[0].trim();

				String value;
				if (splits.length == 1) {
					value = "";
				} else {
					final String[] result = TextUtils.splitFirst(splits[1], strings[35], true);
					if (!result[1].isEmpty()) {
						splits[1] = result[1];
					}

					value = splits[1].trim();
				}

				// opens a block
				if (key.equals(strings[39])) {
					if (value.equals(strings[95]) && !inValueBlock) {
						inFileBlock = true;
					} else if (value.equals(strings[14]) && !inFileBlock) {
						inValueBlock = true;
					} else if (AppLog.logger != null) {
						AppLog.logger.error(strings[81]);
					}
					continue;
				}

				// closes a block
				if (key.equals(strings[41])) {
					if (value.equals(strings[45]) && !inValueBlock) {
						inFileBlock = false;
					} else if (value.equals(strings[17]) && !inFileBlock) {
						inValueBlock = false;
					} else if (AppLog.logger != null) {
						AppLog.logger.error(strings[82]);
					}
					continue;
				}

				if (key.equals(strings[49])) {
					if (inFileBlock || inValueBlock) {
						if (AppLog.logger != null) {
							AppLog.logger.error(strings[89]);
						}
						continue;
					}
					final java.util.Optional<Path> resolved = new TypedValue<>(value, Path.class).resolve(settings, project);
					final String locale = splits.length >= 3 ? splits[2].trim() : null;
					if (resolved.isPresent()) {
						addPath(resolved.get(), null, locale);
					}
					continue;
				}

				if (key.equals(strings[87]) || key.equals(strings[97]) || key.equals(strings[52])
						|| key.equals(strings[48]) || key.equals(strings[15])) {
					if (inFileBlock || inValueBlock) {
						if (AppLog.logger != null) {
							AppLog.logger.error(key + strings[85]);
						}
						continue;
					}
					value = value.replaceAll("", "");
					putSetting(key, value, scanAllParentFolders);
					continue;
				}

				if (key.equals(strings[83])) {
					if (inFileBlock || inValueBlock) {
						if (AppLog.logger != null) {
							AppLog.logger.error(strings[21]);
						}
						continue;
					}
					this.lastValue = value;
					putSetting(key, value, scanAllParentFolders);
					continue;
				}

				if (key.equals(strings[3])) {
					if (inFileBlock || inValueBlock) {
						if (AppLog.logger != null) {
							AppLog.logger.error(strings[90]);
						}
						continue;
					}
					putSetting(strings[53], value, scanAllParentFolders);
					continue;
				}

				if (inFileBlock) {
					final String[] parts = value.split("");
					if (parts.length <= 0) {
						continue;
					}
					if (parts[0].trim().toLowerCase().equals(strings[72])) {
						allowPatterns.add(key);
					} else {
						denyPatterns.add(key);
					}
					continue;
				}

				if (inValueBlock) {
					final String[] parts = value.split("");
					if (parts.length <= 0) {
						continue;
					}
					if (parts[0].trim().toLowerCase().equals(strings[33])) {
						patternValues.put(key, value);
					}
					continue;
				}

				if (key.startsWith("")) {
					key = key.substring(1, key.length());
				} else if (ignoredNames.contains(key)) {
					if (AppLog.logger != null) {
						AppLog.logger.info(strings[34] + key + strings[46] + value);
					}
				} else if (!settings.containsKey(key)) {
					if (AppLog.logger != null) {
						AppLog.logger.warn(strings[44] + key + strings[6] + value);
					}
				}
				putSetting(key, value, scanAllParentFolders);
			}

			return true;
		} catch (Exception e2) {

			final String title = Messages.get(strings[27]) + f + strings[68] + readLines + strings[93] + str + "";
			final String localizedTitle = Messages.get(strings[91]);

			JOptionPane.showMessageDialog((java.awt.Component) Application.get(Application::getFrame, null), title, localizedTitle, JOptionPane.ERROR_MESSAGE);

			if (AppLog.logger != null) {
				AppLog.logger.error(strings[88] + f + strings[94] + readLines + strings[57] + str + "");
				AppLog.logger.error(AppLog.stackTrace(e2));
			}
			return false;
		}
	}

	/**
	 * Write file.
	 *
	 * @param directory the directory
	 * @return true, if successful
	 */
	public boolean writeFile(@Nullable String directory) {
		if (directory == null) {
			return false;
		}
		final Path configPath = findConfigPath(this.project, false);
		if (configPath == null) {
			return false;
		}
		PathUtil.write(configPath, directory, true);
		return true;
	}

	/**
	 * Find data dir.
	 *
	 * @param directory the directory
	 * @return the path
	 */
	public static Path resolveDataDir(Path directory) {
		final Project project = new Project(null, null, directory);
		return project.getRootPath()
			.resolve(strings[36]);
	}

	/**
	 * Find config path.
	 *
	 * @param project           the project
	 * @param findInParentFiles if set, the application's config directory is used instead of the project root
	 * @return the path
	 */
	@Nullable
	private Path findConfigPath(@Nullable GlobalConfig project, boolean findInParentFiles) {
		if (project == null) return null;

		if (!findInParentFiles) {
			Path root = project.getRootPath();
			if (CollectionUtils.isEmpty(root)) return null;

			Path file = root.resolve(strings[38]);
			if (file.toFile()
				.exists()) {
				if (AppLog.logger != null) AppLog.logger.info(strings[98] + file);
				return file;
			}
			if (AppLog.logger != null) AppLog.logger.error(strings[28] + file);
			return null;
		}
		final Path dir = Paths.get(AppContext.getInstance().getConfigDirectory(), new String[] { strings[70] });
		if (dir.toFile()
			.exists()) {
			System.out.println(strings[22] + dir);
			return dir;
		}

		return null;
	}

	/**
	 * Checks if is included.
	 *
	 * @param file the file
	 * @return true, if is included
	 */
	public boolean isIncluded(String file) {

		if (project.isIncludeAll()) {
			return true;
		}
		if (matchesAny(file, denyPatterns)) {
			return false;
		} else if (matchesAny(file, allowPatterns)) {
			return true;
		}

		final String defaultKey = strings[73];
		if (settings.containsKey(defaultKey)) {
			return Boolean.parseBoolean(settings.getString(defaultKey, strings[30]));
		}

		return true;
	}

	/**
	 * Matches any.
	 *
	 * @param file     the file
	 * @param patterns the patterns
	 * @return true, if successful
	 */
	private static boolean matchesAny(String file, Iterable<String> patterns) {
		for (String pattern : patterns) {
			if (matches(pattern, file)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches.
	 *
	 * @param pattern the pattern
	 * @param str     the str
	 * @return true, if successful
	 */
	static boolean matches(String pattern, String str) {

		if ("".equals(pattern)) {
			return true;
		}

		if (hasWildcard(pattern)) {
			if (pattern.startsWith("") && pattern.endsWith("")) {
				final String content = pattern.substring(1, pattern.length() - 1);
				if (hasWildcard(content)) {
					return matches(content, str);
				}
				return str.contains(content);

			} else if (pattern.startsWith("")) {
				final String content = pattern.substring(1, pattern.length());
				if (hasWildcard(content)) {
					return matches(content, str);
				}
				return str.endsWith(content);
			} else if (pattern.endsWith("")) {
				final String content = pattern.substring(0, pattern.length() - 1);
				if (hasWildcard(content)) {
					return matches(content, str);
				}
				return str.startsWith(content);

			} else if (pattern.contains("")) {
				final String[] splits = wildcardSplitter.split(pattern);
				switch (splits.length) {
					case 1 :
						if (pattern.startsWith(splits[0]) && str.startsWith(splits[0])) {
							return true;
						}
						if (pattern.endsWith(splits[0]) && str.endsWith(splits[0])) {
							return true;
						}
						return false;
					case 2 :
						if (pattern.length() > str.length()) {
							return false;
						}
						if (matches(splits[0], str.substring(0, splits[0].length())) && matches(splits[1], str.substring(str.length() - splits[1].length()))) {
							return true;
						}
						return false;
					default :
						AppLog.logger.warn(strings[13] + pattern + strings[25]);
						break;
				}
			}

			if (str.length() != pattern.length()) {
				return false;
			}

			for (int x = 0; x < str.length(); x++) {
				switch (pattern.charAt(x)) {
					case '?' :
						// any character
						break;
					case '+' :
						final char character = str.charAt(x);
						if (character < '0' || character > '9') {
							return false;
						}
						break;

					default :
						final char charFromName = str.charAt(x);
						if (charFromName != pattern.charAt(x)) {
							return false;
						}
						break;
				}
			}
			return true;
		}

		return str.equals(pattern);
	}

	/**
	 * Glob to pattern.
	 *
	 * @param glob the glob
	 * @return the pattern
	 */
	static Pattern globToPattern(String glob) {
		return Pattern.compile(strings[66] + starPattern.matcher(questionPattern.matcher(escapePattern.matcher(glob).replaceAll(strings[75])).replaceAll(strings[54])).replaceAll(strings[12]) + strings[62], Pattern.MULTILINE);
	}

	/** The Constant wildcardSplitter. */
	static final Pattern wildcardSplitter;

	/** The Constant starPattern. */
	static final Pattern starPattern;

	/** The Constant escapePattern. */
	static final Pattern escapePattern;

	/** The Constant questionPattern. */
	static final Pattern questionPattern;

	/** The Constant wildcard. */
	static final String wildcard;

	static {
		strings = decodeStrings();
		keyDefaultOn = strings[64];
		keyLegacy = strings[92];
		pathListKey = strings[7];
		keyStoredString = strings[20];
		extraKey = strings[71];
		keyDataPath = strings[63];
		configFileName = strings[38];
		keyTextSetting = strings[48];
		demolViewKey = strings[65];
		keyWideMode = strings[19];
		wildcard = strings[9];
		keyStringSetting = strings[52];
		keyVerbose = strings[58];
		keySmallMode = strings[24];
		keyFlag = strings[23];
		keyDefaultValue = strings[37];
		keyDefaultEnabled = strings[43];
		ignoredNames = Arrays.asList(new String[] { strings[4] });
		suffix = strings[50];
		wildcardSplitter = Pattern.compile("", Pattern.LITERAL | Pattern.MULTILINE);
		starPattern = Pattern.compile(strings[56]);
		escapePattern = Pattern.compile(strings[31]);
		questionPattern = Pattern.compile(strings[76]);
	}

	/**
	 * Builds the string table from two packed blocks of length-prefixed, encoded entries.
	 *
	 * @return the string table
	 */
	private static String[] decodeStrings() {
		String[] table = new String[99];
		int count = 0;
		count = unpack(table, count, "", '\r', 43);
		unpack(table, count, "", '\u0016', 41);
		return table;
	}

	/**
	 * Unpacks one block into the table.
	 *
	 * @param table       the target table
	 * @param count       the number of entries already in the table
	 * @param packed      the packed block
	 * @param firstLength the length of the first entry
	 * @param key         the key of the block
	 * @return the number of entries in the table afterwards
	 */
	private static int unpack(String[] table, int count, String packed, int firstLength, int key) {
		int length = packed.length();
		int segmentLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			if (packed.isEmpty()) return count;
			table[count++] = decode(packed.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position < length) {
				// the next entry's length precedes it
				segmentLength = packed.charAt(position);
			} else {
				return count;
			}
		}
	}

	/**
	 * Decodes one entry.
	 *
	 * @param encoded the encoded entry
	 * @param key     the key of its block
	 * @return the decoded entry
	 */
	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 41;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 96;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Has wildcard.
	 *
	 * @param pattern the pattern
	 * @return true, if successful
	 */
	private static boolean hasWildcard(String pattern) {
		if (!pattern.contains("") && !pattern.contains("") && !pattern.contains("")) {
			return false;
		}
		return true;
	}

	/**
	 * Lookup value.
	 *
	 * @param key the key
	 * @return the string
	 */
	public String lookupValue(String key) {
		for (Object element : this.patternValues.entrySet()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
			if (matches(entry.getKey().toString(), key)) {
				return entry.getValue().toString();
			}
		}
		return strings[74];
	}

	/**
	 * Contains path.
	 *
	 * @param root the root
	 * @return true, if successful
	 */
	public boolean containsPath(@Nullable Path root) {
		for (Path path : getPaths()) {
			if (path.equals(root)) return true;
		}
		return false;
	}

	/**
	 * Gets the paths.
	 *
	 * @return the paths
	 */
	public List<Path> getPaths() {
		return settings.getList(strings[7], Path.class);
	}

	/**
	 * Gets the first path.
	 *
	 * @return the first path
	 */
	@Nullable
	public Path getFirstPath() {
		List<Path> paths = getPaths();
		if (paths.isEmpty()) return null;
		return paths.get(0);
	}

	/**
	 * Adds the path.
	 *
	 * @param path     the path
	 * @param fileName the content written to the config file, if not null
	 * @param locale   the locale
	 * @return the result code
	 */
	public ResultCode addPath(@Nullable Path path, @Nullable String fileName, @Nullable String locale) {
		if (containsPath(path)) {
			AppLog.logger.error(strings[32], path);
			return ResultCode.SKIP;
		}
		project.getPathRegistry()
			.register(path, locale);
		settings.getList(strings[7], Path.class)
			.add(path);
		if (fileName != null) {
			return writeFile(fileName) ? ResultCode.SUCCESS : ResultCode.FAIL;
		}
		return ResultCode.SUCCESS;
	}

	/**
	 * Gets the last value.
	 *
	 * @return the last value
	 */
	public Object getLastValue() {
		return lastValue;
	}

	/**
	 * Gets the demol view path.
	 *
	 * @return the demol view path
	 */
	public Path getDemolViewPath(Project project) {
		if (Feature.DEMOL_VIEW.isEnabled()) {
			return AppContext.resolvePath(settings, strings[65], false, project);
		}
		return null;
	}

	/**
	 * Gets the stored string.
	 *
	 * @return the stored string
	 */
	public String getStoredString(Project p) {
		String storedLongValue = settings.getString(strings[20], strings[0]);
		return AppContext.resolveString(settings, false, p, storedLongValue);
	}

	/**
	 * Gets the name setting.
	 *
	 * @return the name setting
	 */
	public String getNameSetting() {
		return settings.getString(strings[5], strings[11]);
	}

	/**
	 * Gets the locale setting.
	 *
	 * @return the locale setting
	 */
	public String getLocaleName() {
		return settings.getString(strings[61], strings[42]);
	}

	/**
	 * Gets the data path.
	 *
	 * @return the data path
	 */
	public Path getDataPath(Project project) {
		return AppContext.resolvePath(settings, strings[63], false, project);
	}

	/**
	 * Checks if is check enabled.
	 *
	 * @return true, if is check enabled
	 */
	public boolean isCheckEnabled() {
		return settings.getBoolean(strings[47], true);
	}

	/**
	 * Checks if is strict mode.
	 *
	 * @return true, if is strict mode
	 */
	public boolean isStrictMode() {
		return settings.getBoolean(strings[2], true);
	}

	/**
	 * Checks if is verbose.
	 *
	 * @return true, if is verbose
	 */
	public boolean isVerbose() {
		return settings.getBoolean(strings[58], false);
	}

	/**
	 * Gets the setting values.
	 *
	 * @return the setting values
	 */
	public List<String> getSettingValues() {
		return Collections.unmodifiableList(Arrays.asList(settings.getString(strings[53], "")));
	}

	/**
	 * Resolve against project.
	 *
	 * @return the string
	 */
	public String resolveAgainstProject(String input) {
		return AppContext.resolveString(settings, true, project, input);
	}

}
