package unnamed;

/**
 * An item of the project that the views, dialogs and tables hand on.
 */
public class Document2 {
}
