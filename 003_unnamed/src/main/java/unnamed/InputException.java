package unnamed;

/** Wrong input of a command-line tool: a missing argument, path or content. */
public class InputException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InputException(String message) {
        super(message);
    }
}
