package unnamed;

/** What a context menu is asked for: a selected item, or rows of a table. */
public interface SelectionTarget {
}
