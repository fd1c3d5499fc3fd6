package unnamed;

import geometry.Point32;

/** A point the user picked in the 3D view for a tool: where it lies, the scan point picked, and the item it lies on. */
public class Waypoint implements ComponentType {

	private final Point32 position;
	private final Entry entry;
	/** The item the point was picked on, or null; told when the tool takes the point. */
	final Document2 owner;

	public Waypoint(Point32 position, Entry entry, Document2 owner) {
		this.position = position;
		this.entry = entry;
		this.owner = owner;
	}

	public Point32 getPosition() {
		return position;
	}

	/** @return the scan point picked, or null */
	public Entry getEntry() {
		return entry;
	}
}
