package unnamed;

import geometry.Matrix4;
import geometry.Point32;

/**
 * A marker item made by a tool: the point where it stands (its offset, kept as its placement) and its label.
 */
public class Segment extends AudioSettings {

	private String label;

	public Segment(Application bus, App project) {
	}

	/** Places the item at the given point. */
	public void setOffset(Point32 offset, boolean notify) {
		Matrix4 placement = getMatrix();
		placement.m03 = (float) offset.x;
		placement.m13 = (float) offset.y;
		placement.m23 = (float) offset.z;
		getProperties().put(MATRIX, placement);
	}

	/** @return the point where the item stands */
	public Point32 getOffset() {
		Matrix4 placement = getMatrix();
		return new Point32(placement.m03, placement.m13, placement.m23);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label, boolean notify) {
		this.label = label;
	}

	public void setProperty(String key, Object value) {
		getProperties().put(key, value);
	}

	/** Ends the making of the item: it counts as changed from now on. */
	public void finish() {
		setModified(true);
	}
}
