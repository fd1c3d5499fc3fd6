package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The output options of a point-cache run, by name, as the settings keep them. */
final class OptionFactory
{
	private OptionFactory()
	{
	}

	static Map<String, Object> create(boolean crop, short stack, boolean jpeg, byte formatCode)
	{
		Map<String, Object> options = new LinkedHashMap<>();
		options.put("crop", crop);
		options.put("stack", stack);
		options.put("jpeg", jpeg);
		options.put("format", formatCode);
		return options;
	}

	static Map<String, Object> create(boolean crop, short stack, boolean jpeg, boolean flag, byte formatCode)
	{
		Map<String, Object> options = create(crop, stack, jpeg, formatCode);
		options.put("flag", flag);
		return options;
	}
}
