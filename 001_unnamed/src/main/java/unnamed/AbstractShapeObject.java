package unnamed;

import geometry.Point32;
import geometry.Point33;
import geometry.SignedValue;
import geometry.Transform;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.vecmath.Color3f;

/**
 * The base of the shapes drawn in the views: an item with an id, a name, its properties and the amount it
 * measures (a length, area or volume, set by the shape).
 */
public abstract class AbstractShapeObject extends AudioSettings {

	/** The names and the name suffixes of the shape types, and the name of the default type (from the settings). */
	public static String[] typeNames = new String[0];
	public static String[] typeSuffixes = new String[0];
	public static String defaultTypeName;

	private static final AtomicLong NEXT_ID = new AtomicLong();
	/** The shape's own id, one for each shape made. */
	private final long id = NEXT_ID.incrementAndGet();
	/** The shape's source properties (read by {@link #loadSource}): the item's properties. */
	protected final PropertyMap properties = getProperties();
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
	/** The group of results the shape is listed in, the project it belongs to, its parent and child shapes. */
	protected String group;
	protected App ownerApp;
	private AbstractShapeObject parent;
	private final List<AbstractShapeObject> children = new ArrayList<>();
	/** A locked shape is left as it is by the runs; a dirty one has changes not yet shown; an invalid one is
	 * recalculated on its next change notice. */
	private boolean locked, dirty, valid = true;
	private Date timestamp;

	@Override
	public long getId() {
		return id;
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

	// ---- the outlined shapes: a rectangle of points on a plane, edited in the 3D views ----

	/** The size of the rectangle the shape is placed with, and the depth of its outline and of its box. */
	protected double boxWidth;
	protected double boxHeight;
	protected double boxDepth;
	protected double outlineDepth;
	protected float labelHeight;
	/** The plane the shape was made on, and the plane fitted to its points. */
	protected Measurement plane;
	protected Measurement fitPlane;
	/** The shape's points (world coordinates), its labels, and whether it was placed. */
	protected List<Point33> points;
	protected List<String> labels = new ArrayList<String>();
	protected boolean placed;
	/** The version of the shape's state, and the version it was last locked (placed) at. */
	protected int baseState;
	protected int lockedState;
	protected final BoundsFactory hitTester = new BoundsFactory();

	private Application eventBus;
	private App app;
	private int selectedIndex = -1;
	private int hoverIndex = -1;
	private int selectionCount;
	private boolean multiSelect;
	private boolean filled = true;
	private boolean outlined = true;
	private int renderMode;
	private Color color = Color.ORANGE;
	/** The bounds of the shape, and those it had before its last placing. */
	protected ElementBuilder bounds;
	protected ElementBuilder lastBounds;
	private int mode;
	private String createdBy = System.getProperty("user.name");
	private Date created = new Date();
	private final List<ImageItem> images = new ArrayList<ImageItem>();

	protected AbstractShapeObject() {
	}

	protected AbstractShapeObject(Application eventBus, App app) {
		this.eventBus = eventBus;
		this.app = app;
	}

	public App getApp() {
		return app;
	}

	/** Joins the shape to the program's events and to the project. */
	public void initialize(Application eventBus, App app) {
		this.eventBus = eventBus;
		this.app = app;
	}

	/** Clears what is picked of the shape. */
	public void reset() {
		selectedIndex = -1;
		hoverIndex = -1;
	}

	/** The state of the shape's check: 1 valid, 0 not, -1 not known. */
	public int computeState() {
		return hasPoints() ? 1 : -1;
	}

	public List<Point33> getVertices() {
		return points;
	}

	public boolean hasPoints() {
		return points != null && !points.isEmpty();
	}

	/** How the shape was made: 0 drawn in a view, 1 from corners measured on site. */
	public int getMode() {
		return mode;
	}

	/** The distance between the faces of the shape per step of its thickness: the depth of its outline. */
	public double getSpacing() {
		return outlineDepth;
	}

	/** A shape with no depth is seen from both sides. */
	public boolean isDoubleSided() {
		return boxDepth == 0;
	}

	public boolean hasImage() {
		return !images.isEmpty();
	}

	public String getTextureName() {
		return images.isEmpty() ? "" : images.get(0).getName();
	}

	public String getFontName() {
		return Font.DIALOG;
	}

	/** The height of the shape's labels in millimetres. */
	public String getFontSize() {
		return String.valueOf(Math.round(labelHeight * 1000));
	}

	public String getSizeLabel() {
		return "";
	}

	/** The key of the document in the scene: its name. */
	public String keyOf(Document2 document) {
		return document != null && document.getName() != null ? document.getName() : "";
	}

	/** The appearance of the shape's faces: its colour. */
	public Appearance getAppearance() {
		Appearance appearance = new Appearance();
		appearance.setColoringAttributes(new ColoringAttributes(new Color3f(getPositionAttr().getRGBColorComponents(null)),
				ColoringAttributes.SHADE_FLAT));
		return appearance;
	}

	/** The lines the shape's info shows: its name and type. */
	public List<String> getInfoLines() {
		List<String> lines = new ArrayList<String>();
		lines.add(getDisplayName());
		lines.add(getTypeName());
		return lines;
	}

	public int getTypeId() {
		return 0;
	}

	public String getTypeName() {
		return type;
	}

	public String getDisplayName() {
		return getName() != null ? getName() : getTypeName();
	}

	public String getSourceName() {
		return getName();
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getCreatedDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(created);
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void addImage(ImageItem image) {
		images.add(image);
	}

	public Measurement getMeasurement() {
		return plane;
	}

	/** The plane the shape was made on (0), or the plane fitted to its points (1). */
	public Measurement getMeasurementAt(int index) {
		return index == 0 ? plane : index == 1 ? fitPlane : null;
	}

	/** The origin of the shape's placement; the scene's while it has none. */
	public Point32 getOrigin() {
		return new Point32(placement().getOrigin());
	}

	/** The axes of the shape's placement; the scene's while it has none. */
	public geometry.Vector32 getXAxis() {
		return placement().getAxisX();
	}

	public geometry.Vector32 getYAxis() {
		return placement().getAxisY();
	}

	public geometry.Vector32 getZAxis() {
		return placement().getAxisZ();
	}

	private Measurement placement() {
		return plane != null ? plane : new Measurement();
	}

	/** The placement of the shape this one belongs to, or null for a shape of its own. */
	public Measurement getNodeFrame() {
		return parent != null ? parent.getMeasurement() : null;
	}

	public double getAnchorX() {
		return boxWidth;
	}

	public double getAnchorY() {
		return boxHeight;
	}

	/** The length of a unit of the project in metres. */
	public double getUnitScale() {
		return AppSettings.unitScale;
	}

	public Dimensions getDimensions() {
		return new Dimensions(boxWidth, boxHeight);
	}

	public ImageItem getImageItem(int index) {
		return index < images.size() ? images.get(index) : null;
	}

	public boolean isAligned() {
		return fitPlane != null && plane != null && Math.abs(MathUtil.dot(plane.getAxisZ().toVector(), fitPlane.getAxisZ())) > 0.999;
	}

	public boolean canBake() {
		return placed && !images.isEmpty();
	}

	public boolean isFilled() {
		return filled;
	}

	public boolean isOutlined() {
		return outlined;
	}

	public int getRenderMode() {
		return renderMode;
	}

	public Color getPositionAttr() {
		return color;
	}

	/** The shape's style name and its three colours (the first is the colour it is drawn with), kept as given. */
	private String style;
	private Color secondaryColor, tertiaryColor;

	public String getStyle() {
		return style;
	}

	public void setStyle(String style, boolean notify) {
		this.style = style;
		if (notify)
			notifyChanged();
	}

	public Color getPrimaryColor() {
		return color;
	}

	public Color getSecondaryColor() {
		return secondaryColor;
	}

	public Color getTertiaryColor() {
		return tertiaryColor;
	}

	/** Sets whether the shape is filled and outlined, and its colours (a null first colour keeps the current one). */
	public void setColors(boolean filled, boolean outlined, Color primary, Color secondary, Color tertiary) {
		this.filled = filled;
		this.outlined = outlined;
		if (primary != null)
			color = primary;
		secondaryColor = secondary;
		tertiaryColor = tertiary;
	}

	/** Shapes carry labels (see {@link #applyLabel}). */
	public boolean supportsLabels() {
		return true;
	}

	/** The placement of the shape's points in the scene: none, they are world points (a shape with a frame of its own tells it). */
	public geometry.Matrix4 getTransform() {
		return MatrixFactory.identity();
	}

	public Color roleColor(ColorRole role) {
		return role == ColorRole.SELECTED ? Color.YELLOW : role == ColorRole.HOVERED ? Color.CYAN : color;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public int getHoverIndex() {
		return hoverIndex;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public int getSelectionCount() {
		return selectionCount;
	}

	/** The number of line segments the shape's outline is drawn with, closed or not. */
	public int getSegmentCount(boolean closed) {
		int n = points != null ? points.size() : 0;
		return closed || n == 0 ? n : n - 1;
	}

	public String getLabelText() {
		return labels.isEmpty() ? "" : labels.get(0);
	}

	/** Sets the shape's first label; with notify, the views are told. */
	public void applyLabel(String text, boolean notify) {
		if (labels.isEmpty())
			labels.add(text);
		else
			labels.set(0, text);
		if (notify)
			notifyChanged(true);
	}

	/** The point of the shape at the index, in the world. */
	public Point33 vertexAt(int index) {
		return points.get(index);
	}

	public Point33 pointAt(int index) {
		return new Point33(vertexAt(index));
	}

	public List<Point32> toWorldPoints(List<Point33> list) {
		List<Point32> world = new ArrayList<Point32>();
		if (list != null)
			for (Point33 p : list)
				world.add(new Point32(p));
		return world;
	}

	public List<Point33> getOutlinePoints() {
		return points;
	}

	public List<Point33> getEditedPoints() {
		return null;
	}

	public List<Point32> getPathPoints(Point32 near) {
		return toWorldPoints(points);
	}

	/** Tells the views the shape changed; with geometry, its bounds are made again. */
	public void notifyChanged(boolean geometry) {
		if (geometry)
			invalidateBounds();
		if (eventBus != null)
			eventBus.refresh();
	}

	public void markDirty() {
		baseState++;
	}

	public void invalidateBounds() {
		bounds = null;
	}

	public void refreshBounds() {
		bounds = getSelectionBounds();
	}

	public ElementBuilder getBounds() {
		if (bounds == null)
			refreshBounds();
		return bounds;
	}

	public void updateDisplay() {
		if (eventBus != null)
			eventBus.refresh();
	}

	/**
	 * Reads the shape's source: where it has no plane yet, the plane fitted to its points, and where it has no size,
	 * the lengths of its first and last edges.
	 */
	public void loadSource(Accessory report) {
		if (plane == null && fitPlane != null)
			plane = new Measurement(fitPlane);
		if (boxWidth == 0 && points != null && points.size() >= 4) {
			boxWidth = points.get(0).distance(points.get(1));
			boxHeight = points.get(0).distance(points.get(points.size() - 1));
		}
	}

	public void rebuildGeometry() {
		invalidateBounds();
	}

	/** Places the shape: its rectangle of the given size on the plane. */
	public void setPlacement(Measurement plane, double width, double height) {
		this.plane = new Measurement(plane);
		boxWidth = width;
		boxHeight = height;
	}

	public boolean tryFinishCreation() {
		return points != null && !points.isEmpty();
	}

	public boolean canEditSelection(Settings2 settings, Validator view) {
		return !isLocked();
	}

	public boolean handleMouseEdit(Settings2 settings, Validator view, UiEvent event, int x, int y, Point32 hit,
			boolean corners, ImageItem image) {
		return false;
	}

	/**
	 * Moves the selected point to where the ray from near to far meets the plane (or, with snap, the point of the
	 * ray nearest it).
	 */
	public boolean applyEdit(Settings2 settings, Measurement plane, Point32 near, Point32 far, boolean snap) {
		int index = getSelectedIndex();
		if (plane == null || points == null || index < 0 || index >= points.size())
			return false;
		double h0 = plane.signedDistance(near), h1 = plane.signedDistance(far);
		if (h0 == h1)
			return false;
		double t = h0 / (h0 - h1);
		if (snap)
			t = Math.max(0, Math.min(1, t));
		Point32 hit = new Point32();
		hit.interpolate(near, far, t);
		points.set(index, new Point33(hit));
		return true;
	}

	public ElementBuilder getSelectionBounds() {
		return hitTester.hitTest(getOutlinePoints());
	}

	public ContainmentResult classifyHit(ElementBuilder volume) {
		return volume == null || points == null ? ContainmentResult.EXCLUDED
				: volume.classify(new TriangleMesh(points, false), null, null);
	}

	public boolean containsHit(ElementBuilder volume) {
		return classifyHit(volume) != ContainmentResult.EXCLUDED;
	}

	/** The distance of a point from the face the shape's points outline. */
	public double distanceTo(double x, double y, double z) {
		return points == null ? Double.POSITIVE_INFINITY : new TriangleMesh(points, false).valueAt(x, y, z);
	}

	public int findVertexAt(int x, int y, Validator view, Point32 hit, double maxDist) {
		return points == null ? -1 : PickUtil.pickPoint(x, y, toWorldPoints(points), null, true, view, maxDist);
	}

	public int findEdgeAt(int x, int y, Validator view, Point32 hit, double maxDist) {
		return points == null ? -1 : PickUtil.pickEdge(x, y, toWorldPoints(points), null, view, maxDist);
	}

	// ---- drawing ----

	public void addToScene(BranchGroup bg, Validator view, SceneContext context) {
		GeometryUtil2.buildSceneNodes(bg, getEditedPoints(), getOutlinePoints(), plane, view, false, false, false, true,
				getRenderMode(), "", true, false, false, getSegmentCount(true), getPositionAttr(), -1);
	}

	/** Adds the shape's selected point to the scene, as a short cross of lines. */
	public void addSelection(BranchGroup bg, Validator view) {
		int index = getSelectedIndex();
		if (points == null || index < 0 || index >= points.size())
			return;
		Point33 p = points.get(index);
		float s = 0.05f;
		List<Point33> cross = new ArrayList<Point33>();
		cross.add(new Point33(p.x - s, p.y, p.z));
		cross.add(new Point33(p.x + s, p.y, p.z));
		GeometryUtil2.buildSceneNodes(bg, null, cross, plane, view, false, false, false, true, getRenderMode(), "", false,
				true, false, 1, roleColor(ColorRole.SELECTED), -1);
	}

	/** The pixel position of a world point in the view. */
	protected static Point32 toPixel(Point33 p, Validator view) {
		return PickUtil.toPixel(new Point32(p), null, view);
	}

	public void drawSegment(Point33 from, Point33 to, Measurement plane, Validator view, Graphics2D g, Color color) {
		Point32 a = toPixel(from, view), b = toPixel(to, view);
		g.setColor(color);
		g.draw(new Line2D.Double(a.x, a.y, b.x, b.y));
	}

	/** Draws the shape's outline closed, in its colour. */
	public void drawOutline(Validator view, Graphics2D g) {
		List<Point33> outline = getEditedPoints() != null ? getEditedPoints() : getOutlinePoints();
		for (int i = 0; outline != null && outline.size() > 1 && i < outline.size(); i++)
			drawSegment(outline.get(i), outline.get((i + 1) % outline.size()), plane, view, g, getPositionAttr());
	}

	/** Draws the shape's label at its first point. */
	public void drawBase(Validator view, Graphics2D g) {
		if (points == null || points.isEmpty() || getLabelText().isEmpty())
			return;
		Point32 at = toPixel(points.get(0), view);
		g.setColor(getPositionAttr());
		g.drawString(getLabelText(), (float) at.x, (float) at.y);
	}

	public void drawSelection(Validator view, Graphics2D g) {
		drawOutline(view, g);
	}

	// ---- values and persistence ----

	/** Puts the shape's size into the values: width and height (in project units), as seen on the plane. */
	public void fillDimensions(PropertyMap values, int index, double unitScale, Measurement plane, double width,
			double height, Measurement fitted, App app) {
		values.put(Formatter.buildKey("width", index, -1, false, false, false, false, false), width / unitScale);
		values.put(Formatter.buildKey("height", index, -1, false, false, false, false, false), height / unitScale);
	}

	public PropertyMap getDimensionValues() {
		PropertyMap values = new PropertyMap();
		fillDimensions(values, -1, getUnitScale(), plane, boxWidth, boxHeight, fitPlane, app);
		return values;
	}

	/** The file version a value of the shape needs: 2 where the shape holds the value, else 1. */
	public int versionFor(String key) {
		return properties.containsKey(key) ? 2 : 1;
	}

	public int getMinimumVersion() {
		return 1;
	}

	public String lookupProperty(String key) {
		Object value = properties.get(key);
		return value != null ? value.toString() : null;
	}

	/** The shape's property value of the key with its unit, or "" where it has none. */
	public String formatRange(String key) {
		Object value = properties.get(key);
		return value == null ? "" : value instanceof Number n ? ExportUtil.formatDouble(n.doubleValue()) : value.toString();
	}

	public PropertyMap addStyleProperties(String context, PropertyMap values) {
		PropertyMap result = values != null ? values : new PropertyMap();
		result.put(STYLE_KEY, new ShapeStyle());
		return result;
	}

	/** The key of the shape's {@link ShapeStyle} among its style values. */
	public static final String STYLE_KEY = "style";

	/** The lines of the shape's properties ("key=value"), as {@link #applyProperties} reads them. */
	public List<String> getFieldNames() {
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<Object, Object> e : properties.entrySet())
			lines.add(e.getKey() + "=" + e.getValue());
		return lines;
	}

	public void applyProperties(List<String> lines, Batch batch) {
		for (String line : lines) {
			int at = line.indexOf('=');
			if (at > 0)
				properties.put(line.substring(0, at).trim(), line.substring(at + 1).trim());
		}
	}

	/** The shape's state to undo an edit: its points. */
	public PropertyMap saveState() {
		PropertyMap state = new PropertyMap();
		state.put(STATE_POINTS, points != null ? new ArrayList<Point33>(points) : null);
		return state;
	}

	public static final String STATE_POINTS = "points";

	public void restoreState(DataStore state, Transform transform) {
		List<Point33> saved = GeometryUtil2.transformPoints(state.getList(STATE_POINTS, Point33.class), transform);
		if (saved != null)
			points = saved;
	}

	/** Writes the shape's name, size and points. */
	public void bindOwner(Owner owner) {
		try {
			DataOutputStream out = owner.getStream();
			out.writeUTF(getName() != null ? getName() : "");
			out.writeDouble(boxWidth);
			out.writeDouble(boxHeight);
			out.writeInt(points != null ? points.size() : -1);
			for (int i = 0; points != null && i < points.size(); i++) {
				out.writeFloat(points.get(i).x);
				out.writeFloat(points.get(i).y);
				out.writeFloat(points.get(i).z);
			}
		} catch (IOException e) {
			AppLog.logger.error(AppLog.describe(e));
			throw new UncheckedIOException(e);
		}
	}

	/** Reads what {@link #bindOwner} wrote. */
	public boolean readLegacy(DataInputStream in, String name, String format) {
		try {
			setName(in.readUTF());
			boxWidth = in.readDouble();
			boxHeight = in.readDouble();
			int n = in.readInt();
			points = n < 0 ? null : new ArrayList<Point33>();
			for (int i = 0; i < n; i++)
				points.add(new Point33(in.readFloat(), in.readFloat(), in.readFloat()));
			return true;
		} catch (IOException e) {
			AppLog.logger.error(AppLog.describe(e));
			return false;
		}
	}

	public Map<EntrySource, String> getPropertyNames() {
		return new LinkedHashMap<EntrySource, String>();
	}

	public Map<EntrySource, String> getPropertyValues() {
		return new LinkedHashMap<EntrySource, String>();
	}

	public Stream<EntrySource> streamPropertyKeys() {
		return Stream.empty();
	}

	public Object getProperty(EntrySource key) {
		return properties.get(key.name());
	}

	public boolean setProperty(EntrySource key, Object value, boolean update) {
		properties.put(key.name(), value);
		if (update)
			notifyChanged(false);
		return true;
	}

	public List<Pair<String, String>> getInfoPairs(String id) {
		List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		pairs.add(new Pair<String, String>("name", getDisplayName()));
		return pairs;
	}

	/** Where the ray first meets the face the shape's points outline, or null. */
	public HitInfo intersect(Point32 eye, geometry.Vector3 direction) {
		if (points == null || points.size() < 3)
			return null;
		TriangleMesh face = new TriangleMesh(points, false);
		Measurement p = face.getPlane();
		Point32 hit = MathUtil.intersect(eye, direction, new Point32(p.getOrigin()), p.getNormal().toVector());
		if (hit == null || !face.contains(hit.x, hit.y, hit.z)
				|| (hit.x - eye.x) * direction.x + (hit.y - eye.y) * direction.y + (hit.z - eye.z) * direction.z < 0)
			return null;
		HitInfoImpl info = new HitInfoImpl();
		info.set((float) hit.x, (float) hit.y, (float) hit.z, 0);
		return info;
	}

	public AudioSettings buildPolygonMesh() {
		return null;
	}

	public boolean bakeTexture() {
		return false;
	}

	public String getGroup() {
		return group;
	}

	public App getOwnerApp() {
		return ownerApp;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Puts the shape under another one (null: at the top). */
	public void setParent(AbstractShapeObject parent) {
		if (this.parent != null)
			this.parent.children.remove(this);
		this.parent = parent;
		if (parent != null)
			parent.children.add(this);
	}

	public AbstractShapeObject getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/** @return how deep the shape stands under the top shapes: 0 for a top shape */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** A shape that is not locked follows the selection. */
	public boolean canSelect() {
		return !locked;
	}

	/** A shape can be recalculated when it is not locked and can be fitted to the points. */
	public boolean canActivate() {
		return !locked && fittable;
	}

	/** Marks the computed values of the shape as stale. */
	public void invalidate() {
		valid = false;
	}

	/** Sets the time of the last change; with {@code children}, of the child shapes too. */
	public void setTimestamp(Date timestamp, boolean children) {
		this.timestamp = timestamp;
		if (children)
			for (AbstractShapeObject child : this.children)
				child.setTimestamp(timestamp, true);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Tells the views of a change of the shape; a recalculation makes its values valid again. */
	public void notifyChange(ModelEvent event, boolean light) {
		if (event == ModelEvent.RECALCULATE_SHAPE)
			valid = true;
		Application.getInstance().fire(event, this, light, null);
	}

	/** Sets the given properties on the shape; with {@code children}, on its child shapes too. */
	public void applyProperties(PropertyMap values, boolean children) {
		if (values == null)
			return;
		values.forEach((key, value) -> properties.put(key, value));
		if (children)
			for (AbstractShapeObject child : this.children)
				child.applyProperties(values, true);
	}

	// ---- the checks of the detection results: values and results kept under the keys of Formatter ----

	/** The property keys of the shape's activity (1 active, 0 inactive) and grade (1 warning, 0 failed). */
	public static final String ACTIVE_STATE = "active", GRADE_STATE = "grade";
	/** The check module that rated the shape, the keys of its tolerance range, limits and angle settings, and the
	 * angle (radians) it is compared with. */
	protected String moduleKey = "", rangeKey, limitsKey, angleKey;
	protected double comparison;

	public String getModuleKey() {
		return moduleKey;
	}

	public String getRangeKey() {
		return rangeKey;
	}

	public String getLimits() {
		return limitsKey;
	}

	public String getAngleData() {
		return angleKey;
	}

	public double getComparison() {
		return comparison;
	}

	/** @return the value kept under the key as a text, "" when none */
	public String getValueText(String key) {
		Object value = properties.get(key);
		return value == null ? "" : value.toString();
	}

	/** @return the unit of the value kept under the key: the text under the key's unit key */
	public String getUnit(String key) {
		return getValueText(Formatter.buildKey(key, -1, -1, false, false, false, false, true));
	}

	/** @return the result of the check under the label: 1 passed, 0 failed, -1 not checked */
	public int getCheckResult(String label) {
		Object value = properties.get(label);
		return value instanceof Number ? ((Number) value).intValue() : -1;
	}

	/** @return the result of the check of the shape's type in the given mode */
	public int getModeResult(int mode) {
		return getCheckResult(Formatter.buildLabel(type, mode, -1));
	}

	public boolean isStatusOk(int mode) {
		return getModeResult(mode) == 1;
	}

	public int getActiveState() {
		return getCheckResult(ACTIVE_STATE);
	}

	public int getGradeState() {
		return getCheckResult(GRADE_STATE);
	}

	/** Names the shape; with notify, the views are told. */
	public void setName(String name, boolean notify) {
		setName(name);
		if (notify)
			notifyChanged(false);
	}

	/** @return the shape's source properties, which {@link #finish} reads */
	public PropertyMap getPropertyMap() {
		return properties;
	}

	/** Adds the attributes of a scene description to the shape's source properties; with notify, the views are told. */
	public void setAttributes(PropertyMap attributes, boolean notify) {
		if (attributes != null)
			properties.putAll(attributes);
		if (notify)
			notifyChanged(false);
	}

	/** Takes the view options of a scene description: the shape has options when they name any. */
	public void setOptions(PropertyMap viewOptions) {
		options = viewOptions != null && !viewOptions.isEmpty();
	}

	/** Ends the making of the shape: reads its source properties and builds its geometry. */
	public void finish() {
		loadSource(null);
		rebuildGeometry();
	}
}
