package app.appstate;

/**
 * The state of the edition of items in the views, which the items consult while they are
 * created or moved.
 */
public class RvEditContextManager
{
	private static final RvEditContextManager s_current = new RvEditContextManager();

	public static RvEditContextManager getCurrent()
	{
		return s_current;
	}
}
