package unnamed;

/** Keeps the status flags that a dialog hands on. */
final class StatusHandler
{
	static int[] flags;

	static void handle(int[] values)
	{
		flags = values;
	}
}
