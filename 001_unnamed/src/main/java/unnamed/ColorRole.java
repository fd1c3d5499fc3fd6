package unnamed;

/** The states a shape is drawn in, each with its own colours. */
public enum ColorRole {
	UNSELECTED, HOVERED, SELECTED, SELECTED_VERTEX
}
