package unnamed;

import java.util.List;

/** The payload of a document tree node: an entity with the items it holds. */
public interface EntityNode {

    List<NodeItem> getItems();

    /** The entities' shared flags; unset unless an entity loads them. */
    static int[] getFlags() {
        return Flags.values;
    }

    /** Holder of the shared flags. */
    final class Flags {
        static int[] values;

        private Flags() {
        }
    }
}
