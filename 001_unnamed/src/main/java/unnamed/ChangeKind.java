package unnamed;

/** What changed in the program's views: the selection, the hovered item, a multiple selection, or the view. */
public enum ChangeKind {
	SELECTION_CHANGED, HOVER_CHANGED, MULTI_SELECTION, MULTI_SELECTION_LIGHT, VIEW_CHANGED, UNDEFINED
}
