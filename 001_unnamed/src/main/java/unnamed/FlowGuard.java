package unnamed;

/** Flags handed on when the appearances are set up. */
final class FlowGuard
{
	private static int[] flags;

	static void update(int[] values)
	{
		flags = values;
	}
}
