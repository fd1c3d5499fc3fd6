package unnamed;

/** Where a point entry comes from. */
public enum ObjectType {
	STRUCTURE, USER_DEFINED
}
