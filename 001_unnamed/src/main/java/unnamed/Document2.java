package unnamed;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Transform;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Matrix4d;

/**
 * An item of the project that the views, dialogs and tables hand on: its name, its properties (its placement
 * under {@link #MATRIX}), whether it is being edited and whether it is locked.
 */
public class Document2 {

	/** The key of the placement matrix in an item's properties. */
	public static final String MATRIX = "matrix";

	private String name;
	private boolean active, locked;
	private final PropertyMap properties = new PropertyMap();
	private final List<ItemEntry> entries = new ArrayList<>();

	private DocumentCallback callback;

	public Document2() {
	}

	/** The item of a project document: it bears the document's name. */
	public Document2(ProjectDocument source) {
		name = source.getDisplayName();
	}

	/** Tells the running program that the item changed. */
	public void notifyChanged() {
		Application app = Application.current();
		if (app != null && this instanceof ChangeEvent2)
			app.handleChange((ChangeEvent2) this);
	}

	/** Sets who is told of the document's changes (null: nobody). */
	public void setCallback(DocumentCallback callback) {
		this.callback = callback;
	}

	/** The placed shape of an item: its position. */
	public record Geometry(Point32 position) {
		public Point32 getPosition() {
			return position;
		}
	}

	/** @return the item's placed shape: the translation of its placement */
	public Geometry getGeometry() {
		Matrix4 m = getMatrix();
		return new Geometry(new Point32(m.m03, m.m13, m.m23));
	}

	/** @return the item of the open project's group of the kind that bears the file's name, or null */
	public static Document2 find(java.nio.file.Path file, DocumentKind kind) {
		App project = AppContext.getCurrentApp();
		if (project == null)
			return null;
		for (Group item : project.getSession().getGroup(kind).getChildren())
			if (file.getFileName().toString().equalsIgnoreCase(item.getName()))
				return item;
		return null;
	}

	/** Hands the items of the document to the action: those of a group and the groups below it, or the item itself. */
	public void forEachLayer(java.util.function.Consumer<AudioSettings> action) {
		List<AudioSettings> items = Group.elementsOf(this);
		if (items != null)
			items.forEach(action);
	}

	/** @return the render tree of the item: a branch holding it */
	public Renderer getRenderer() {
		return new Renderer(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public PropertyMap getProperties() {
		return properties;
	}

	/** @return the placement stored in the given properties, or the identity */
	public Matrix4 getMatrix(PropertyMap properties) {
		Object value = properties != null ? properties.get(MATRIX) : null;
		if (value instanceof Matrix4) return (Matrix4) value;
		Matrix4 identity = new Matrix4();
		identity.setIdentity();
		return identity;
	}

	/** @return the item's placement */
	public Matrix4 getMatrix() {
		return getMatrix(properties);
	}

	/** Shows or hides the item (a group: the items below it) in the point-of-view images; notify: tells the program. */
	public void setVisibleInPov(boolean visible, boolean notify) {
		setVisible(ViewMode2.POV, visible, notify);
	}

	public void setVisibleInTopView(boolean visible, boolean notify) {
		setVisible(ViewMode2.TOP_VIEW, visible, notify);
	}

	public void setVisibleIn3d(boolean visible, boolean notify) {
		setVisible(ViewMode2.VIEW3D, visible, notify);
	}

	/** Shows or hides the item in every view. */
	public void setVisibleInAll(boolean visible, boolean notify) {
		setVisible(ViewMode2.ALL, visible, notify);
	}

	private void setVisible(ViewMode2 view, boolean visible, boolean notify) {
		List<AudioSettings> items = Group.elementsOf(this);
		if (items != null)
			for (AudioSettings item : items)
				item.setDisplayed(view, visible);
		if (notify)
			notifyChanged();
	}

	/** Makes the item the selection of the program's views. */
	public void select() {
		Application.getGlobal().select(new Selection(new Selection.Node(this, null, null)));
	}

	/** @return the frame the item's coordinates are given in: that of the open project (null where it has none) */
	public ConfigKey getPlacement() {
		return AppContext.current().getConfig();
	}

	/** @return whether the item may not be changed: while it is locked */
	public boolean isReadOnly() {
		return locked;
	}

	/** @return whether the item is kept in the project's records: it has a record id */
	public boolean isPersistent() {
		return getId() != 0L;
	}

	/** @return how many groups of the kind (its fixed group of the open project and those below it) hold the item */
	public int countIn(DocumentKind kind) {
		App project = AppContext.getCurrentApp();
		int[] count = {0};
		if (project != null)
			project.getSession().getGroup(kind).forEachGroup(group -> count[0] += group.getItems().contains(this) ? 1 : 0);
		return count[0];
	}

	/** @return the item's record id: 0 for one without a record (groups and items keep theirs) */
	public long getId() {
		return 0L;
	}

	/** @return the bounds of the item: the point where it stands */
	public ElementBuilder getBounds() {
		Matrix4 placement = getMatrix();
		ElementBuilder bounds = new ElementBuilder();
		bounds.add(placement.m03, placement.m13, placement.m23);
		return bounds;
	}

	/** @return the named points of the item */
	public List<ItemEntry> getEntries() {
		return entries;
	}

	/** @return the placement the item's properties hold, or null when they hold none */
	public Matrix4 getStoredTransform() {
		Object value = properties.get(MATRIX);
		return value instanceof Matrix4 ? (Matrix4) value : null;
	}

	/**
	 * Places the item by the given transform applied to the placement in the given properties (the item's state to
	 * start from): after it (local) or before it. The item takes those properties with the new placement. The last
	 * two flags of the callers (whether the views are told, whether the edit ends) concern the views, not the item.
	 * A null transform leaves the placement of the properties. @return the new placement
	 */
	public Matrix4 applyTransform(Matrix4d transform, PropertyMap base, boolean local, boolean notify, boolean end) {
		Matrix4 placement = new Matrix4(getMatrix(base));
		Matrix4 delta = transform != null ? new Matrix4(transform) : MatrixFactory.identity();
		if (local)
			placement.mul(delta);
		else
			placement.mul(delta, placement);
		PropertyMap next = new PropertyMap();
		if (base != null)
			next.putAll(base);
		next.put(MATRIX, placement);
		properties.clear();
		properties.putAll(next);
		return placement;
	}

	/** Adds the report lines of what the item holds, indented by its depth: none for a single item. */
	public void appendReport(List<String> lines, int depth, Document2 root, List<Color> colors, Transform transform) {
	}

	/** Adds the detailed report lines of what the item holds: none for a single item. */
	public void appendDetails(List<String> lines, int depth, Document2 root, Transform transform, String separator,
			boolean detailed) {
	}

	/** @return whether a transform tool may move or turn the item: not when it is locked */
	public boolean isTransformable() {
		return !locked;
	}

	/** @return the transform tools that may move or turn the item */
	public ToolMode[] getToolModes() {
		return java.util.Arrays.stream(ToolMode.values()).filter(mode -> isValid(mode, null)).toArray(ToolMode[]::new);
	}

	/** Whether the tool in the given mode may move or turn the item: not when it is locked or no tool is active. */
	public boolean isValid(ToolMode mode, ValueType type) {
		return !locked && mode != ToolMode.DEFAULT;
	}
}
