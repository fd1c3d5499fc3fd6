/*
 * Shapes placed by a centre and a radius keep their shared state here: a placement matrix whose
 * translation column (m03, m13, m23) is the centre, a float radius, a string-keyed data map and an
 * opacity. Subclasses supply geometry, picking, editing, sampling and export through the abstract
 * methods. Size and position setters write into the radius or matrix, then call invalidate(), and
 * call rebuildGeometry() only when their update flag is set. Data and value changes reach
 * listeners through notifyChange or notifyChanged, again only when asked.
 */
package unnamed;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.TransparencyAttributes;

import zones.ExclusionZone;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Base of the shapes placed by a centre and a radius (Sphere): the placement
 * matrix (centre = its translation), the radius in model units, the bounds
 * and the data attached to the shape.
 */
public abstract class RadialShape extends AbstractShapeObject implements zones.Zone {
    /**
     * Kept in model units; getDimensionZ multiplies it by getUnitScale() when display units are
     * asked for.
     */
    protected float radius;
    /**
     * Once true it stays true, because setLoaded only ORs into it.
     */
    protected boolean created;
    protected ElementBuilder localBounds = new ElementBuilder();
    protected ElementBuilder worldBounds = new ElementBuilder();
    protected double boundingRadius;
    protected int clickCount;
    protected String batchKey;
    /**
     * Starts as identity, so a new shape sits at the origin until setLocation or setTransform
     * moves it.
     */
    private Matrix4 transform = MatrixFactory.identity();
    private final Map<String, Object> data = new HashMap<>();
    /**
     * 1 means opaque; getAppearance adds transparency only below 1.
     */
    private float opacity = 1.0F;

    protected RadialShape() {
    }

    protected RadialShape(Application eventBus, App app) {
        super(eventBus, app);
    }

    public abstract int getStage();

    public abstract boolean isDefined();

    public abstract boolean applyParameters(String post);

    public abstract double computeVolume();

    public abstract void placePoint(Settings2 settings, Validator validator, Point32 np, Vector3 v, ImageItem item, boolean forUpdate);

    public abstract void movePoint(Settings2 settings, Validator validator, Point32 np, int index, ImageItem item, boolean forUpdate);

    public abstract void endEdit(Object event, Batch batch);

    public abstract Point33 getHandle(int index, boolean forUpdate);

    public abstract float getSize();

    public abstract Object getExtras();

    public abstract BranchGroup createSceneNode(Validator validator);

    public abstract List<String> toLines();

    public abstract boolean isDraggable();

    public abstract boolean handleClick(String mode, Settings2 settings, Validator validator, UiEvent event, int x, int y, Point32 np, boolean isCopy, ImageItem item);

    public abstract boolean needsCreation(Settings2 settings, Validator validator);

    public abstract boolean handlePress(Settings2 settings, Validator validator, UiEvent event, int x, int y, Point32 np, boolean constrained, ImageItem item);

    public abstract boolean handleDrag(Settings2 settings, Validator validator, UiEvent event, int x, int y, Point32 np, boolean constrained, ImageItem item);

    public abstract boolean contains(double x, double y, double z);

    /** Hands the shape's parts on as items of their own before it is let go (none here). */
    public void detach() {
    }

    /**
     * Passes the point's coordinates to the subclass's three-coordinate test.
     */
    public boolean containsPoint(Point32 point) {
        return contains(point.x, point.y, point.z);
    }

    public abstract HitInfo intersect(Point32 eye, Vector3 direction);

    public abstract boolean isSolid();

    public abstract List<String> toExportLines(Transform fileToWorld, String prefix, String containerName);

    public abstract int getHandleCount();

    public abstract SolidShape toSolid();

    public abstract SolidShape toMesh(boolean fitMajor, boolean fitMinor, double facetsPerRevolution, int subdivResolution, double maxSubdivAngle, boolean rejectIfWorse, boolean alwaysRejectIfWorse);

    public abstract boolean isClosed();

    public abstract boolean isFlat();

    public abstract boolean isResizable();

    public abstract boolean isRotatable();

    public abstract GridBuilder buildGrid(List<Loader> partitions, List<ExclusionZone> ignorables, boolean makeUnderlying, int subdivResolution);

    public abstract boolean supportsSampling();

    public abstract void sample(Sampler collector, Config dialog, double totalProbeCount);

    public abstract int getPickMask();

    public abstract int getSnapMask();

    public abstract int getHoverMask();

    public abstract int getDragMask();

    /**
     * Editing is enabled unless the shape is locked, since isReadOnly returns isLocked().
     */
    public AccessState getEditState(EntrySource key, Object obj) {
        return isReadOnly() ? AccessState.READ_ONLY : AccessState.ENABLED;
    }

    public boolean isReadOnly() {
        return isLocked();
    }

    /**
     * The radius is narrowed to float and marked invalid at once, but the geometry is rebuilt only
     * with update, so callers can change several values before one rebuild.
     */
    public void setRadius(double r, boolean update) {
        radius = (float) r;
        invalidate();
        if (update) {
            rebuildGeometry();
        }
    }

    /**
     * All three extents are the radius, so the Z extent is returned.
     */
    public float getRadius(boolean inUnits) {
        return getDimensionZ(inUnits);
    }

    /**
     * A radial shape's size is its radius.
     */
    public void setSize(double r, boolean update) {
        setRadius(r, update);
    }

    // The extent along each axis is the radius; in display units when asked
    public float getDimensionX(boolean inUnits) {
        return getDimensionZ(inUnits);
    }

    public float getDimensionY(boolean inUnits) {
        return getDimensionZ(inUnits);
    }

    /**
     * Example: radius 2 with a unit scale of 0.5 gives 1.0 in units; with inUnits false the raw 2
     * is returned.
     */
    public float getDimensionZ(boolean inUnits) {
        return inUnits ? (float) (radius * getUnitScale()) : radius;
    }

    public Matrix4 getTransform() {
        return transform;
    }

    public void setTransform(Matrix4 m) {
        // Keeps a new Matrix4 built from m, not m itself.
        transform = new Matrix4(m);
    }

    public Matrix4 getInverseTransform() {
        // Worked out from the placement matrix on each call, never stored.
        return MatrixFactory.invert(transform);
    }

    /**
     * The shape has no parent placement here, so its world transform is its own matrix.
     */
    public Matrix4 getWorldTransform() {
        return getTransform();
    }

    // The placement reduced to its translation
    public Matrix4 getBaseTransform() {
        Matrix4 m = MatrixFactory.identity();
        m.setTranslation(new org.jogamp.vecmath.Vector3f(getCenter()));
        return m;
    }

    public Point33 getCenter() {
        // Reads the translation column; rotation and scale entries don't affect the centre.
        return new Point33(transform.m03, transform.m13, transform.m23);
    }

    public Point32 getCenterPoint() {
        return new Point32(getCenter());
    }

    public void setCenter(Tuple3d c) {
        // Coordinates are narrowed to float before they are written into the matrix.
        setLocation((float) c.x, (float) c.y, (float) c.z);
    }

    public void setCenter(Tuple3d c, boolean update) {
        // Same as setCenter(c), with an optional immediate rebuild of the geometry.
        setCenter(c);
        if (update) {
            rebuildGeometry();
        }
    }

    public void placeAt(Tuple3f c) {
        setLocation(c.x, c.y, c.z);
    }

    /**
     * Writes only the translation column, so any rotation or scale in the matrix stays; the shape
     * is marked invalid but not rebuilt.
     */
    public void setLocation(float x, float y, float z) {
        transform.m03 = x;
        transform.m13 = y;
        transform.m23 = z;
        invalidate();
    }

    public void setOpacity(float opacity, boolean update) {
        // Stored even without update; getAppearance applies it at the next appearance request.
        this.opacity = opacity;
        if (update) {
            update();
        }
    }

    // The colour of the faces, see-through below full opacity
    @Override
    public Appearance getAppearance() {
        Appearance appearance = super.getAppearance();
        if (opacity < 1.0F) {
            // Example: opacity 0.25 gives a blended transparency of 0.75; opacity 1 adds no
            // transparency attributes.
            appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, 1.0F - opacity));
        }
        return appearance;
    }

    // Rebuilds the geometry from the current centre and radius
    public void update() {
        // Geometry is rebuilt before listeners hear RECALCULATE_SHAPE, so they see the new shape.
        rebuildGeometry();
        notifyRebuilt();
    }

    public void notifyRebuilt() {
        notifyChange(ModelEvent.RECALCULATE_SHAPE, false);
    }

    public void fireModelEvent(ModelEvent event, boolean update) {
        notifyChange(event, update);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void putData(String key, Object value, boolean update) {
        // Replaces any value already under the key; listeners hear SPECIFIC_DATA_MODIFIED only
        // with update.
        data.put(key, value);
        if (update) {
            fireModelEvent(ModelEvent.SPECIFIC_DATA_MODIFIED, true);
        }
    }

    public void removeData(String key, boolean update) {
        // Removing a key that isn't there still fires the event when update is true.
        data.remove(key);
        if (update) {
            fireModelEvent(ModelEvent.SPECIFIC_DATA_MODIFIED, true);
        }
    }

    public int getSelectedHandle() {
        return getSelectedIndex();
    }

    public Color getColor() {
        return getPositionAttr();
    }

    // The point as the exports write it, through the file's transform
    public String formatPosition(Point33 p, Transform fileToWorld, String label) {
        return ExportUtil.formatPoint(new Point32(p), null, fileToWorld, label);
    }

    // Shown while the shape is picked or under the mouse
    public boolean isHighlighted(SceneGraph canvas, boolean picked, boolean hovered) {
        // Being picked counts only with at least one selected part, being hovered only with a
        // hover index of 0 or more.
        return (picked && getSelectionCount() > 0) || (hovered && getHoverIndex() >= 0);
    }

    // Tells the views that a shown value changed from its old value
    public void fireValueChanged(EntrySource key, Object oldValue, boolean update, boolean geometry, boolean record) {
        // Nothing is sent when update is false; geometry is passed on to notifyChanged to say
        // whether the shape itself changed.
        if (update) {
            notifyChanged(geometry);
        }
    }

    public void updateValue(EntrySource key, Object oldValue) {
        // A plain value change: listeners are told, with no geometry change.
        fireValueChanged(key, oldValue, true, false, false);
    }

    public void firePositionChanged(PositionAttr key, Point33 oldCentre) {
        // A moved centre counts as a geometry change.
        fireValueChanged(key, oldCentre, true, true, false);
    }

    // The shown text of the key's value
    public void addKey(EntrySource key, Map<EntrySource, String> values) {
        Object value = getProperty(key);
        // A missing value is shown as empty text rather than the text "null".
        values.put(key, value == null ? "" : String.valueOf(value));
    }

    public void addKeys(Map<EntrySource, String> values, EntrySource[] keys) {
        // Keys are added in array order; a repeated key overwrites its earlier text.
        for (EntrySource key : keys) {
            addKey(key, values);
        }
    }

    // A loaded shape counts as created
    public void setLoaded(boolean loaded) {
        // Passing false never clears a shape already created.
        created = created || loaded;
    }

    public boolean release() {
        // This shape agrees to every release.
        return true;
    }
}
