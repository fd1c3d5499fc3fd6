package unnamed;

/** How a site canvas places the sources it shows: side by side by itself, or where they were put. */
public enum LayoutMode {
	AUTOMATIC, MANUAL
}
