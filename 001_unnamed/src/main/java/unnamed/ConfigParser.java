package unnamed;

import java.util.ArrayList;

/**
 * Reads the structured values of a settings text: a map is {@code key=value} entries separated by commas,
 * a list is maps separated by semicolons, an array is integers separated by commas.
 */
public class ConfigParser {

	private ConfigParser() {
	}

	public static PropertyMap parseMap(String text) {
		PropertyMap map = new PropertyMap();
		if (text == null)
			return map;
		for (String entry : text.split(",")) {
			int eq = entry.indexOf('=');
			if (eq > 0)
				map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
			else if (!entry.isBlank())
				map.put(entry.trim(), "");
		}
		return map;
	}

	public static PropertyMap parse(String text) {
		return parseMap(text);
	}

	public static ArrayList<PropertyMap> parseList(String text) {
		ArrayList<PropertyMap> list = new ArrayList<>();
		if (text != null) {
			for (String item : text.split(";")) {
				if (!item.isBlank())
					list.add(parseMap(item));
			}
		}
		return list;
	}

	public static int[] parseArray(String text) {
		if (text == null || text.isBlank())
			return new int[0];
		String[] parts = text.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Integer.parseInt(parts[i].trim());
		return values;
	}

	/** @return for each tag name, the tag names that the table of contents shows beside it (settings "toc.<name>") */
	public static PropertyMap getExtraTagNamesForToc(String[] names) {
		return getExtraTagNames(names, "toc.");
	}

	/** @return for each tag name, the tag names that the details show beside it (settings "details.<name>") */
	public static PropertyMap getExtraTagNamesForDetails(String[] names) {
		return getExtraTagNames(names, "details.");
	}

	private static PropertyMap getExtraTagNames(String[] names, String prefix) {
		PropertyMap map = new PropertyMap();
		if (names != null)
			for (String name : names) {
				String value = Settings3.settings == null ? null : Settings3.settings.getString(prefix + name);
				map.put(name, value == null ? new String[0] : value.split(","));
			}
		return map;
	}
}
