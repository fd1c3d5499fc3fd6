package core.runtime;

/** The memory that earlier runs held, freed before a new point-cache run. */
public final class Caches
{
	private Caches()
	{
	}

	public static void reset()
	{
		Runtime.getRuntime().gc();
	}
}
