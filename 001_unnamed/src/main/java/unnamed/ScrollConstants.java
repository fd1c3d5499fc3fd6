package unnamed;

/** Constants of the scrolling of the timeline. */
public class ScrollConstants {

	/** Pixels above the first row of the timeline: its rows start at the top of the panel. */
	public static final int Y_OFFSET = 0;
}
