package unnamed;

/** The flag array of the running scan tools; none until it is set. */
class ArrayHelper
{
	private static int[] flags;

	static int[] flags()
	{
		return flags;
	}

	static int[] currentFlags()
	{
		return flags;
	}

	static int[] getFlags()
	{
		return flags;
	}
}
