package unnamed;

/**
 * The caches of a file's images ({@link CacheSession}): the primary, secondary and tertiary image, and the memory
 * budget a load may take; and the image a viewer ({@link Operation}) shows of a file: its snapped or its edited
 * image, locked or not.
 */
public enum CacheFlag {
	PRIMARY, SECONDARY, TERTIARY, BUDGET, SNAP, EDIT, SNAP_LOCKED, EDIT_LOCKED;

	public boolean isSnapped() {
		return this == SNAP || this == SNAP_LOCKED;
	}

	public boolean isLocked() {
		return this == SNAP_LOCKED || this == EDIT_LOCKED;
	}

	/** @return the same image, locked or not */
	public CacheFlag withLock(boolean locked) {
		return isSnapped() ? locked ? SNAP_LOCKED : SNAP : locked ? EDIT_LOCKED : EDIT;
	}

	/** @return the other image (snapped or edited), with the same lock */
	public CacheFlag toggleSnap() {
		return isSnapped() ? isLocked() ? EDIT_LOCKED : EDIT : isLocked() ? SNAP_LOCKED : SNAP;
	}

	/** @return the cache of the image a viewer shows with this flag */
	public CacheFlag getImage() {
		return isSnapped() ? SNAP : EDIT;
	}
}
