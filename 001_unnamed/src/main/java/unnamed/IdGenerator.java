package unnamed;

/** The id of the program's loading session, which the loaders give their logs; none until one is set. */
public class IdGenerator {

	private static String sessionId;

	public static void setSessionId(String id) {
		sessionId = id;
	}

	public static String getSessionId() {
		return sessionId;
	}
}
