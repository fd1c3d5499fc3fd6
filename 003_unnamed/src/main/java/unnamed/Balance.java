package unnamed;

/**
 * A group of the project's items that the views and the documents share, and that is changed as one item.
 */
public class Balance extends Document2 implements ChangeEvent2 {
}
