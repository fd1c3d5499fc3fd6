package unnamed;

/** Whether a tile is shown in the view. */
public enum Visibility {
	VISIBLE, HIDDEN
}
