package util.orga;

/**
 * Optional features of the program. DebugMode (the algorithms keep their intermediate results in
 * folders) is on when the program runs with -Drv.debug=true.
 */
public enum Feature
{
	DebugMode("rv.debug");

	private final String m_property;

	Feature(String property)
	{
		m_property = property;
	}

	public boolean isAvailable()
	{
		return Boolean.getBoolean(m_property);
	}
}
