package util.debug;

/**
 * Measures the time elapsed since its creation.
 */
public class StopWatch
{
	private final long m_start = System.currentTimeMillis();

	/** @return milliseconds since creation */
	public long getElapsed()
	{
		return System.currentTimeMillis() - m_start;
	}
}
