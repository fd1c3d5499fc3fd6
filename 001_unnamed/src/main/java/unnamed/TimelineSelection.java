package unnamed;

import java.util.ArrayList;

/**
 * What a drawing pass of the schedule chart found and what the user picked: the item under the pointer, the item
 * clicked, the mouse event of the pass, and the link blocks drawn under the pointer.
 */
public class TimelineSelection {
	public ChartItem focused;
	public ChartItem hovered;
	public int eventType;
	public int button;
	public ArrayList<TimeBlock> selected;
}
