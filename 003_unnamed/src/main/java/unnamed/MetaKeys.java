package unnamed;

/**
 * The keys of a share configuration's values.
 */
public enum MetaKeys {
	PATH, NAME
}
