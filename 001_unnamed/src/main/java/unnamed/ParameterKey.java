package unnamed;

import java.util.EnumMap;
import java.util.Map;

/** Command-line options of the scan tools: {@code -KEY value} pairs. */
enum ParameterKey {
	FOLDER_INPUT_PATH, FOLDER_OUTPUT_PATH;

	String value() {
		return "-" + name();
	}

	/** Reads the known {@code key value} pairs of {@code args}; other words are skipped. */
	static Map<ParameterKey, String> parse(String[] args) {
		Map<ParameterKey, String> map = new EnumMap<>(ParameterKey.class);
		for (int i = 0; i + 1 < args.length; i++) {
			for (ParameterKey key : values()) {
				if (key.value().equalsIgnoreCase(args[i])) {
					map.put(key, args[++i]);
					break;
				}
			}
		}
		return map;
	}
}
