package unnamed;

/** How a notice is shown: on hover, or as an entry of the notice list. */
enum ViewKind {
	HOVER, LIST
}
