package unnamed;

/** The time a point-cache build has run since its start. */
public class BuildTimer
{
	private final long startTime;

	BuildTimer(long startTime)
	{
		this.startTime = startTime;
	}

	public long elapsedMillis()
	{
		return startTime <= 0 ? 0 : System.currentTimeMillis() - startTime;
	}

	/** @return the milliseconds run so far, kept as the cache's timing */
	public long snapshot()
	{
		return elapsedMillis();
	}
}
