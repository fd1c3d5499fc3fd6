package unnamed;

/** A project document that can't be loaded. */
public class ProjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
