package unnamed;

/** A document shown in a tree table that the table can select. */
public interface SelectableNode {
}
