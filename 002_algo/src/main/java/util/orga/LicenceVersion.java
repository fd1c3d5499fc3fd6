package util.orga;

/**
 * Editions of the licence of the program, by their index (0 stands for none).
 */
public enum LicenceVersion
{
	DISCOVERPLUS(1);

	private final int m_index;

	LicenceVersion(int index)
	{
		m_index = index;
	}

	public int getIndex()
	{
		return m_index;
	}
}
