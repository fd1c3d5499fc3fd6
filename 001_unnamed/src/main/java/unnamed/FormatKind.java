package unnamed;

/** Where a coordinate system comes from. */
public enum FormatKind {
	USER_DEFINED
}
