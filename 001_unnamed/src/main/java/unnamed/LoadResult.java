package unnamed;

/** What a {@link ContextLoader} read: the scene tree of the file, or null when there is none. */
public class LoadResult {

	private final RootNode tree;

	public LoadResult(RootNode tree) {
		this.tree = tree;
	}

	public RootNode getTree() {
		return tree;
	}
}
