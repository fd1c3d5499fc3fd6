package unnamed;

import java.util.stream.Stream;

/** The root entry of the tree of groups and tags that {@link DialogActions#showTreeDialog} shows: it stands for no item. */
public class RootNode implements ItemNode {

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
