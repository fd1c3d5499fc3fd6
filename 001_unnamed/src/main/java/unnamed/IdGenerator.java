package unnamed;

/** The id of the program's loading session, which the loaders ask for their logs; the program keeps none. */
public class IdGenerator {

	public static String getSessionId() {
		return null;
	}
}
