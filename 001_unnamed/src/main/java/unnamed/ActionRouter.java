package unnamed;

/** The program's tool configuration (such as the creation buttons' lists), by key. */
public class ActionRouter extends PropertyMap {

	private static final long serialVersionUID = 1L;
	private static final ActionRouter INSTANCE = new ActionRouter();

	public static ActionRouter getInstance() {
		return INSTANCE;
	}
}
