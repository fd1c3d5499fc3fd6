package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Point3f;

import geometry.Point33;

/**
 * A measured shape item of a group: the points it was fitted through, in order; its length runs from point to
 * point.
 */
public class Shape extends AudioSettings {

	private final List<Point3f> points = new ArrayList<>();

	public List<Point3f> getPoints() {
		return points;
	}

	private int selectedIndex = -1;

	/** Drops the selection of a point that is no longer there. */
	public void update() {
		if (selectedIndex >= points.size()) {
			selectedIndex = -1;
		}
	}

	/** The point at {@code index} ({@code scaled}: in the world frame; the same points here), null past the last. */
	public Point33 getPoint(int index, boolean scaled) {
		return index >= 0 && index < points.size() ? new Point33(points.get(index)) : null;
	}

	/** The unit its points are shown in. */
	public LengthUnit getUnit() {
		return LengthUnit.defaultUnit();
	}

	/** The index of the selected point, -1 when none is. */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** The length from point to point ({@code scaled}: in the world frame; the same points here). */
	public double computeRatio(boolean scaled) {
		return length(points, false);
	}

	/** The length along {@code points}, back to the first one when {@code closed}. */
	static double length(List<Point3f> points, boolean closed) {
		double length = 0;
		for (int i = 1; i < points.size(); i++) {
			length += points.get(i - 1).distance(points.get(i));
		}
		if (closed && points.size() > 2) {
			length += points.get(points.size() - 1).distance(points.get(0));
		}
		return length;
	}
}
