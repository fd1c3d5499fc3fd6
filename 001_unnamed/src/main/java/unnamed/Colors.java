package unnamed;

import java.awt.Color;

/** The colours of the program's views. */
public final class Colors
{
	/** The colour of an item that has none of its own. */
	public static final Color DEFAULT = new Color(128, 128, 128);
	/** Gauges and highlighted buttons. */
	public static final Color ACCENT = new Color(51, 153, 255);
	/** Text of a wrong entry. */
	public static final Color ERROR = new Color(204, 0, 0);
	/** Selected rows of a table. */
	public static final Color SELECTION = new Color(184, 207, 229);
	/** Selected rows while they blink. */
	public static final Color SELECTION_BLINK = new Color(255, 220, 120);
	/** Rows that a search found. */
	public static final Color SEARCH_SELECTION = new Color(255, 255, 160);
}
