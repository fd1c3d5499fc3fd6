package unnamed;

/** The order in which a traversal of a tree visits its nodes. */
public enum TraversalOrder {
    /** Each node before the nodes below it, a branch after the other. */
    DEPTH_FIRST,
    /** Depth by depth, from the root down. */
    BREADTH_FIRST
}
