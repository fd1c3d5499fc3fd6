package unnamed;

import geometry.Matrix4;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A group of the project's items: its sub-groups and items, its kind, and the values its record row keeps
 * (id, description, comment, value, level, colour, creation and modification time).
 */
public class Group extends Document2 implements ChangeEvent2 {

	private long id;
	private Group parent;
	private final List<Group> children = new ArrayList<>();
	private final List<AudioSettings> items = new ArrayList<>();
	private DocumentKind category = DocumentKind.NULL;
	private String description, comment;
	private double value;
	private int level;
	private Color color = Color.WHITE;
	private Date created = new Date(), modified;
	private boolean editMode;
	private float[] matrixData;
	private Appearance2 appearance;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Group getParent() {
		return parent;
	}

	/** Adds the given group as a sub-group of this one. */
	public void add(Group child) {
		child.parent = this;
		children.add(child);
		child.level = level + 1;
	}

	public List<Group> getChildren() {
		return children;
	}

	/** @return the node the views show the group at, or null */
	public Appearance2 getAppearance() {
		return appearance;
	}

	public void setAppearance(Appearance2 appearance) {
		this.appearance = appearance;
	}

	public List<AudioSettings> getItems() {
		return items;
	}

	public DocumentKind getCategory() {
		return category;
	}

	public void setCategory(DocumentKind category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public String getComment() {
		return comment;
	}

	public double getValue() {
		return value;
	}

	public int getLevel() {
		return level;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Date getCreated() {
		return created;
	}

	public Date getModified() {
		return modified;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/** Starts or ends the editing of the group's placement; a started edit takes the placement as it stands. */
	public void setEditMode(boolean editMode, boolean touch) {
		this.editMode = editMode;
		if (touch)
			modified = new Date();
	}

	/** Reads the group's placement again from its properties. */
	public void reload() {
		Matrix4 matrix = getMatrix(getProperties());
		float[] values = new float[16];
		for (int i = 0; i < 16; i++)
			values[i] = matrix.getElement(i / 4, i % 4);
		matrixData = values;
	}

	/** @return the group's placement, row by row */
	public float[] getMatrixData() {
		if (matrixData == null)
			reload();
		return matrixData.clone();
	}

	/** @return the values of the group's record row by column name */
	public PropertyMap toKeyedList() {
		PropertyMap row = new PropertyMap();
		row.put("id", id);
		row.put("name", getName());
		row.put("description", description);
		row.put("comment", comment);
		row.put("value", value);
		row.put("parent", parent != null ? parent.getId() : 0L);
		row.put("category", category.getId());
		row.put("active", isActive() ? 1 : 0);
		row.put("level", level);
		row.put("created", created);
		row.put("modified", modified);
		row.put("color", color.getRGB());
		return row;
	}

	/** @return a group holding the values of the given record row */
	public static Group fromKeyedList(PropertyMap row) {
		Group group = new Group();
		group.id = ((Number) row.getOrDefault("id", 0L)).longValue();
		group.setName((String) row.get("name"));
		group.description = (String) row.get("description");
		group.comment = (String) row.get("comment");
		group.value = ((Number) row.getOrDefault("value", 0.0)).doubleValue();
		group.category = DocumentKind.values()[((Number) row.getOrDefault("category", 0)).intValue()];
		group.setActive(((Number) row.getOrDefault("active", 0)).intValue() != 0);
		group.level = ((Number) row.getOrDefault("level", 0)).intValue();
		group.created = row.get("created") instanceof Date d ? d : new Date();
		group.modified = (Date) row.get("modified");
		group.color = new Color(((Number) row.getOrDefault("color", Color.WHITE.getRGB())).intValue());
		return group;
	}
}
