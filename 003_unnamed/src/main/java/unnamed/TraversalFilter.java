package unnamed;

/** Which nodes of a tree a traversal enters; this filter enters every node. */
public class TraversalFilter {

    public boolean accepts(Object node) {
        return true;
    }
}
