package unnamed;

import geometry.Matrix4;
import geometry.Transform;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A group of the project's items: its sub-groups and items, its kind, and the values its record row keeps
 * (id, description, comment, value, level, colour, creation and modification time).
 */
public class Group extends Document2 implements ChangeEvent2, SceneNode {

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
	private boolean hidden;
	private ResultCode shareState;
	private boolean busy;
	private final List<javafx.util.Pair<?, ?>> pairs = new ArrayList<>();
	private javafx.util.Pair<?, ?> selectedPair;
	private final java.util.Map<EventType, ButtonFactory> actions = new java.util.EnumMap<>(EventType.class);
	private boolean drawn = true, drawnIn3D = true, drawnInMap = true, expanded;
	private final java.util.Map<ModelEvent, List<BiConsumer<Group, Boolean>>> listeners = new java.util.EnumMap<>(ModelEvent.class);

	/** The pairs the group may be matched by; {@link PairSelectionDialog} chooses one of them. */
	public List<javafx.util.Pair<?, ?>> getPairs() {
		return pairs;
	}

	public javafx.util.Pair<?, ?> getSelectedPair() {
		return selectedPair;
	}

	public void setSelectedPair(javafx.util.Pair<?, ?> pair) {
		selectedPair = pair;
	}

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

	/** @return the shapes among the group's items (the detected objects of the results group) */
	public List<AbstractShapeObject> getShapes() {
		List<AbstractShapeObject> shapes = new ArrayList<>();
		for (AudioSettings item : items)
			if (item instanceof AbstractShapeObject)
				shapes.add((AbstractShapeObject) item);
		return shapes;
	}

	/** Shows the group again in the views. */
	public void refresh() {
		Application.getInstance().refresh(this);
	}

	public List<AudioSettings> getItems() {
		return items;
	}

	public void addItem(AudioSettings item) {
		items.add(item);
	}

	public void add(AudioSettings item) {
		addItem(item);
	}

	/** Keeps the loader the group was read by. */
	public void setLoader(BaseLoader loader) {
		this.loader = loader;
	}

	private BaseLoader loader;

	/**
	 * Reads a group's properties as {@link BalanceSaver} wrote them: their count, then each key and value, a whole
	 * number after 'I', else a text after 'S'.
	 * @param path the path of the file read, and {@code fileId} its id (as a shape's {@code readLegacy} takes them)
	 */
	public static PropertyMap readProperties(java.io.DataInputStream in, String path, String fileId) throws java.io.IOException {
		PropertyMap properties = new PropertyMap();
		for (int i = in.readInt(); i > 0; i--) {
			String key = in.readUTF();
			properties.put(key, in.readChar() == 'I' ? (Object) in.readInt() : in.readUTF());
		}
		return properties;
	}

	/** Reads the properties of a cluster of a file, as {@link #readProperties} does. */
	public static PropertyMap readClusterProps(Input in, String version, String metadata) throws java.io.IOException {
		return readProperties(in, version, metadata);
	}

	/**
	 * Reads a group of a file in the legacy order: its properties ({@link #readProperties}), the count of its items
	 * and each item ({@link ResourceLoader#processEntry}), then the count of its sub-groups and each of them. The group
	 * is made below {@code parent}, else below the group of {@code scene} ({@link DocumentRef#create}).
	 */
	public static Group readLegacy(Input in, String version, String metadata, Group parent, String name, Object data,
			Color color, DocumentRef scene, boolean locked, boolean notify, boolean mergedName, java.nio.file.Path metadataPath,
			Matrix4 transform, SkinDetector skins, java.io.File materials, java.util.Map<String, List<ZipResource>> resources,
			Task reporter, Object context, long[] timings, PropertyMap counts, java.util.concurrent.atomic.AtomicInteger processed,
			java.util.concurrent.atomic.AtomicInteger failed, ProgressCallback progress) throws java.io.IOException {
		DocumentRef ref = DocumentRef.create(parent, readProperties(in, version, metadata), null, name, data, color, scene,
				locked, notify);
		for (int i = in.readInt(); i > 0; i--)
			ResourceLoader.processEntry(in, version, metadata, metadataPath, transform, skins, materials, resources, locked,
					notify, ref, null, null, null, null, reporter, timings, counts, processed, failed);
		for (int i = in.readInt(); i > 0; i--)
			readLegacy(in, version, metadata, null, null, data, color, ref, locked, notify, mergedName, metadataPath, transform,
					skins, materials, resources, reporter, context, timings, counts, processed, failed, progress);
		return ref.getBalance();
	}

	/** @return the project the group is in: the open one */
	public App getProject() {
		return AppContext.getCurrentApp();
	}

	/** @return the bounds of the group's items and sub-groups (not valid when none has a place) */
	@Override
	public ElementBuilder getBounds() {
		ElementBuilder bounds = new ElementBuilder();
		for (AudioSettings item : items)
			bounds.add(item.getBounds());
		for (Group child : children)
			bounds.add(child.getBounds());
		return bounds;
	}

	/** @return a reference to this group, by which the groups below it are found */
	public DocumentRef getDocumentRef() {
		return new DocumentRef(this);
	}

	/** @return whether the group is the quick bin of the open project: its default group, where new items go */
	public boolean isQuickBin() {
		App project = getProject();
		return project != null && project.getSession().getDefaultGroup() == this;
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

	public void setModified(Date modified, boolean notify) {
		this.modified = modified;
		if (notify)
			fireChange(ModelEvent.GROUP_MODIFIED_LIGHT, false, null);
	}

	/** @return the value the group's properties keep under the key */
	public Object get(Object key) {
		return getProperties().get(key);
	}

	/** @return the file the group was made from: the path its properties keep under "file", or null */
	public java.nio.file.Path getFile() {
		return get("file") instanceof java.nio.file.Path file ? file : null;
	}

	/** @return the text the group's properties keep under the key, empty when they keep none */
	public String getString(Object key) {
		return getProperties().getString(key, "");
	}

	/** @return whether the group is stored in a share document */
	public boolean isStored() {
		return get(MetaKeys.PATH) != null;
	}

	/** @return the name of the group's share state, or null when it has none */
	public String getStatus() {
		return shareState == null ? null : shareState.name();
	}

	public void setState(ResultCode state, boolean notify) {
		shareState = state;
		if (notify)
			fireChange(ModelEvent.GROUP_MODIFIED_LIGHT, true, null);
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** @return the action the group shows for the given event, made on first use */
	public ButtonFactory getAction(EventType type) {
		return actions.computeIfAbsent(type, t -> new ButtonFactory(Messages.NONE, Messages.NONE, new ArrayList<>(), 16,
				AccessState.ENABLED, true, javax.swing.JButton.class));
	}

	/** @return the group's time, in seconds: the time it was made */
	public long getTime() {
		return created.getTime() / 1000;
	}

	/** Calls the listener with the group and the new value when the group is shown or hidden in a view (the event). */
	public void addListener(ModelEvent event, BiConsumer<Group, Boolean> listener) {
		listeners.computeIfAbsent(event, e -> new ArrayList<>()).add(listener);
	}

	/** @return whether the group is shown expanded in the trees */
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** @return whether the group is drawn in the point-of-view images */
	public boolean isDrawn() {
		return drawn;
	}

	public boolean isDrawnIn3D() {
		return drawnIn3D;
	}

	/** @return whether the group is drawn in the top view */
	public boolean isDrawnInMap() {
		return drawnInMap;
	}

	/** Shows or hides the group and its items in the point-of-view images; notify: tells the program. */
	public void setDrawn(boolean drawn, boolean notify) {
		this.drawn = drawn;
		setVisibleInPov(drawn, false);
		fireDrawn(ModelEvent.DRAWN_ON_POV_MODIFIED, drawn, notify);
	}

	public void setDrawnIn3D(boolean drawn, boolean notify) {
		drawnIn3D = drawn;
		setVisibleIn3d(drawn, false);
		fireDrawn(ModelEvent.DRAWN_ON_3D_MODIFIED, drawn, notify);
	}

	public void setDrawnInMap(boolean drawn, boolean notify) {
		drawnInMap = drawn;
		setVisibleInTopView(drawn, false);
		fireDrawn(ModelEvent.DRAWN_ON_TOP_VIEW_MODIFIED, drawn, notify);
	}

	private void fireDrawn(ModelEvent event, boolean drawn, boolean notify) {
		for (BiConsumer<Group, Boolean> listener : listeners.getOrDefault(event, List.of()))
			listener.accept(this, drawn);
		if (notify)
			fireChange(event, true, null);
	}

	/** @return the group's branch of the render tree */
	@Override
	public Renderer buildNode(boolean processImmediately) {
		return getRenderer();
	}

	/** @return whether the file the group was loaded from exists */
	@Override
	public boolean fileExists() {
		return getFile() != null && java.nio.file.Files.exists(getFile());
	}

	@Override
	public boolean accepts(SceneNode entity) {
		return entity instanceof Group;
	}

	/** Tells the program that the group changed. */
	public void fireChange(ModelEvent event, boolean light, Object detail) {
		Application application = Application.getInstance();
		if (application != null)
			application.fire(event, this, light, detail);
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

	public boolean isHidden() {
		return hidden;
	}

	/** Shows the group again. */
	public void show() {
		hidden = false;
	}

	/** @return the group's placement */
	public Matrix4 getLocalMatrix() {
		return getMatrix(getProperties());
	}

	/** @return the group's placement in the world: the placements of the groups it lies in, then its own */
	public Matrix4 getWorldMatrix() {
		Matrix4 world = new Matrix4(getLocalMatrix());
		if (parent != null)
			world.mul(parent.getWorldMatrix(), world);
		return world;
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
		group.color = new Color(((Number) row.getOrDefault("color", Color.WHITE.getRGB())).intValue(), true);
		return group;
	}

	/** @return the names of the groups from the top one down to this one */
	public GroupPath getPath() {
		LinkedList<String> names = new LinkedList<>();
		for (Group group = this; group != null; group = group.parent)
			names.addFirst(group.getName());
		return new GroupPath(names);
	}

	/** @return the prefix of the names the exports give the group's items: the group's path and a '/' */
	public String namePrefix(Document2 model, boolean withPrefix) {
		return withPrefix ? getPath() + "/" : "";
	}

	/** @return the render tree of the group: a branch holding it, with the branches of its sub-groups */
	@Override
	public Renderer getRenderer() {
		Renderer root = new Renderer(this);
		for (Group child : children)
			root.add(child.getRenderer());
		return root;
	}

	/** @return the node the group's pages start at: its own */
	public Appearance2 getRootPage() {
		return appearance;
	}

	/** @return where the group's pages are made: the group itself */
	public Group getPageFactory() {
		return this;
	}

	/** @return the node new pages go under: the group's own */
	public Appearance2 getDefaultParent() {
		return appearance;
	}

	/** Makes a sub-group named {@code name} with its page under {@code parent}; @return the page */
	public Appearance2 createPage(String name, int index, Appearance2 parent, PropertyMap settings) {
		Group page = new Group();
		page.setName(name);
		add(page);
		Appearance2 node = new Appearance2(parent);
		node.setGroup(page);
		return node;
	}

	/** Hands this group and all groups below it, depth first, to the action. */
	public void forEachGroup(Consumer<Group> action) {
		action.accept(this);
		for (Group child : children)
			child.forEachGroup(action);
	}

	/** Hands the items of this group and of all groups below it to the action. */
	public void forEachElement(Consumer<AudioSettings> action) {
		forEachGroup(group -> group.items.forEach(action));
	}

	/** @return the items of this group and of the groups below it, as a list */
	public javax.swing.ListModel<AudioSettings> getModel() {
		javax.swing.DefaultListModel<AudioSettings> model = new javax.swing.DefaultListModel<>();
		forEachElement(model::addElement);
		return model;
	}

	/** @return the items of a group and of the groups below it, the item itself, or null for another document */
	public static List<AudioSettings> elementsOf(Document2 document) {
		if (document instanceof Group group) {
			List<AudioSettings> elements = new ArrayList<>();
			group.forEachElement(elements::add);
			return elements;
		}
		return document instanceof AudioSettings item ? List.of(item) : null;
	}

	/** Adds a line for each sub-group (and what it holds) and each item, indented by the depth. */
	@Override
	public void appendReport(List<String> lines, int depth, Document2 root, List<Color> colors, Transform transform) {
		String indent = "\t".repeat(depth + 1);
		for (Group child : children) {
			lines.add(indent + child.getName());
			child.appendReport(lines, depth + 1, root, colors, transform);
		}
		for (AudioSettings item : items)
			lines.add(indent + item.getName());
	}

	/** As {@link #appendReport}, the items with their kind and, when {@code detailed}, their comments. */
	@Override
	public void appendDetails(List<String> lines, int depth, Document2 root, Transform transform, String separator,
			boolean detailed) {
		String indent = "\t".repeat(depth + 1);
		for (Group child : children) {
			lines.add(indent + child.getName());
			child.appendDetails(lines, depth + 1, root, transform, separator, detailed);
		}
		for (AudioSettings item : items)
			lines.add(indent + item.getName() + separator + item.getLayerName()
					+ (detailed ? separator + Objects.toString(item.getComments(), "") : ""));
	}

	/** Calls the group's public method named {@code key} that takes the given strings; null where it has none. */
	public Invoker getEvaluator() {
		return (key, params) -> {
			Class<?>[] types = new Class<?>[params.length];
			Arrays.fill(types, String.class);
			try {
				return getClass().getMethod(key, types).invoke(this, (Object[]) params);
			} catch (ReflectiveOperationException e) {
				AppLog.logger.debug(AppLog.describe(e));
				return null;
			}
		};
	}
}
