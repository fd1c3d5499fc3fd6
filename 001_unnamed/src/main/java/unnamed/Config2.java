package unnamed;

/** The section value that the image tools run with; none unless it is set. */
final class Config2
{
	private static String value;

	static String getValue()
	{
		return value;
	}

	static void setValue(String newValue)
	{
		value = newValue;
	}
}
