package unnamed;

/** Where debugging output of the views goes; nowhere unless it is set. */
final class DebugSink
{
	private static Object sink;

	static Object getDebugSink()
	{
		return sink;
	}
}
