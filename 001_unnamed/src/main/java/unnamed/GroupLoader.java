package unnamed;

import java.io.File;

/**
 * Stand-in for the loader of a scene's geometry into its groups (the model primitives the 3D renderer draws; no
 * reader of them stands in the four parts): it only locks the groups of a locked load and shows those of a visible
 * one, as the load asks.
 */
public class GroupLoader implements Runnable {

	private final Group group;
	private final boolean visible, locked;

	public GroupLoader(Group group, File source, LoaderMode mode, boolean editable, boolean visible, boolean threaded,
			int retries, int batchSize, Appearance2 view, Object cache, int timeout, boolean locked, Object reporter,
			boolean notify, Object filter, Object palette, int flags) {
		this.group = group;
		this.visible = visible;
		this.locked = locked;
	}

	@Override
	public void run() {
		group.forEachGroup(g -> {
			g.setLocked(locked);
			if (visible)
				g.setVisibleInAll(true, false);
		});
	}
}
