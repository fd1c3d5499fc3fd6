package unnamed;

import java.util.stream.Stream;

/**
 * An entry of the main window's trees that the item menus act on: it may list entries of its own, show
 * details, and be bound to the directories it belongs to.
 */
public interface ItemNode {

    /** The entries this node lists. */
    Stream<?> getEntries();

    /** Whether the node has a details view ({@link DetailedItemNode}). */
    boolean hasDetails();

    /** Makes the node one of the directory's. */
    void bindTo(Bond directory);

    /** Takes the node out of the directory. */
    void unbind(Bond directory);
}
