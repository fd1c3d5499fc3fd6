package unnamed;

/** Stops a GPU projection stage, with the status it ends in. */
public class StageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final LoadStatus status;

	public StageException(String message, LoadStatus status) {
		super(message);
		this.status = status;
	}

	public StageException(String message, LoadStatus status, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	public LoadStatus getStatus() {
		return status;
	}
}
