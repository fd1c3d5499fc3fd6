package unnamed;

/** Elapsed times of the point-cache tool's runs. */
final class TimeUtils
{
	private TimeUtils()
	{
	}

	/** @return the whole seconds since {@code startMillis}; 0 before a start */
	static long elapsedSeconds(long startMillis)
	{
		return startMillis <= 0 ? 0 : (System.currentTimeMillis() - startMillis) / 1000;
	}

	/** @return the time since {@code startMillis} as hours:minutes:seconds */
	static String formatElapsed(long startMillis)
	{
		return formatSeconds(elapsedSeconds(startMillis));
	}

	static String formatSeconds(long seconds)
	{
		seconds = Math.max(0, seconds);
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
