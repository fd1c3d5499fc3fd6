package unnamed;

import org.jogamp.java3d.BranchGroup;

/** What a shape adds its 3D nodes to: the root of the view's shapes. */
public class SceneContext {

	private final BranchGroup root;

	public SceneContext(BranchGroup root) {
		this.root = root;
	}

	public BranchGroup getRoot() {
		return root;
	}
}
