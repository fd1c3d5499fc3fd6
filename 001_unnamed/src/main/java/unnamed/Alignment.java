package unnamed;

/** Where a view shows its caption. */
public enum Alignment {
	TOP
}
