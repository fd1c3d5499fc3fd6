package unnamed;

import java.util.stream.Stream;

/**
 * The root entry of a tree: of the groups and tags that {@link DialogActions#showTreeDialog} shows (it stands for no
 * item), or of a scene read from a file ({@link SyncSession}).
 */
public class RootNode extends TreeNode implements ItemNode {

	@Override
	public Stream<?> getEntries() {
		return Stream.empty();
	}

	@Override
	public boolean hasDetails() {
		return false;
	}

	@Override
	public void bindTo(Bond directory) {
	}

	@Override
	public void unbind(Bond directory) {
	}
}
