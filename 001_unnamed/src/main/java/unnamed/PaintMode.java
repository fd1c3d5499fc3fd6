package unnamed;

/** How a chart block is painted. */
public enum PaintMode {
	FILLED
}
