package unnamed;

import geometry.Point32;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape item given by its points (item type 3105): an open line, or an outline when closed. Its direction runs from
 * its first point to its second. The tools pick it as a line (two points or more, open) or as an axis (a direction).
 */
public class ParametricShape extends AudioSettings implements ComponentType {

	private final List<Point32> points = new ArrayList<>();
	private boolean closed;
	private App project;

	public ParametricShape() {
	}

	public ParametricShape(Application bus, App project) {
		this.project = project;
	}

	/** @return the project the shape is in: its own, else the open one */
	public App getProject() {
		return project != null ? project : AppContext.getCurrentApp();
	}

	/** @return the shape's points ({@code scaled}: in the world frame, where the shapes stand) */
	public List<Point32> getPoints(boolean scaled) {
		return points;
	}

	/** @return the point of the given index */
	public Point32 getPoint(int index, boolean scaled) {
		return points.get(index);
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/** @return the unit direction from the first point to the second, zero with fewer than two */
	public Vector3 getDirection() {
		Vector3 direction = new Vector3();
		if (points.size() >= 2) {
			direction.sub(points.get(1), points.get(0));
			if (direction.length() > 0) {
				direction.normalize();
			}
		}
		return direction;
	}

	/** @return what items made from this one name it by: its id */
	public String getIdentity() {
		return String.valueOf(getId());
	}

	/** Whether the shape is an open line: two points or more. */
	public boolean isFlagA() {
		return !closed && points.size() >= 2;
	}

	/** Whether the shape gives an axis: a point and a direction. */
	public boolean isFlagB() {
		return getDirection().length() > 0;
	}
}
