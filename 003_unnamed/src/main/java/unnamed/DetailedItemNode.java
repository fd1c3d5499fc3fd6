package unnamed;

/** An item node with a details view, which the view controller opens. */
public interface DetailedItemNode extends ItemNode {

    @Override
    default boolean hasDetails() {
        return true;
    }
}
