/*
 * Loads tables.properties into one shared map when the class is first initialised. Each table
 * question is then answered by building a key from the table word plus a suffix, such as .columns,
 * .enabled, .depth, .name, .highlighted or .option., and reading the map at call time. Later
 * changes to settings therefore show up in later calls. Absent keys fall back to fixed defaults: a
 * single column called name, enabled true, depth -1, and the table word itself as the name.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * The configuration of the main window's tables, from the resource tables.properties: per table ("first" to
 * "ninth") its columns, whether it takes input, the depth to which its tree opens, its name, the rows it
 * highlights and further options. A table the resource doesn't configure has one column and no limits.
 */
public final class ConfigLoader {

	/** The configuration as read. */
	public static final PropertyMap settings = new PropertyMap();

	static {
		// A missing resource leaves the map empty, so every getter returns its default. A read
		// error is logged instead of thrown, so class initialisation still succeeds, and because
		// putAll is never reached the map stays empty.
		try (InputStream in = ConfigLoader.class.getClassLoader().getResourceAsStream("tables.properties")) {
			if (in != null) {
				Properties properties = new Properties();
				properties.load(in);
				settings.putAll(properties);
			}
		} catch (IOException e) {
			AppLog.logger.warn(AppLog.stackTraceOf(e));
		}
	}

	/**
	 * Only static members are used, so no instances are made.
	 */
	private ConfigLoader() {
	}

	private static String[] columns(String table) {
		// The value is split on commas, dropping surrounding whitespace, so "name, size ,type"
		// gives name, size and type. A value of empty text gives one column with an empty name.
		return settings.getString(table + ".columns", "name").split("\\s*,\\s*");
	}

	private static ArrayList<String> entries(String table) {
		String text = settings.getString(table + ".highlighted", "").trim();
		// Trimming and testing for empty text avoids the one-element list holding an empty string
		// that splitting empty text would give. Each call returns a new, modifiable list.
		return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\\s*,\\s*")));
	}

	private static PropertyMap options(String table) {
		PropertyMap map = new PropertyMap();
		String prefix = table + ".option.";
		// Keys that start with the table word plus ".option." are copied with that prefix cut off,
		// so first.option.mode=x becomes mode=x in the result. Values are copied as they are.
		settings.forEach((key, value) -> {
			if (String.valueOf(key).startsWith(prefix)) {
				map.put(String.valueOf(key).substring(prefix.length()), value);
			}
		});
		return map;
	}

	/**
	 * The getters below repeat the same pattern for each table and differ only in the prefix they
	 * pass. Not every table has an entries or an options getter.
	 */
	public static String[] getFirstChars() {
		return columns("first");
	}

	public static boolean isFirstEnabled() {
		return settings.getBoolean("first.enabled", true);
	}

	public static int getFirstLimit() {
		// getInt returns -1 when first.depth is absent. The depth getters of the other tables
		// follow the same pattern.
		return settings.getInt("first.depth", -1);
	}

	public static String getFirstName() {
		return settings.getString("first.name", "first");
	}

	public static ArrayList<String> getFirstEntries() {
		return entries("first");
	}

	public static PropertyMap getFirstOptions() {
		return options("first");
	}

	public static String[] getSecondChars() {
		return columns("second");
	}

	public static boolean isSecondEnabled() {
		return settings.getBoolean("second.enabled", true);
	}

	public static int getSecondLimit() {
		return settings.getInt("second.depth", -1);
	}

	public static String getSecondName() {
		return settings.getString("second.name", "second");
	}

	public static ArrayList<String> getSecondEntries() {
		return entries("second");
	}

	public static String[] getThirdChars() {
		return columns("third");
	}

	public static boolean isThirdEnabled() {
		return settings.getBoolean("third.enabled", true);
	}

	public static int getThirdLimit() {
		return settings.getInt("third.depth", -1);
	}

	public static String getThirdName() {
		return settings.getString("third.name", "third");
	}

	public static String[] getFourthChars() {
		return columns("fourth");
	}

	public static boolean isFourthEnabled() {
		return settings.getBoolean("fourth.enabled", true);
	}

	public static int getFourthLimit() {
		return settings.getInt("fourth.depth", -1);
	}

	public static String getFourthName() {
		return settings.getString("fourth.name", "fourth");
	}

	public static ArrayList<String> getFourthEntries() {
		return entries("fourth");
	}

	public static String[] getFifthChars() {
		return columns("fifth");
	}

	public static boolean isFifthEnabled() {
		return settings.getBoolean("fifth.enabled", true);
	}

	public static int getFifthLimit() {
		return settings.getInt("fifth.depth", -1);
	}

	public static String getFifthName() {
		return settings.getString("fifth.name", "fifth");
	}

	public static ArrayList<String> getFifthEntries() {
		return entries("fifth");
	}

	public static PropertyMap getFifthOptions() {
		return options("fifth");
	}

	public static String[] getSixthChars() {
		return columns("sixth");
	}

	public static boolean isSixthEnabled() {
		return settings.getBoolean("sixth.enabled", true);
	}

	public static int getSixthLimit() {
		return settings.getInt("sixth.depth", -1);
	}

	public static String getSixthName() {
		return settings.getString("sixth.name", "sixth");
	}

	public static ArrayList<String> getSixthEntries() {
		return entries("sixth");
	}

	public static String[] getSeventhChars() {
		return columns("seventh");
	}

	public static boolean isSeventhEnabled() {
		return settings.getBoolean("seventh.enabled", true);
	}

	public static int getSeventhLimit() {
		return settings.getInt("seventh.depth", -1);
	}

	public static String getSeventhName() {
		return settings.getString("seventh.name", "seventh");
	}

	public static ArrayList<String> getSeventhEntries() {
		return entries("seventh");
	}

	public static String[] getEighthChars() {
		return columns("eighth");
	}

	public static boolean isEighthEnabled() {
		return settings.getBoolean("eighth.enabled", true);
	}

	public static int getEighthLimit() {
		return settings.getInt("eighth.depth", -1);
	}

	public static String getEighthName() {
		return settings.getString("eighth.name", "eighth");
	}

	public static ArrayList<String> getEighthEntries() {
		return entries("eighth");
	}

	public static PropertyMap getEighthOptions() {
		return options("eighth");
	}

	public static String[] getNinthChars() {
		return columns("ninth");
	}

	public static boolean isNinthEnabled() {
		return settings.getBoolean("ninth.enabled", true);
	}

	public static int getNinthLimit() {
		return settings.getInt("ninth.depth", -1);
	}

	public static String getNinthName() {
		return settings.getString("ninth.name", "ninth");
	}

	public static PropertyMap getNinthOptions() {
		return options("ninth");
	}
}
