package unnamed;

/** What a tree of script nodes is made for; every node of the tree shares it. */
public interface NodeContext {
}
