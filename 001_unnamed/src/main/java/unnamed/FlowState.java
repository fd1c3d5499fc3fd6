package unnamed;

/** Flow state shared by the dialogs; nothing is held until it is set. */
public final class FlowState
{
	private static int[] state;
	private static String[] current;

	public static void set(int[] value)
	{
		state = value;
	}

	public static String[] current()
	{
		return current;
	}
}
