package unnamed;

/**
 * Builds the render tree of a project's sample index: a branch with a node for each key of the index.
 */
public class RendererBuilder {

	private SampleIndex index;

	public void setIndex(SampleIndex index) {
		this.index = index;
	}

	/**
	 * @param includeEmpty whether the keys without samples get a node too
	 * @return the branch, whose nodes hold the keys ({@link PointKey}) of the index in name order
	 */
	public Renderer build(boolean includeEmpty) {
		Renderer root = new Renderer();
		root.setUserObject(index);
		index.forEachKey(key -> {
			if (includeEmpty || key.getCount() > 0) {
				root.add(new Renderer(key));
			}
			return true;
		});
		return root;
	}
}
