package unnamed;

/** Told when a page's tree node is to be shown again (the space key of a page browser). */
public interface NodeListener {
    void accept(NodeView view);
}
