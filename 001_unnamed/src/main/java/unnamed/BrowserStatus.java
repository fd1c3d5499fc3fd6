package unnamed;

/** What is known of the browser that support reports are sent through. */
public enum BrowserStatus
{
	UNDEFINED;

	public int getCode()
	{
		return ordinal();
	}
}
