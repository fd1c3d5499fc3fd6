package unnamed;

import geometry.Matrix4;
import geometry.Point32;

import java.util.List;
import java.util.function.Predicate;

/** A sphere item: its centre (kept as its placement) and its radius. */
public class Route extends AudioSettings implements zones.Zone {

	private double radius;
	private boolean enabled;

	public Route(Application bus, App project) {
	}

	/** Places the centre of the sphere at the point (of the project's frame). */
	public void setPosition(Point32 center, App project, boolean notify) {
		Matrix4 placement = getMatrix();
		placement.m03 = (float) center.x;
		placement.m13 = (float) center.y;
		placement.m23 = (float) center.z;
		getProperties().put(MATRIX, placement);
	}

	public Point32 getPosition() {
		Matrix4 placement = getMatrix();
		return new Point32(placement.m03, placement.m13, placement.m23);
	}

	public void setRadius(double radius, boolean notify) {
		this.radius = radius;
	}

	/** @return the radius of the sphere */
	public double getLength(boolean scaled) {
		return radius;
	}

	public void setName(String name, boolean notify) {
		setName(name);
	}

	public String getNameText() {
		return getName();
	}

	public void setEnabled(boolean enabled, boolean notify) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Sets a property of the item; a null value removes it. */
	public void setProperty(String key, Object value, boolean notify) {
		if (value == null)
			getProperties().remove(key);
		else
			getProperties().put(key, value);
	}

	public void setProperty(String key, String value) {
		setProperty(key, value, true);
	}

	/** Ends the making of the item: it counts as changed from now on. */
	public void finish() {
		setModified(true);
	}

	/** Whether the point lies in the sphere. */
	public boolean containsPoint(Point32 point) {
		return getPosition().distance(point) <= radius;
	}

	/**
	 * @return the mean distance to the sphere's surface of the points near it (within a radius of it; {@code all}:
	 *         of every point) that pass the filter (null: all), or null when fewer than {@code minimum} (at least one)
	 */
	public Measurement2<LengthUnit> evaluate(List<Entry> points, Predicate<Entry> filter, boolean all, int minimum) {
		Point32 center = getPosition();
		double sum = 0;
		int count = 0;
		for (Entry point : points) {
			double distance = Math.abs(center.distance(point.getLocation()) - radius);
			if ((all || distance <= radius) && (filter == null || filter.test(point))) {
				sum += distance;
				count++;
			}
		}
		return count < Math.max(minimum, 1) ? null : new Measurement2<>(LengthUnit.METRE, sum / count);
	}
}
