package unnamed;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/** What a drawing pass of a timeline found under the pointer. */
public class PickResult {

	/** The pointer in the view's coordinates; null picks nothing. */
	public Point2D point;

	/** The overlaps drawn under the pointer, null until one is found. */
	public ArrayList<Appointment> appointments;

	/** The chart block under the pointer, null until one is found. */
	public BaseNode2 node;

	public PickResult(Point2D point) {
		this.point = point;
	}
}
