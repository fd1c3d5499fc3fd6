package unnamed;

/** How a chart block is painted: filled, or filled with its outline. */
public enum PaintMode {
	FILLED, FILLED_AND_HEDGE
}
