package unnamed;

/** The state of the running session of the program: one at a time. */
public class SessionState
{
	private static SessionState current;

	/** @return the state of the running session, made when there is none. */
	public static synchronized SessionState getInstance()
	{
		if (current == null)
			current = new SessionState();
		return current;
	}

	/** @return the state of the running session, or null before there is one. */
	public static SessionState current()
	{
		return current;
	}
}
