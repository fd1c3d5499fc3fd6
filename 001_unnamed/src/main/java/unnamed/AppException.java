package unnamed;

/** A model file that the program can't read. */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
