package unnamed;

import geometry.Point33;

import java.util.ArrayList;
import java.util.List;

/** A closed ring of points: the outline of a face. */
public class PointRing {

	public final List<Point33> points;

	public PointRing(List<Point33> points) {
		this.points = new ArrayList<Point33>(points);
	}
}
