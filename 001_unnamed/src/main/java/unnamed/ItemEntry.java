package unnamed;

import geometry.Point32;
import geometry.Transform;

/** A named point of an object: its kind, id, position and flags. */
public class ItemEntry {

	private final ObjectType type;
	private final String name;
	private final long id;
	private final double x;
	private final double y;
	private final double z;
	private final boolean inDataSystem;
	private final String comment;
	private final boolean active;

	/** A structure point at the origin. */
	public ItemEntry() {
		this(ObjectType.STRUCTURE, "", 0L, 0, 0, 0, false, "", true);
	}

	public ItemEntry(ObjectType type, String name, long id, double x, double y, double z, boolean inDataSystem,
			String comment, boolean active) {
		this.type = type;
		this.name = name;
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.inDataSystem = inDataSystem;
		this.comment = comment;
		this.active = active;
	}

	public String getName() {
		return name;
	}

	/** @return where the point stands: placed by the resource when its position is in the resource's data system */
	public Point32 getPosition(ChangeEvent2 resource) {
		Point32 p = new Point32(x, y, z);
		if (inDataSystem && resource != null)
			new Transform(resource.getMatrix()).transform(p);
		return p;
	}
}
