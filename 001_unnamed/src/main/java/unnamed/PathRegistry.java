package unnamed;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** The folders of a project's sources, each with the locale its files are named in (null: the program's). */
public class PathRegistry {

	private final Map<Path, String> locales = new LinkedHashMap<>();

	public void register(Path path, String locale) {
		locales.put(path, locale);
	}

	public Map<Path, String> getLocales() {
		return locales;
	}
}
