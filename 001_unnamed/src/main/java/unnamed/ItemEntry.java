package unnamed;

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
}
