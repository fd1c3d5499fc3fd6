package unnamed;

/**
 * The caches of a file's images ({@link CacheSession}): the primary, secondary and tertiary image, and the memory
 * budget a load may take.
 */
public enum CacheFlag {
	PRIMARY, SECONDARY, TERTIARY, BUDGET
}
