package unnamed;

/** Whether an attribute is shown (in a table, or to other users). */
public enum VisibilityMode {
	HIDE, SHOW
}
