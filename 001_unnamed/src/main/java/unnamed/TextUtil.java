package unnamed;

/** The text that the detection reports are run with; none unless it is set. */
public class TextUtil
{
	private static String value;

	/** Values of a model read from a settings text, by name. */
	protected final PropertyMap values = new PropertyMap();

	public static String getValue()
	{
		return value;
	}

	/** Reads a model's "name value" lines. */
	public void parse(String[] lines)
	{
		for (String line : lines) {
			String[] parts = line.trim().split("\\s+", 2);
			if (parts.length == 2)
				values.put(parts[0], parts[1]);
		}
	}
}
