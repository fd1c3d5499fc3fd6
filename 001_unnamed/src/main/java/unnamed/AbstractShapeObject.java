package unnamed;

import geometry.SignedValue;

import java.util.UUID;

/**
 * The base of the shapes drawn in the views: an item with an id, a name, its properties and the amount it
 * measures (a length, area or volume, set by the shape).
 */
public abstract class AbstractShapeObject {

	/** The names and the name suffixes of the shape types, and the name of the default type (from the settings). */
	public static String[] typeNames = new String[0];
	public static String[] typeSuffixes = new String[0];
	public static String defaultTypeName;

	private final String id = UUID.randomUUID().toString();
	private String name;
	private final PropertyMap properties = new PropertyMap();
	protected double amount;
	/** The type name, title and description of the shape, the axis it points along, its flag bits, and whether it has
	 * view options and can be fitted to the points (set by the shape). */
	protected String type = "";
	protected String title = "";
	protected String description = "";
	protected SignedValue direction = new SignedValue(0, 1, 0);
	protected byte flags;
	protected boolean options;
	protected boolean fittable;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public double getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public SignedValue getDirection() {
		return direction;
	}

	public boolean hasFlag(byte flag) {
		return (flags & flag) != 0;
	}

	public boolean hasOptions() {
		return options;
	}

	public boolean isFittable() {
		return fittable;
	}
}
