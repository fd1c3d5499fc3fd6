package unnamed;

import geometry.Point32;
import geometry.Transform;

/** A named point of an object: its kind, id, position and flags. */
public class ItemEntry {

	private final ObjectType type;
	private String name;
	private final long id;
	private double x;
	private double y;
	private double z;
	private boolean inDataSystem;
	private String comment;
	private boolean active;
	private boolean shared;
	private boolean editable = true;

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

	public void setName(String name) {
		this.name = name;
	}

	public ObjectType getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public void setPosition(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public boolean isInDataSystem() {
		return inDataSystem;
	}

	public void setInDataSystem(boolean inDataSystem) {
		this.inDataSystem = inDataSystem;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** @return whether the point is shown to the other users */
	public boolean isPublic() {
		return shared;
	}

	public void setPublic(boolean shared) {
		this.shared = shared;
	}

	/** @return whether the user may change the point; a fixed point only takes its value (whether it is active) */
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** @return the value a fixed point takes from an edit: whether it is active */
	public boolean getValue() {
		return active;
	}

	public void setValue(boolean active) {
		this.active = active;
	}

	/** Takes the other point's values, all but its kind and id. */
	public void copyFrom(ItemEntry other) {
		name = other.name;
		setPosition(other.x, other.y, other.z);
		inDataSystem = other.inDataSystem;
		comment = other.comment;
		active = other.active;
		shared = other.shared;
		editable = other.editable;
	}

	/** @return a point of the same kind and id with the same values */
	public ItemEntry copy() {
		ItemEntry copy = new ItemEntry(type, name, id, x, y, z, inDataSystem, comment, active);
		copy.copyFrom(this);
		return copy;
	}

	/** @return where the point stands: placed by the resource when its position is in the resource's data system */
	public Point32 getPosition(ChangeEvent2 resource) {
		Point32 p = new Point32(x, y, z);
		if (inDataSystem && resource != null)
			new Transform(resource.getMatrix()).transform(p);
		return p;
	}
}
