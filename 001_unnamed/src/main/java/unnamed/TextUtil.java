package unnamed;

/** The text that the detection reports are run with; none unless it is set. */
public final class TextUtil
{
	private static String value;

	public static String getValue()
	{
		return value;
	}
}
