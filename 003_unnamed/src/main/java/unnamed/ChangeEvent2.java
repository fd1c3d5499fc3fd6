package unnamed;

/**
 * An item of the project that changed and is handed to the views.
 */
public interface ChangeEvent2 {
}
