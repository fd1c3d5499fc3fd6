package unnamed;

/** The source of a tree table row that stands for a node of a document tree; it shows as the node. */
public class NodeSource {

    private final Object node;

    public NodeSource(Object node) {
        this.node = node;
    }

    public Object getNode() {
        return node;
    }

    @Override
    public String toString() {
        return String.valueOf(node);
    }
}
