package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.Point2;

/** A cell of a {@link Cutter}: its position along the axis and the points that fall in it. */
public class Sample {

	private final int position;
	private final List<Point2> points = new ArrayList<>();

	Sample(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public List<Point2> getPoints() {
		return points;
	}
}
