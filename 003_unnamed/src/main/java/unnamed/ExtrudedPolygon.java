/*
 * Models a prism built from a planar base polygon and a height. The base vertices come from the
 * inherited vertex table, and rebuildGeometry derives from them the top vertices, cached
 * world-space points, side quads and per-side pick frames. Picking, rendering, area, mesh export
 * and binary export read those derived lists, so rebuildGeometry has to run after the base or the
 * height changes before they are current. Faces are numbered 0 for the bottom, 1 to n for the
 * sides and n + 1 for the top, vertices 0 to n − 1 are the base and n to 2n − 1 the top, and edges
 * run vertical, then bottom, then top. Edits such as attribute changes, vertex insertion and
 * removal, and face drags pass new base vertices through createSide or the vertex table, then fire
 * change notifications that carry snapshots taken before the edit.
 */
package unnamed;

import geometry.Direction;
import geometry.Matrix4;
import geometry.Measurement;
import geometry.Point2;
import geometry.Point2d;
import geometry.Point32;
import geometry.Position2;
import geometry.Transform3;
import geometry.Vec3;
import geometry.Vector3;

import annotations.LocalizedAnnotation;
import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A polygon extruded along the normal of its plane by a height, forming a
 * prism with a bottom face, a top face and one quad per polygon edge.
 */
public class ExtrudedPolygon extends ParametricShape
{
    /**
     * Type code returned by getTypeId.
     */
    public static final int TYPE_ID = 3419;
    public static final int TOP_SIDE = 1;
    public static final int BOTTOM_SIDE = 2;

    /**
     * Extrusion distance along the plane normal. createSide, setHeight and parseLegacyAttributes
     * store it clamped to at least Constants.TOLERANCE and divided by getScale(), and
     * getHeight(false) multiplies the scale back in. For example, a requested 3 with scale 2 is
     * stored as 1.5. loadProperties and readFrom store the value they read without that division.
     */
    private float height = 0;

    /** The vertices of the base polygon. */
    private List<Measurement> bottomVertices;

    /** The base vertices moved along the plane normal by the height. */
    private List<Measurement> topVertices;

    /**
     * World-matrix images of the bottom and top vertices, rebuilt by rebuildGeometry.
     * intersectsBox and paintHandles read them without rebuilding, so they reflect the last
     * rebuild.
     */
    private List<Point32> bottomPoints;
    private List<Point32> topPoints;
    /**
     * One four-corner list per side in model coordinates, plus its world-matrix image, filled in
     * side order by rebuildGeometry from getSideQuad.
     */
    private List<List<Measurement>> sideQuads;
    private List<List<Point32>> sideQuadPoints;

    /**
     * Per-side pick frame built in rebuildGeometry, or null where the side's two bottom corners
     * give no direction. collectHits skips sides whose frame is null.
     */
    private List<Frame2> sideNormals;

    /**
     * Table of text addressed only by index, filled once by the static block. It supplies property
     * keys, edit-state keys, log prefixes, the type name and the template lines.
     */
    private static final String[] strings;

    static {
        // Decodes the length-prefixed, XOR-masked string table.
        String[] decoded = new String[150];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 7;
        int offset = -1;
        int key = 118;
        boolean secondSource = false;
        // Each pass copies chunkLength characters after offset and XORs each with key ^ mask,
        // where mask repeats with period seven over the position in the chunk. The interned result
        // is stored, and the character right after the chunk gives the next chunk's length.
        while (true) {
            offset++;
            if (source.isEmpty()) break;
            char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 77;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 62;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            offset += chunkLength;
            if (offset < sourceLength) {
                chunkLength = source.charAt(offset);
                continue;
            }

            // When the first source is used up, the loop switches once to a second source with its
            // own key and starting chunk length. After the second source it stops.
            if (secondSource) {
                break;
            }

            secondSource = true;
            source = "";
            sourceLength = "".length();
            chunkLength = 10;
            offset = -1;
            key = 125;
        }
        // The table is assigned only after every entry is decoded, so static methods see it
        // complete.
        strings = decoded;
    }


    /**
     * All four attribute capability queries answer false. applyEditedValue checks
     * hasVolumeAttribute and hasAreaAttribute before sending its COMPONENTS and AREA
     * notifications, so this class never sends those two.
     */
    @Override
    public boolean hasAreaAttribute()
    {
        return false;
    }

    @Override
    public boolean hasAreaUvAttribute()
    {
        return false;
    }

    @Override
    public boolean hasHeightAttribute()
    {
        return false;
    }

    @Override
    public boolean hasVolumeAttribute()
    {
        return false;
    }


    @Override
    public boolean isExtruded()
    {
        return true;
    }


    /**
     * Returns the stored height, multiplied by getScale() unless normalized is true.
     * buildGeometries asks for the normalized value and getAttributeValues for the scaled one.
     */
    public float getHeight(boolean normalized)
    {
        return height * (normalized ? 1 : getScale());
    }


    /**
     * Runs in a fixed order: mark dirty, rebuild the derived lists from the vertex table, then
     * update the view. The view therefore reads geometry that has already been rebuilt.
     */
    @Override
    public void refresh()
    {
        markDirty();
        rebuildGeometry();
        updateView(true);
    }

    /**
     * Construct an empty ExtrudedPolygon.
     */
    public ExtrudedPolygon()
    {
        super();
        initDefaults();
    }

    /**
    * Construct a new ExtrudedPolygon for the given application and project.
    */
    public ExtrudedPolygon(Application vs, Project scan)
    {
        super(vs, scan);
        initDefaults();
    }

    /**
     * Shared by both constructors: the shape starts as a closed, planar outline with area and
     * perimeter shown and its label hidden.
     */
    private void initDefaults()
    {
        closedOutline = true;
        planar = true;
        areaVisible = true;
        perimeterVisible = true;
        labelVisible = false;
    }

    /**
     * Replaces the base polygon. It orders the given points by MeshShape's contour indices, makes
     * their winding agree with the extrusion direction, hands them to setVertices and stores the
     * height. Empty input, an empty contour or no fitted frame leave the shape unchanged. The sign
     * of height only chooses the direction and the magnitude is what gets stored: height −2 at
     * scale 2 flips the target normal and stores 1.
     */
    public void createSide(List<Measurement> bottom, List<PointSeries> convexSegments, Vector3 targetNormal,
        double height, boolean closed)
    {
        if (CollectionUtils.isEmpty(bottom)) {
            return;
        }

        MeshShape mo = new MeshShape(bottom, false);
        List<Integer> contour = mo.getContourIndices();
        Frame2 res = mo.getFrame();
        if (CollectionUtils.isEmpty(contour) || res == null) {
            return;
        }

        // Only the points named by the contour are kept, in contour order, so points the contour
        // does not list are dropped from the new base.
        List<Measurement> nb = new ArrayList();
        for (Integer ndx : contour) {
            nb.add(bottom.get((int)ndx));
        }

        Vector3 rNormal = res.getNormal();
        // Without a target normal the fitted normal is copied, so the reversal below can then only
        // be triggered by a negative height.
        Vector3 tNormal = (targetNormal != null) ? new Vector3(targetNormal) : new Vector3(rNormal);
        if (height < 0) {
            tNormal.negate();
        }

        // keep the winding consistent with the requested extrusion direction
        List<PointSeries> newSegments = convexSegments;
        // A negative dot product means the fitted normal points away from the extrusion direction.
        // Reversing the vertex order and each convex segment's point order flips the winding to
        // match, and segments stay in their original list order.
        if (VectorMath.dot((Direction)rNormal, (Direction)tNormal) < 0) {
            nb = ArrayCombiner.reverse(nb, 0);
            if (!CollectionUtils.isEmpty(convexSegments)) {
                List<PointSeries> reverseSegments = new ArrayList();
                for (PointSeries ps : convexSegments) {
                    reverseSegments.add(new PointSeries(
                    ArrayCombiner.reverse(ps.getPoints(), 0)));
                }
                newSegments = reverseSegments;
            }
        }

        super.setVertices(nb, newSegments, false);

        // rectangular is set only when the new base passes the rectangle test within tolerance and
        // closed is true. This method does not clear it otherwise.
        if (RectangleCheck.isRectangle(nb, Constants.TOLERANCE) && closed) {
            rectangular = true;
        }

        // Stored as magnitude, at least TOLERANCE, divided by the scale. With scale 4, a height of
        // 2 is stored as 0.5.
        this.height = (float) Math.max(Math.abs(height), Constants.TOLERANCE) / getScale();
    }

    /**
     * Process the legacy key/value properties contained in the given string.
     *
     * @return false if an unknown key was found.
     */
    @Override
    @Deprecated
    public boolean parseLegacyAttributes(String props)
    {
        // Null or empty input holds no unknown key, so it reports success without touching the
        // shape.
        if (props == null || "".equals(props)) {
            return true;
        }

        PropertyMap map = SceneUtils.parseProperties(props);
        if (map == null) {
            return true;
        }

        boolean result = true;
        // NEGATIVE_INFINITY marks a value that has not been seen yet, so each of the three can be
        // checked for presence after the loop.
        float height = Float.NEGATIVE_INFINITY;
        float bottomScale = Float.NEGATIVE_INFINITY;
        float topScale = Float.NEGATIVE_INFINITY;

        for (Object entry : map.entrySet()) {
            Map.Entry item = (Map.Entry) entry;
            String key = (String) item.getKey();
            String value = (String) item.getValue();
            // Keys are matched after lowercasing, so case does not matter. A value that is not a
            // float makes Float.parseFloat throw out of this method.
            String lowerKey = key.toLowerCase();
            if (lowerKey.equals(strings[73])) {
                bottomScale = Float.parseFloat(value);
            } else if (lowerKey.equals(strings[103])) {
                topScale = Float.parseFloat(value);
            } else if (lowerKey.equals(strings[120])) {
                height = Float.parseFloat(value);
            } else {
                // An unknown key makes the method report false, but parsing goes on and the known
                // keys are still read.
                result = false;
            }
        }

        // The values are applied only when all three keys were present; a partial set changes
        // nothing. Both scales and the height are clamped to TOLERANCE and divided by getScale().
        if (height != Float.NEGATIVE_INFINITY && bottomScale != Float.NEGATIVE_INFINITY &&
            topScale != Float.NEGATIVE_INFINITY)
        {
            super.setScales(Math.max(Math.abs(bottomScale), Constants.TOLERANCE) /
                getScale(), Math.max(Math.abs(topScale), Constants.TOLERANCE) / getScale());
            this.height = (float) Math.max(Math.abs(height), Constants.TOLERANCE) / getScale();
        }

        return result;
    }

    /**
     * Return the side quad for the given side index, built from two top and
     * two bottom vertices.
     *
     * @param index
     *    the side index.
     * @param model
     *    If true, use model coordinates; otherwise the model transform is applied.
     * @return the quad, or null if the index is out of range.
     */
    private List<Measurement> getSideQuad(int index, boolean model)
    {
        // Returns null while the derived lists are missing or shorter than the index, for example
        // before the first rebuild.
        if (bottomVertices == null || index >= bottomVertices.size()) {
            return null;
        }

        List<Measurement> pb = bottomVertices;
        List<Measurement> pt = topVertices;
        if (pt == null || index >= pt.size()) {
            return null;
        }

        int bvCount = pb.size();
        // Corners go top, bottom, next bottom, next top, taken at reversed vertex positions. For n
        // = 4, side 0 is top 3, bottom 3, bottom 2, top 2, and side 3 wraps to top 0, bottom 0,
        // bottom 3, top 3.
        List<Integer> rNdx = reverseIndices(bvCount);
        List<Measurement> result = new ArrayList();
        result.add(pt.get(rNdx.get(index)));
        result.add(pb.get(rNdx.get(index)));
        result.add(pb.get(rNdx.get((index + 1) % bvCount)));
        result.add(pt.get(rNdx.get((index + 1) % bvCount)));

        // For non-model output each corner is copied before transforming, so the cached vertex
        // lists stay in model coordinates.
        if (!model) {
            Transform3 transform = getModelTransform();

            for (int i = 0; i < result.size(); i++) {
                Measurement pt1 = new Measurement(result.get(i));
                transform.transform(pt1);
                result.set(i, pt1);
            }
        }
        return result;
    }


    /**
     * Footprint weight for a side, read at the reversed vertex index and multiplied by getScale()
     * unless model is true. It is 0 when there is no footprint.
     */
    private double getSideWeight(int index, boolean model)
    {
        if (this.footprint == null) {
            return 0;
        }

        List<Integer> rNdx = reverseIndices(bottomVertices.size());
        return this.footprint.getWeight(rNdx.get(index)) * (model ? 1 : getScale());
    }

    /**
     * Reads the frame at the reversed index. For n = 4, side 0 returns the frame that
     * rebuildGeometry built from side quad 3.
     */
    private Frame2 getSideNormal(int index)
    {
        if (this.sideNormals == null) {
            return null;
        }

        List<Integer> rNdx = reverseIndices(bottomVertices.size());
        return this.sideNormals.get(rNdx.get(index));
    }


    /**
     * Lists count − 1 down to 0, e.g. count 4 gives [3, 2, 1, 0] and count 0 gives an empty list.
     * Side quads, weights, frames and moveFaceEdge use it to walk the base vertices backwards.
     */
    private static List<Integer> reverseIndices(int count)
    {
        List<Integer> rNdx = new ArrayList();
        for (int i = 0; i < count; i++) {
            rNdx.add(count - 1 - i);
        }

        return rNdx;
    }

    /**
     * AREA, AREAUV and VOLUME are derived from the geometry and are always read-only. Every other
     * Attribute follows the shape's read-only flag, and actions outside Attribute go to the
     * superclass.
     */
    @Override
    public ActionState getEditState(Action2 attr, Object transform)
    {
        Attribute acat = attr.unwrap(Attribute.class);
        if (acat != null) {

            switch (acat) {
            case AREAUV:
            case AREA:
            case VOLUME:
                return ActionState.READ_ONLY;

            default:
                return isReadOnly() ?
                    ActionState.READ_ONLY : ActionState.ENABLED;
            }
        }

        return super.getEditState(attr, transform);
    }

    /**
     * Appends every Attribute constant after the inherited attributes.
     */
    @Override
    public Stream<Action2> listAttributes()
    {
        return Stream.concat(super.listAttributes(), Stream.of(Attribute.values()));
    }


    @Override
    public Object getAttributeValue(Action2 attr)
    {
        Attribute acat = attr.unwrap(Attribute.class);
        if (acat == null) {
            return super.getAttributeValue(attr);
        }

        // HEIGHT returns the stored field without multiplying by getScale(), unlike
        // getHeight(false).
        switch (acat) {
        case HEIGHT:
            return new Measure<>(Unit.METRE, height);
        case VOLUME:
            return new Measure<>(Unit3.METRE3, getVolume());
        case AREA:
            return new Measure<>(Unit2.METRE2, getTotalArea());
        case AREAUV:
            return new Measure<>(Unit2.METRE2, getBaseArea());
        // Copies each top vertex through the model transform, keeping null entries as null, and
        // pairs the copies with getSideIndex so the list carries which top vertex is active.
        case TOP_VERTEX_TABLE:
            Transform3 transform = getModelTransform();
            List<Measurement> copy = new ArrayList();
            for (Measurement pt : topVertices) {
                Measurement pt1 = null;
                if (pt != null) {
                    pt1 = new Measurement(pt);
                }

                if (pt1 != null && transform != null) {
                    transform.transform(pt1);
                }

                copy.add(pt1);
            }

            IndexedList<Measurement> m4 = new IndexedList(copy, getSideIndex());
            return new ListEdit(EditType.FULL_LIST, m4);
        default:
            // Unknown Attribute constants are logged and answered with null.
            Log.LOGGER.error(strings[109] + getClass().getSimpleName() + strings[61] + attr + "");
        }

        return null;
    }


    @Override
    public boolean setAttributeValue(Action2 attr, Object value, boolean refresh)
    {
        Attribute acat = attr.unwrap(Attribute.class);
        if (acat == null) {
            return super.setAttributeValue(attr, value, refresh);
        }

        boolean result = true;
        // The old value is read before any change so fireAttributeChanged can report both values.
        Object old = getAttributeValue(attr);
        switch (acat) {
        case HEIGHT:
            // Only a Measure with the LENGTH dimension is accepted. It is converted to metres and
            // goes through setHeight, which applies the usual clamping and division by scale.
            // Anything else returns false without firing a change.
            if (value instanceof Measure) {
                Measure measure = (Measure)value;
                if (measure.hasDimension(
                Dimension.LENGTH)) {
                    double height = measure.valueIn(Unit.METRE).doubleValue();
                    setHeight(height, refresh);
                } else {
                    return false;
                }
            } else {
                return false;
            }
            break;


        // Derived values cannot be written, and a write to them reports false.
        case VOLUME:
        case AREA:
        case AREAUV:
            return false;
        // A rejected table edit returns before any change event fires.
        case TOP_VERTEX_TABLE:
            result = applyEditedValue(value);
            if (!result) {
                return false;
            }

            break;


        default:
            Log.LOGGER.error(strings[95] + getClass().getSimpleName() + strings[69] + attr + "");
            result = false;
        }

        // The attribute change is fired only on success, using the refresh flag for both of its
        // refresh arguments.
        if (result) {
            fireAttributeChanged(attr, old, true, refresh, refresh);
        }
        return result;
    }


    private boolean applyEditedValue(Object value)
    {
        // Takes edited top vertices in world space: each copy is mapped into model space through
        // the inverse model transform and moved back by the height along the plane normal. The
        // results become the new base. Without a plane the mapped point is used unchanged.
        if (value instanceof IndexedList) {
            IndexedList<Measurement> m4 = (IndexedList<Measurement>)value;
            Transform3 inputToModel = getInverseModelTransform();
            List<Measurement> newTops = new ArrayList();
            for (Measurement te : m4) {
                te = new Measurement(te);
                if (inputToModel != null) {
                    inputToModel.transform(te);
                }
                Measurement b = (this.plane != null) ?
                    VectorMath.offset(te, this.plane.getNormal(), - height) :
                    te;

                newTops.add(b);
            }

            // The current height is passed in again, so the edit moves the base while keeping the
            // extrusion distance.
            createSide(newTops, null, null, this.height, true);
        } else if (value instanceof ListEdit) {
            ListEdit m2e = (ListEdit)value;
            EditType et = m2e.getType();
            switch (et) {
            // A selected top-table row is turned into a whole-shape vertex index by adding the
            // base count. With 4 base vertices, row 1 selects vertex 5. mapIndex returns its
            // argument unchanged here.
            case SELECT_INDEX:
                select(mapIndex(m2e.getIndex()) + this.bottomVertices.size(), true);
                break;

            default:
                // Other list edit types are only logged, yet the method still reports success.
                Log.LOGGER.error(strings[24] + et);
            }
        } else {
            return false;
        }

        if (hasVolumeAttribute()) {
            notifyAttribute(ShapeAttribute.COMPONENTS, null);
        }
        if (hasAreaAttribute()) {
            notifyAttribute(ShapeAttribute.AREA, null);
        }

        return true;
    }


    @Override
    public boolean insertVertexAt(@NotNull PointerEvent trigger, @Nullable Point32 anchor)
    {
        // Insertion needs two or more base and top vertices, a plane and a viewport on the pointer
        // event. Otherwise nothing changes and false is returned.
        if (this.bottomVertices == null || this.bottomVertices.size() < 2) {
            return false;
        }

        if (this.topVertices == null || this.topVertices.size() < 2) {
            return false;
        }

        if (this.plane == null) {
            return false;
        }

        Viewport vi = (trigger.source != null) ? trigger.source.getViewport() : null;
        if (vi == null) {
            return false;
        }

        Project scan = getProject();
        Transform3 modelToInput = getModelTransform();
        Transform3 inputToModel = getInverseModelTransform();
        Matrix4 pt = scan.getViewMatrix(false);
        Point2d p0 = new Point2d(trigger.x, trigger.y);
        Ray ray = new Ray(vi, null, p0, scan);
        // Both vertex lists are copied into model-transform space so they match the ray built from
        // the viewport.
        List<Measurement> bottomVertices2 = new ArrayList();
        for (Measurement pt1 : this.bottomVertices) {
            Measurement pt2 = new Measurement(pt1);
            if (modelToInput != null) {
                modelToInput.transform(pt2);
            }

            bottomVertices2.add(pt2);
        }

        List<Measurement> topVertices2 = new ArrayList();
        for (Measurement pt1 : this.topVertices) {
            Measurement pt2 = new Measurement(pt1);
            if (modelToInput != null) {
                modelToInput.transform(pt2);
            }

            topVertices2.add(pt2);
        }

        Measurement bv0 = bottomVertices2.get(0);
        // The ray is cut with planes through the first top vertex and the first base vertex, using
        // the plane normal. The nearest edge of the other cap is then looked up from each cut
        // point: top edges near the top cut, base edges near the base cut.
        Point32 p2_0 = VectorMath.intersectPlane(topVertices2.get(0), this.plane.getNormal(), ray.origin, ray.direction);
        Point32 p2_1 = VectorMath.intersectPlane(bv0, this.plane.getNormal(), ray.origin, ray.direction);
        Point32 pointHit = null;
        MeshShape mb0 = new MeshShape(bottomVertices2, false);
        PickResult chb = mb0.pick(ray.origin, ray.direction, false, Double.POSITIVE_INFINITY);
        MeshShape mb1 = new MeshShape(topVertices2, false);
        PickResult cht = mb1.pick(ray.origin, ray.direction, false, Double.POSITIVE_INFINITY);
        EdgeHit geomb = BoundsFactory.nearestEdge(p2_0, topVertices2, true);
        EdgeHit geomt = BoundsFactory.nearestEdge(p2_1, bottomVertices2, true);

        if (geomb == null || geomt == null) {
            return false;
        }

        int pointNdx = -1;
        // If the ray misses either cap, the edge drawn closer on screen wins. A top-edge hit is
        // moved back by the height so the new point lies on the base.
        if (cht == null || chb == null) {
            double screenDist = Double.POSITIVE_INFINITY;

            double virtualDist = HitTester.screenDistance(p0, geomt.getSegment(), pt, vi);
            if (virtualDist < screenDist) {
                screenDist = virtualDist;
                pointNdx = geomt.getIndex();
                pointHit = new Point32(p2_1);
            }

            virtualDist = HitTester.screenDistance(p0, geomb.getSegment(), pt, vi);
            if (virtualDist < screenDist) {
                screenDist = virtualDist;
                pointNdx = geomb.getIndex();
                pointHit = VectorMath.offset(new Point32(p2_0), this.plane.getNormal(), -height);
            }
        } else {

            double distH0 = VectorMath.distance((Point2) ray.origin, (Point2) chb.getWorldPoint());
            double distH1 = VectorMath.distance((Point2) ray.origin, (Point2) cht.getWorldPoint());
            if (distH0 < distH1) {
                pointHit = p2_1;
                pointNdx = geomt.getIndex();
            } else {
                pointHit = VectorMath.offset(new Point32(p2_0), this.plane.getNormal(), -height);
                pointNdx = geomb.getIndex();
            }
        }

        if (pointHit == null || pointNdx == -1) {
            return false;
        }

        // The new vertex goes right after the edge's start vertex. With 4 vertices, edge 3 gives
        // index 0.
        int ndx = (pointNdx + 1) % bottomVertices2.size();
        BaseScan sp = (vi.getModel() != null) ? vi.getModel().getScan() : null;
        String scanId = (sp != null) ? sp.getId() : null;
        this.vertexTable.insert(ndx);
        // The point is stored through the inverse transform, back in model space, tagged with the
        // viewport's scan id when there is one. The order that follows is fixed: rebuild, mark
        // dirty, then notify.
        this.vertexTable.setVertex(ndx, inputToModel, pointHit, false, scanId);
        rebuildGeometry();
        markDirty();
        fireChange(ChangeType.VERTEX_INSERTED, false);

        return true;
    }


    @Override
    public void rebuildGeometry()
    {

        // The base polygon state is rebuilt first. A height of zero or less is then replaced by
        // its magnitude, but never less than TOLERANCE divided by the scale, so the prism keeps
        // some thickness.
        super.rebuildBase(false);
        if (this.height <= 0) {
            this.height = (float)Math.max(Math.abs(this.height), Constants.TOLERANCE / getScale());
        }

        this.bottomVertices = this.vertexTable.getVertices(strings[63], null);
        // Fewer than three base vertices leaves the derived lists from the previous rebuild in
        // place and fires no geometry change.
        if (this.bottomVertices == null || this.bottomVertices.size() < 3) {
            return;
        }

        Transform3 transform = getModelTransform();
        this.topVertices = new ArrayList();
        Measurement p = new Measurement();
        // Both model and world bounds are grown by every base and top vertex. The single scratch
        // Measurement is reused for the world-space copy, so the lists themselves stay in model
        // space.
        for (Measurement pb : this.bottomVertices) {
            this.modelBounds.extend(pb);
            p.set(pb);
            if (transform != null) {
                transform.transform(p);
            }

            this.worldBounds.extend(p);

            // the top vertex is the bottom vertex moved along the plane normal by the height
            Measurement top = this.plane != null ?
                VectorMath.offset(pb, this.plane.getNormal(), this.height) :
                new Measurement(pb);

            this.topVertices.add(top);
            this.modelBounds.extend(top);
            p.set(top);
            if (transform != null) {
                transform.transform(p);
            }

            this.worldBounds.extend(p);
        }

        // Placement is computed only after the bounds include both caps. computePlacement may
        // return null, in which case the three placement fields keep their previous values.
        Transform3[] xformSet = computePlacement(transform, this.modelBounds);
        if (xformSet != null) {
            this.basePlacement = xformSet[0];
            this.placement = xformSet[1];
            this.inversePlacement = xformSet[2];
        }

        Matrix4 world = getWorldMatrix();
        this.bottomPoints = toWorld(this.bottomVertices, world);
        this.topPoints = toWorld(this.topVertices, world);

        // The side loop relies on topVertices being complete, because getSideQuad reads both caps.
        int sideCount = this.bottomVertices.size();
        this.sideQuads = new ArrayList(sideCount);
        this.sideQuadPoints = new ArrayList(sideCount);
        this.sideNormals = new ArrayList(sideCount);
        for (int i = 0; i < sideCount; i++) {
            List<Measurement> quad = getSideQuad(i, true);
            this.sideQuads.add(quad);
            List<Point32> quadPoints = new ArrayList();
            for (Measurement pt : quad) {
                Point32 pt1 = new Point32(pt);
                if (world != null) {
                    world.transform(pt1);
                }

                quadPoints.add(pt1);
            }
            this.sideQuadPoints.add(quadPoints);

            // The frame's first axis runs between the quad's two bottom corners and its second is
            // the plane normal. Its origin is the midpoint of the quad's diagonal, quad entries 0
            // and 2.
            Vector3 up = VectorMath.direction(quad.get(2), quad.get(1));
            if (up == null) {
                this.sideNormals.add(null);
            } else {
                Vector3 vUp = this.plane.getNormal();
                Frame2 frame = new Frame2();
                frame.setOrigin((Tuple3f)
                VectorMath.midpoint(quad.get(0), quad.get(2)));
                frame.setAxes(up, vUp, false, false);
                this.sideNormals.add(frame);
            }
        }

        // Listeners are notified only after every derived list has been replaced.
        fireGeometryChanged();
    }


    @Override
    public BranchGroup buildBranchGroup(Viewport vi)
    {
        if (vi == null) {
            return null;
        }

        // Builds the scene branch: three edge lines per vertex, one or two face shapes, and an
        // overlay. Edge and face pick highlights apply only under alternate colouring, and only
        // while the view state is idle or in the default mode.
        resetBranch(false);
        ViewState s = ViewState.getInstance();
        Mode mode = s.mode;
        boolean alternateColoring = useAlternateColoring();
        boolean useColormap = useColormap();
        boolean shaded = alternateColoring ? isShaded() : false;

        Selection kx = (alternateColoring) && (s == null || s.isIdle() || mode == Mode.DEFAULT) ? getPick() : null;


        BranchGroup bg = new BranchGroup();
        ExtrudedPolygon pd = this;
        List<Measurement> verticesBase = this.bottomVertices;
        List<Measurement> verticesTop = this.topVertices;
        int vertexCount = verticesBase.size();

        String cmName = getColorMapName(vi.getId());

        for (int index = 0; index < vertexCount; index++) {
            Measurement pb = verticesBase.get(index);
            Measurement pt = verticesTop.get(index);
            // Edge pick indices follow getEdgeVertices: vertical edge i, bottom edge i + n, top
            // edge i + 2n. With n = 4, pick index 6 tags the bottom edge from vertex 2 to vertex
            // 3.
            String pickTag = (kx != null) && kx.kind == SelectionKind.EDGE && kx
                .index != -1 && index == kx.index ? strings[21] : "";
            Shape3D lineT = SceneUtils.createEdge(pb, pt, getColor(), pickTag, isPickable(), 0, true, vi, alternateColoring, useColormap, shaded, cmName);

            if (lineT != null) {
                bg.addChild(lineT);
            }

            pb = verticesBase.get(index);
            Measurement pbNext = verticesBase.get((index + 1) % vertexCount);
            pickTag = (kx != null) && kx.kind == SelectionKind.EDGE && kx
                .index != -1 && (index + vertexCount) == kx.index ? strings[102] : "";


            Shape3D lineB = SceneUtils.createEdge(pb, pbNext, getColor(), pickTag, isPickable(), 0, true, vi, alternateColoring, useColormap, shaded, cmName);

            if (lineB != null) {
                bg.addChild(lineB);
            }

            pt = verticesTop.get(index);
            Measurement ptNext = verticesTop.get((index + 1) % vertexCount);
            pickTag = (kx != null) && kx.kind == SelectionKind.EDGE && kx
                .index != -1 && (index + (2 * vertexCount)) == kx.index ? strings[102] : "";


            Shape3D lineN = SceneUtils.createEdge(pt, ptNext, getColor(), pickTag, isPickable(), 0, true, vi, alternateColoring, useColormap, shaded, cmName);

            if (lineN != null) {
                bg.addChild(lineN);
            }
        }

        String cmFaceName = strings[142];
        List<Integer> closedPath = new ArrayList();
        List<Integer> openPath = new ArrayList();
        int nTopLimit = bottomVertices.size();
        // Face pick indices follow getSideVertices: 0 is the bottom, 1 to n the sides, n + 1 the
        // top.
        int pickedFaceNdx = (kx != null) && kx.kind == SelectionKind.FACE ? kx.index : -1;
        // a picked bottom or top face is drawn separately from the other faces
        boolean capFacePicked = (pickedFaceNdx != -1) && (pickedFaceNdx == 0 || pickedFaceNdx == nTopLimit + 1);
        if (capFacePicked) {
            // With a picked cap, every other face index goes to the first shape and only the
            // picked cap to the second. For n = 4 with the top picked, the lists are [0, 1, 2, 3,
            // 4] and [5].
            for (int i = 0; i < 2 + nTopLimit; i++) {
                if (i != pickedFaceNdx) {
                    closedPath.add(i);

                    continue;
                }

                openPath.add(i);
            }
        } else {
            // Without a picked cap both lists are null, and buildGeometries passes null on as the
            // face filter.
            openPath = null;
            closedPath = null;
        }

        Appearance appFaces = new RenderItem(cmFaceName, true, vi)
            .alternateColoring(alternateColoring)
            .colormap(useColormap)
            .shaded(shaded)
            .colorMapName(cmName)
            .opacity(getOpacity())
            .color(getColor())
            .build();


        Shape3D shapeFL = new Shape3D();
        GeometryFactory.setGeometries(shapeFL, buildGeometries(closedPath));
        shapeFL.setCapability(12);
        shapeFL.setCapability(15);
        shapeFL.setUserData(pd);
        shapeFL.setPickable(isPickable());
        shapeFL.setAppearance(appFaces);
        bg.addChild(shapeFL);


        // The second shape is only built when a cap was picked, and it gets its own appearance.
        if (!CollectionUtils.isEmpty(openPath)) {
            Appearance appHole = new RenderItem(strings[149], true, vi)
                .alternateColoring(alternateColoring)
                .colormap(useColormap)
                .shaded(shaded)
                .colorMapName(getColorMapName((vi != null) ? vi.getId() : null))
                .opacity(getOpacity())
                .color(getColor())
                .build();


            Shape3D shapeFO = new Shape3D();
            GeometryFactory.setGeometries(shapeFO, buildGeometries(openPath));
            shapeFO.setCapability(12);
            shapeFO.setCapability(15);
            shapeFO.setUserData(pd);
            shapeFO.setPickable(isPickable());
            shapeFO.setAppearance(appHole);
            bg.addChild(shapeFO);
        }

        // The overlay is attached with the inverse of the placement transform.
        Transform3 pt = getPlacementTransform();
        Transform3 invert = new Transform3(pt);
        invert.invert();
        ViewState.attachOverlay(bg, vi, alternateColoring, useColormap, cmName, getColor(), invert, getProject());

        return bg;
    }


    /**
     * Builds the prism with a null face filter, the same argument buildBranchGroup uses when no
     * cap is picked.
     */
    @Override
    public Object createGeometries()
    {
        return buildGeometries(null);
    }

    /**
     * Builds the prism from the untransformed base face, the convex segments and the normalized
     * height, which GeometryFactory extrudes.
     */
    private List<Geometry> buildGeometries(List<Integer> includedFaces)
    {
        return GeometryFactory.buildPrism(getSideVertices(0, true),
            getConvexSegments(true), getHeight(true), includedFaces);
    }


    @Override
    public List<String> getInfoLines()
    {
        List<String> data = super.getInfoLines();

        float height = this.height;
        // Reports the stored, unscaled height.
        data.add(strings[26] + height);

        return data;
    }


    @Override
    public void loadProperties(List<String> propertyData, Bundle bundle)
    {
        super.loadProperties(propertyData, bundle);

        for (String pair : propertyData) {
            // Each line is split on the table's separator and the part after it becomes the value.
            // A line without exactly two parts gets an empty value, which Float.parseFloat rejects
            // with an exception if the key matches.
            String[] parts = pair.split(strings[12]);
            String key = parts[0];
            String value = "";
            if (parts.length == 2) {
                value = parts[1];
            }

            if (key.equals(strings[122])) {
                this.height = Float.parseFloat(value.trim());
            }
        }

        // Caches are reset before the rebuild, so the derived lists are recomputed with the loaded
        // height.
        resetCaches();
        rebuildGeometry();
    }


    @Override
    public String getTypeName()
    {
        // The type name comes from the string table, and getDisplayName returns the same text.
        return strings[39];
    }


    @Override
    public String getDisplayName()
    {
        return getTypeName();
    }


    @Override
    @LocalizedAnnotation
    public String getLocalizedName()
    {
        // Localized name looked up by the numeric type code rather than by the type name.
        return getLocalizedTypeName(getTypeId());
    }


    @Override
    public double distanceTo(double rx, double ry, double rz)
    {
        // A flat shape uses the inherited distance. Without a plane or footprint the point is
        // treated as infinitely far.
        if (this.height == 0) {
            return super.distanceTo(rx, ry, rz);
        }

        if (this.plane == null) {
            return Double.POSITIVE_INFINITY;
        }

        if (this.footprint == null) {
            return Double.POSITIVE_INFINITY;
        }

        // The query point is taken into model space as a position (w = 1), so translation applies.
        Transform3 m2m = getInverseModelTransform();
        double x = Transforms.transformX(rx, ry, rz, 1, m2m);
        double y = Transforms.transformY(rx, ry, rz, 1, m2m);
        double z = Transforms.transformZ(rx, ry, rz, 1, m2m);
        double otherDistance = 0;

        double heightAbs = Math.abs(this.height);

        double alongNormal = this.plane.heightOf(x, y, z);
        double inPlaneDistance = this.footprint.distanceInPlane(x, y, z);

        // Outside the slab between the caps, the distance to the nearer cap's plane is added at
        // right angles to the in-plane distance. The top cap is used above the slab and the bottom
        // cap below it.
        if (alongNormal < 0 || alongNormal > heightAbs) {
            Measurement refPoint = (alongNormal > heightAbs) ?
                this.topVertices.get(0) :
                this.bottomVertices.get(0);

            Vector3 vUp = this.plane.getNormal();
            otherDistance = VectorMath.distanceToPlane(x, y, z,
                refPoint.x, refPoint.y, refPoint.z,
                vUp.x, vUp.y, vUp.z);
        }

        // The result is scaled to world units. An in-plane distance of 3 with 4 above the top
        // gives 5 times the scale.
        return Math.sqrt((inPlaneDistance * inPlaneDistance) + (otherDistance * otherDistance)) * getScale();
    }


    @Override
    public PickResult pickAt(Point32 p0, Vec3 v0)
    {
        // Takes the hit nearest to the ray origin over all faces and stamps it with the shape's
        // colour, or 0 when the shape has no colour.
        List<Pair<Integer, PickResult>> hits = collectHits(p0, v0, true);
        if (CollectionUtils.isEmpty(hits)) {
            return null;
        }

        PickResult pick = null;
        double minDistance = Double.POSITIVE_INFINITY;
        for (Pair<Integer, PickResult> data : hits) {
            PickResult other = data.getValue();
            if (other == null) {
                continue;
            }

            double distance = VectorMath.distance((Point2) other.getPoint(), (Point2) p0);
            if (distance < minDistance) {
                minDistance = distance;
                pick = other;
            }
        }

        if (pick == null) {
            return null;
        }

        pick.setColor((getColor() != null) ? getColor().getRGB() : 0);
        return pick;
    }


    /**
     * Collects hits keyed by face index: 0 for the bottom, i + 1 for side i, and n + 1 for the
     * top. The keys match getSideVertices and buildBranchGroup. It returns null while picking is
     * disabled, the shape is not planar, or the derived lists are missing.
     */
    private List<Pair<Integer, PickResult>> collectHits(Point32 p0, Vec3 v0, boolean includeUntransformed)
    {
        if (!isPickingEnabled()) {
            return null;
        }

        if (!this.planar || this.bottomVertices == null || this.topVertices == null) {
            return null;
        }

        int bvCount = this.bottomVertices.size();

        Transform3 m2m = getInverseModelTransform();
        double x = Transforms.transformX(p0.x, p0.y, p0.z, 1, m2m);
        double y = Transforms.transformY(p0.x, p0.y, p0.z, 1, m2m);
        double z = Transforms.transformZ(p0.x, p0.y, p0.z, 1, m2m);
        // The direction is transformed with w = 0, so translation is ignored and only rotation and
        // scale apply.
        double dx = Transforms.transformX(v0.x, v0.y, v0.z, 0, m2m);
        double dy = Transforms.transformY(v0.x, v0.y, v0.z, 0, m2m);
        double dz = Transforms.transformZ(v0.x, v0.y, v0.z, 0, m2m);

        Point32 np0 = new Point32(x, y, z);
        Vec3 v1 = new Vec3(dx, dy, dz);

        List<Pair<Integer, PickResult>> result = new ArrayList();

        // bottom face, only when hit from outside
        PickResult hb = this.footprint.pick(np0, v1, false, Double.POSITIVE_INFINITY);
        if (hb != null) {
            Vector3 t = hb.getNormal();
            // A bottom hit is kept only when the ray runs along the face normal. The normal is
            // then flipped to face the ray and quantized before the hit is stored.
            if (t != null && VectorMath.dot(v0, t) > 0) {
                t.negate();
                hb.setNormal(Normals.quantize(t.x, t.y, t.z, 10));
                hb.setTransform(getModelTransform());
                result.add(new Pair<>(0, hb));
            }
        }


        for (int i = 0; i < bvCount; i++) {
            double weight = getSideWeight(i, true);
            Frame2 frame = getSideNormal(i);
            if (frame == null) {
                continue;
            }

            // Each side frame is picked with that side's footprint weight and the height. Sides
            // without a frame are skipped.
            PickResult h = frame.pick(np0, v1, includeUntransformed, weight, height);
            if (h == null) {
                continue;
            }
            h.setTransform(getModelTransform());
            result.add(new Pair<>(i + 1, h));
        }


        // top face: pick the footprint moved back by the height
        Point32 np1 = VectorMath.offset(np0, this.plane.getNormal(), - height);
        PickResult ht = this.footprint.pick(np1, v1, includeUntransformed, Double.POSITIVE_INFINITY);
        if (ht != null) {
            ht.setPoint(VectorMath.offset(ht.getPoint(), this.plane.getNormal(), this.height));
            ht.setTransform(getModelTransform());
            result.add(new Pair<>(1 + bvCount, ht));
        }
        return result;
    }


    @Override
    public boolean containsPick(Bounds2 rect)
    {
        // With nonzero height, only the world bounds box is tested against the rectangle. If the
        // bounds are missing or invalid the test answers false.
        if (this.height == 0) {
            return super.containsPick(rect);
        }

        if (this.plane == null) {
            return false;
        }

        if (this.footprint == null) {
            return false;
        }

        if (this.worldBounds != null && this.worldBounds.isValid())
            return this.worldBounds.intersects(rect);
        return false;
    }


    @Override
    public boolean containsPoint(double rx, double ry, double rz)
    {
        if (this.height == 0) {
            return super.containsPoint(rx, ry, rz);
        }

        if (this.plane == null) {
            return false;
        }

        if (this.footprint == null) {
            return false;
        }
        boolean result;
        // The point counts as inside when its height above the plane lies in [0, |height|] and the
        // footprint contains it.
        double heightAbs = Math.abs(this.height);

        Transform3 m2m = getInverseModelTransform();
        double x = Transforms.transformX(rx, ry, rz, 1, m2m);
        double y = Transforms.transformY(rx, ry, rz, 1, m2m);
        double z = Transforms.transformZ(rx, ry, rz, 1, m2m);

        double alongNormal = this.plane.heightOf(x, y, z);

        if (alongNormal < 0 || alongNormal > heightAbs) {
            result = false;
        } else {
            result = this.footprint.contains(x, y, z);
        }

        return result;
    }


    public void setHeight(double v, boolean refresh)
    {
        // Below three points the height stays unchanged and no events fire.
        if (getPointCount() < 3) {
            return;
        }

        // Area, base area and volume are captured before the height changes, so each notification
        // carries the previous value.
        Measure m0 = new Measure<>(Unit.METRE, this.height);
        Measure m1 = new Measure<>(Unit.METRE, getTotalArea());
        Measure m2 = new Measure<>(Unit.METRE, getBaseArea());
        Measure m3 = new Measure<>(Unit.METRE, getVolume());


        // The new height is stored as magnitude, at least TOLERANCE, divided by the scale.
        this.height = (float)Math.max(Math.abs(v), Constants.TOLERANCE) / getScale();
        notifyAttribute(Attribute.AREA, m1);
        notifyAttribute(Attribute.AREAUV, m2);
        notifyAttribute(Attribute.VOLUME, m3);

        // The height change is fired last, with the old height and the refresh flag for both
        // refresh arguments.
        fireAttributeChanged(Attribute.HEIGHT, m0, true, refresh, refresh);
    }


    public double getVolume()
    {
        return computeVolume();
    }


    @Override
    public double computeVolume()
    {
        // Volume is scale × |height| × base area. A base area of 10, stored height 0.5 and scale 2
        // give 10.
        return getScale() * Math.abs(this.height) * getBaseArea();
    }


    @Override
    public double getTotalArea()
    {
        // Total area is the full prism surface from getArea, not the base area.
        return getArea();
    }


    @Override
    public double getArea()
    {
        // Flat shapes or shapes without vertices fall back to the inherited area.
        if (this.height == 0 || this.bottomVertices == null) {
            return super.getArea();
        }

        // both caps plus one rectangle per edge
        double area = 2 * getBaseArea();
        // Each edge adds a rectangle of scaled edge length times scaled height. A unit square at
        // scale 1 with height 2 gives 2 × 1 + 4 × 2 = 10.
        double hNormal = getScale() * Math.abs(this.height);


        int pointCount = this.bottomVertices.size();
        for (int i = 0; i < pointCount; i++) {
            area += hNormal * (getScale() *
                VectorMath.distance((Point2) this.bottomVertices.get(i), (Point2) this.bottomVertices.get((i + 1) % pointCount)));
        }


        return area;
    }


    public double getBaseArea()
    {
        // Area of the base polygon alone, taken from the superclass.
        return super.getArea();
    }


    @Override
    public boolean intersectsBox(SelectionBox box)
    {
        // A box hits the prism if it meets the bottom polygon, the top polygon or any vertical
        // edge, all tested with the cached world points.
        if (this.height == 0) {
            return super.intersectsBox(box);
        }

        if (box.intersects(this.bottomPoints, true)) {
            return true;
        }

        if (box.intersects(this.topPoints, true)) {
            return true;
        }

        for (int i = 0; i < this.bottomPoints.size(); i++) {
            if (box.intersects(this.bottomPoints.get(i), this.topPoints.get(i))) {
                return true;
            }
        }

        return false;
    }


    @Override
    public Map<Action2, String> getAttributeDescriptions()
    {
        Map<Action2, String> map = super.getAttributeDescriptions();

        // Adds descriptions for point count, height, base area and volume on top of the inherited
        // ones.
        map.put(ShapeAttribute.NUM_POINTS, Messages.get(strings[127]));
        map.put(Attribute.HEIGHT, Messages.get(strings[74]));
        map.put(Attribute.AREAUV, Messages.get(strings[128]));
        map.put(Attribute.VOLUME, Messages.get(strings[97]));

        return map;
    }


    @Override
    public Map<Action2, String> getAttributeValues()
    {
        Map<Action2, String> map = super.getAttributeValues();

        // Height is reported scaled with getHeight(false), and volume through getVolume.
        ReportFormat.put(ShapeAttribute.NUM_POINTS, Integer.valueOf(getPointCount()), map);
        ReportFormat.put(Attribute.HEIGHT, Float.valueOf(getHeight(false)), map);
        ReportFormat.put(Attribute.AREAUV, Double.valueOf(getTotalArea()), map);
        ReportFormat.put(Attribute.VOLUME, Double.valueOf(getVolume()), map);

        return map;
    }


    @Override
    public int getTopEdgeCount()
    {
        // Twice the point count, e.g. 8 for four points.
        return 2 * getPointCount();
    }


    @Override
    public int getSideEdgeCount()
    {
        // For four points this gives 2 × 2 + 8 = 12.
        return 2 * (getPointCount() - 2) +
            2 * getPointCount();
    }


    @Override
    public int getTopLineCount()
    {
        return 2 * getPointCount();
    }


    @Override
    public int getSideLineCount()
    {
        return 2 * (getPointCount() - 2) +
            2 * getPointCount();
    }


    @Override
    public int getTypeId()
    {
        return TYPE_ID;
    }


    /**
     * Indices pass through unchanged in both directions, so table rows and shape vertex indices
     * coincide.
     */
    @Override
    public int mapIndex(int index)
    {
        return index;
    }


    @Override
    public int mapReverseIndex(int index)
    {
        return index;
    }


    @Override
    public int getSelectedIndex()
    {
        return getActiveIndex();
    }

    /**
     * Index within the top cap of the active vertex: −1 while a base vertex, or none, is active,
     * otherwise the active index minus n. With n = 4, active index 6 gives 2.
     */
    public int getSideIndex()
    {
        int n = this.bottomVertices.size();
        int ndx = getActiveIndex();
        if (ndx < n) {
            return -1;
        }

        return ndx - n;
    }


    @Override
    public int pickVertex(int screenX, int screenY, Viewport vi, Point32 p0, double distance)
    {
        // Vertices are mapped to world points and tested on screen within the given distance. Base
        // hits give 0 to n − 1, and a top hit replaces a base hit only when it is strictly closer,
        // returning n plus its index.
        Matrix4 pt = getWorldMatrix();
        List<Point32> bottom = toWorld(this.bottomVertices, pt);
        List<Point32> top = toWorld(this.topVertices, pt);
        if (bottom == null || top == null) {
            return -1;
        }

        int pointCount = bottom.size();
        if (pointCount == 0) {
            return -1;
        }

        double minD = Double.POSITIVE_INFINITY;
        int minNdx = -1;

        Pair<Integer, Double> closeData = HitTester.nearestPoint(screenX, screenY, bottom, null, vi, distance);
        if (closeData != null) {
            if (closeData.getValue() < minD) {
                minD = closeData.getValue();
                minNdx = closeData.getKey();
            }
        }

        Pair<Integer, Double> farData = HitTester.nearestPoint(screenX, screenY, top, null, vi, distance);
        if (farData != null) {
            if (farData.getValue() < minD) {
                minD = farData.getValue();
                minNdx = pointCount + farData.getKey();
            }
        }

        return minNdx;
    }


    @Override
    public Measurement getVertex(int index, boolean model)
    {
        if (this.bottomVertices == null || this.topVertices == null) {
            return null;
        }

        int pointCount = this.bottomVertices.size();
        if (pointCount == 0) {
            return null;
        }

        Measurement result = new Measurement();
        // Indices below n read the base and the rest read the top. With n = 4, index 5 is top
        // vertex 1.
        if (index < pointCount) {
            result.set(this.bottomVertices.get(index));
        } else {
            result.set(this.topVertices.get(index - pointCount));
        }

        // Non-model output goes through the view transform, applied to a copy.
        if (!model) {
            Transform3 m2v = getViewTransform();
            m2v.transform(result);
        }

        return result;
    }

    @Override
    public int pickEdgeStub(int screenX, int screenY, Viewport vi, Point32 p0, double distance)
    {
        // Edge stubs are never offered for this shape.
        return -1;
    }


    @Override
    public int findNearestPoint(int screenX, int screenY, Viewport vi, Point32 refWorld, double distance)
    {
        // Casts a ray from the screen point and keeps only cap hits. It returns the face index of
        // the cap hit nearest the ray origin, 0 or n + 1, or −1 when neither cap is hit.
        Point2d screenPoint = new Point2d(screenX, screenY);
        Project model = getProject();
        Ray ray = new Ray(vi, null, screenPoint, model);
        Point32 rpVw = ray.origin;
        List<Pair<Integer, PickResult>> hits = collectHits(rpVw, ray.direction, true);
        if (CollectionUtils.isEmpty(hits)) {
            return -1;
        }

        int pickNdx = -1;
        double minDistance = Double.POSITIVE_INFINITY;
        for (Pair<Integer, PickResult> data : hits) {
            int faceNdx = data.getKey();
            if (faceNdx != 0 && faceNdx != getPointCount() + 1) {
                continue;
            }

            PickResult other = data.getValue();
            if (other == null) {
                continue;
            }

            double distanceW = VectorMath.distance((Position2) rpVw, (Position2) other.getWorldPoint());
            if (distanceW < minDistance) {
                minDistance = distanceW;
                pickNdx = faceNdx;
            }
        }

        if (pickNdx == -1) {
            return -1;
        }

        return pickNdx;
    }


    @Override
    public boolean handleVertexClick(ViewState s, Viewport vi, PointerEvent trigger, int screenX, int screenY, Point32 rpVw, boolean beforeEdit, BaseScan removedScan)
    {
        // The vertex snapshot is taken before anything moves, so onPointsChanged can report the
        // previous state.
        IndexedList<Measurement> m4oldStates = snapshotVertices(false);
        Selection kx = getPick();

        // Only a vertex pick in scene scope with a real index starts a drag.
        if (kx == null || kx.kind != SelectionKind.VERTEX || kx
            .scope != SelectionScope.SCENE) {
            return false;
        }

        int vertexNdx = kx.index;
        if (vertexNdx == -1) {
            return false;
        }

        Mode mode = s.mode;
        EditSession ds = EditSession.getInstance();
        // An edit session is opened for this shape before its state store is read, and the drag
        // reads its base, up vector and transforms from that store.
        ds.begin(mode, null, this, s
            .getContext());
        StateStore states = ds.getStateStore();

        Point2d p = new Point2d(screenX, screenY);
        Point2d rpSc = new Point2d(trigger.x, trigger.y);
        Project model = getProject();
        // The ray is built from the current screen point and the pointer event's point.
        Ray ray = new Ray(vi, p, rpSc, model);

        boolean result = dragFace(vertexNdx, states, ray.origin, ray.direction, ray.startDirection);

        if (result) {
            onPointsChanged(m4oldStates);
        }

        return result;
    }


    @Override
    protected void onPointsChanged(IndexedList<Measurement> m4oldStates)
    {
        // After the inherited update, the area, base area and volume attributes are announced with
        // no old value.
        super.onPointsChanged(m4oldStates);
        notifyAttribute(Attribute.AREA, null);
        notifyAttribute(Attribute.AREAUV, null);
        notifyAttribute(Attribute.VOLUME, null);
    }


    @Override
    public boolean handleFaceClick(ViewState s, Viewport vi, PointerEvent trigger, int screenX, int screenY, Point32 rpVw, boolean beforeEdit, BaseScan removedScan)
    {
        // The snapshot is taken before the move, as in handleVertexClick.
        IndexedList<Measurement> m4oldStates = snapshotVertices(false);
        Selection kx = getPick();

        if (kx == null || kx.kind != SelectionKind.FACE || kx
            .scope != SelectionScope.SCENE) {
            return false;
        }

        int faceNdx = kx.index;
        if (faceNdx == -1) {
            return false;
        }
        // Only the two caps can be dragged from here. Side faces are rejected.
        if (faceNdx != 0 && faceNdx != getPointCount() + 1) {
            return false;
        }
        Mode mode = s.mode;
        EditSession ds = EditSession.getInstance();
        ds.begin(mode, null, this, s
            .getContext());
        // moveFaceEdge reads the base copies and up vector from the session properties, under the
        // same keys that getEditProperties writes.
        PropertyMap sourceProps = ds.getProperties();

        Point2d p = new Point2d(screenX, screenY);
        Point2d rpSc = new Point2d(trigger.x, trigger.y);
        Project model = getProject();
        Ray ray = new Ray(vi, p, rpSc, model);

        boolean result = moveFaceEdge(faceNdx, sourceProps, ray.origin, ray.direction, ray.startDirection);

        if (result) {
            onPointsChanged(m4oldStates);
        }

        return result;
    }


    private boolean dragFace(int faceNdx, StateStore states, Point32 blockCenter, Vec3 pp1, Vec3 pp2)
    {
        if (faceNdx == -1 || states == null) {
            return false;
        }

        if (this.bottomVertices == null) {
            return false;
        }

        // Top vertex indices fold onto their base vertex. With n = 4, vertex 6 drags base vertex
        // 2.
        return insertFaceVertex(faceNdx % this.bottomVertices.size(), states,
            blockCenter, pp1, pp2);
    }


    @Override
    public void removeVertex(ViewState s, int index, boolean model)
    {
        // Rectangular or locked shapes keep their vertices, and a base of three or fewer vertices
        // is never reduced.
        if (this.rectangular || this.locked) {
            return;
        }

        if (this.bottomVertices == null) {
            return;
        }

        int pointCount = this.bottomVertices.size();
        if (pointCount <= 3) {
            return;
        }

        IndexedList<Measurement> m4oldBases = snapshotVertices(false);
        // The index is folded modulo the base count, so a top index removes its base vertex: with
        // five vertices, index 7 removes vertex 2.
        index = index % pointCount;

        List<Measurement> obStates = new ArrayList();
        obStates.addAll(this.bottomVertices);
        obStates.remove(index);

        // The base is rebuilt through createSide with the current height. The change event carries
        // the snapshot taken before removal and asks for no refresh.
        createSide(obStates, getConvexSegments(true), null, this.height, true);

        fireAttributeChanged(ShapeAttribute.VERTEX_TABLE, m4oldBases, true, false, false);
    }


    @Override
    public void removeVertexIfAllowed(ViewState s, int index, boolean model)
    {
        if (this.rectangular || this.locked) {
            return;
        }

        if (this.bottomVertices == null) {
            return;
        }

        int pointCount = this.bottomVertices.size();
        if (pointCount <= 3) {
            return;
        }

        // Unlike removeVertex, top-cap indices are refused here instead of being folded onto the
        // base.
        if (index >= pointCount) {
            return;
        }

        removeVertex(s, index, model);
    }


    private boolean insertFaceVertex(int faceNdx, StateStore states, Point32 blockCenter, Vec3 planePoint, Vec3 planeNormal)
    {
        if (faceNdx == -1 || states == null) {
            return false;
        }

        if (planeNormal == null || planePoint == null ||
            blockCenter == null) {
            return false;
        }

        // Base vertices, up vector and both transforms come from the edit session's state store.
        // Any missing entry aborts the drag.
        List<Measurement> pb = (List<Measurement>)states.get(strings[71]);
        if (pb == null) {
            return false;
        }
        int pointCount = pb.size();
        if (!this.planar || pb.size() < 3) {
            return false;
        }

        Vec3 v = (Vec3)states.get(strings[107]);
        if (v == null) {
            return false;
        }
        Vector3 vUp = new Vector3(v);
        Transform3 m2m = (Transform3)states.get(strings[98]);
        if (m2m == null) {
            return false;
        }

        Transform3 m2w = (Transform3)states.get(strings[57]);
        if (m2w == null) {
            return false;
        }

        // The ray origin and both ray vectors are taken into the store's coordinate space by the
        // same transform.
        Measurement np0 = new Measurement(blockCenter);
        m2w.transform(np0);

        Vector3 np1 = new Vector3(planePoint);
        m2w.transform(np1);

        Vector3 np2 = new Vector3(planeNormal);
        m2w.transform(np2);

        if (faceNdx < pointCount) {
            Measurement pc = pb.get(faceNdx);
            Point32 pSplit = null;

            Vector3 axis = new Vector3(vUp);
            Vector3 vDepth = np2;
            // When the ray is within about 8 degrees of the vertex's vertical axis (|cos| above
            // 0.99), the closest-point search is poorly conditioned. The ray is intersected with a
            // plane through the vertex instead.
            double dot = Math.abs(VectorMath.dot((Direction)vDepth, (Direction)axis));
            // a ray almost parallel to the axis is intersected with the plane instead
            if (dot > 0.99D) {
                pSplit = VectorMath.intersectPlane(pc, axis, np0, vDepth);
            } else {
                pSplit = VectorMath.closestPoint(np0, vDepth, pc, axis, false);
            }
            // The target is where the line from the ray origin along planePoint crosses the plane
            // through that point, normal to the axis.
            Point32 p = VectorMath.intersectPlane(pSplit, axis, np0, np1);
            if (pSplit == null || p == null) {
                return false;
            }

            // VertexTable.split returns replacement points keyed by vertex index. Entries with a
            // null point or index −1 are ignored when building the trial polygon.
            PropertyMap split = VertexTable.split(pb, faceNdx, new Point32(p), this.rectangular,
                this.planar, axis, null);
            if (split != null) {
                List<Measurement> pn0 = new ArrayList();
                pn0.addAll(pb);

                for (Object entry : split.entrySet()) {
                    Map.Entry pointData = (Map.Entry) entry;
                    int ndx = (Integer) pointData.getKey();
                    Measurement pi = (Measurement) pointData.getValue();
                    if (pi == null || ndx == -1) {
                        continue;
                    }

                    pn0.set(ndx, pi);
                }


                // reject edits that flip the polygon's orientation
                Vec3 vn0 = ArrayCombiner.normalOf(pb);
                Vec3 vn1 = ArrayCombiner.normalOf(pn0);
                if (vn0 != null && vn1 != null && VectorMath.dot((Direction)vn0, (Direction)vn1) > 0.0D) {
                    Measurement pmax = new Measurement(p);
                    // The target goes through the store's second transform before the vertex table
                    // moves the vertex, passing the lock, rectangle and plane constraints.
                    m2m.transform(pmax);
                    this.vertexTable.moveVertex(faceNdx, new Point32(pmax), getViewTransform(), getInverseViewTransform(), this.locked, this.rectangular,
                        this.planar, this.plane);

                    return true;
                }
                return false;
            }
            return false;
        }

        int vndxOpposing = faceNdx % pointCount;
        int vndxStanding = (vndxOpposing + 1) % pointCount;
        Measurement opposingPoint = pb.get(vndxOpposing);
        Measurement standingPoint = pb.get(vndxStanding);

        Vector3 vSplit = VectorMath.cross(vUp, VectorMath.direction(opposingPoint, standingPoint));
        Point32 pSplit = VectorMath.intersectPlane(opposingPoint, vSplit, np0, np2);
        Point32 pRailing = VectorMath.closestPoint(np0, np1, pSplit, vSplit, false);
        double distance = VectorMath.dot(VectorMath.subtract((Point2)pSplit, (Point2)pRailing), vSplit);


        this.vertexTable.setValue(vndxOpposing, strings[76], null, null, null);
        Measurement op = VectorMath.offset(opposingPoint, vSplit, distance);
        this.vertexTable.setValue(vndxOpposing, strings[114], op, null, null);


        this.vertexTable.setValue(vndxStanding, strings[93], null, null, null);
        Measurement sp = VectorMath.offset(standingPoint, vSplit, distance);
        this.vertexTable.setValue(vndxStanding, strings[63], sp, null, null);

        markDirty();
        return true;
    }


    private boolean moveFaceEdge(int faceNdx, PropertyMap sourceProps, Point32 blockCenter, Vec3 planePoint, Vec3 planeNormal)
    {
        if (faceNdx == -1 || sourceProps == null) {
            return false;
        }

        List<Measurement> pb = (List<Measurement>)sourceProps.get(strings[113]);
        if (pb == null) {
            return false;
        }

        if (!this.planar || pb.size() < 3) {
            return false;
        }

        Vec3 v = (Vec3)sourceProps.get(strings[139]);
        if (v == null) {
            return false;
        }
        Vector3 vUp = new Vector3(v);
        // The height defaults to 0 when the session properties lack it.
        double height = sourceProps.getDouble(strings[89], 0.0D);
        Transform3 value = (Transform3)sourceProps.get(strings[82]);
        if (value == null) {
            return false;
        }

        Transform3 m2w = (Transform3)sourceProps.get(strings[30]);
        if (m2w == null) {
            return false;
        }

        Measurement np0 = new Measurement(blockCenter);
        m2w.transform(np0);


        Vector3 np1 = new Vector3(planePoint);
        m2w.transform(np1);

        Vector3 np2 = new Vector3(planeNormal);
        m2w.transform(np2);

        int pointCount = pb.size();

        Vector3 vDepth = null;
        Measurement pStart = null;
        // Both caps move along the up vector. The bottom starts at base vertex 0, and the top at
        // that vertex raised by the height.
        if (faceNdx == 0) {
            vDepth = vUp;
            pStart = pb.get(0);
        } else if (faceNdx == pointCount + 1) {
            vDepth = vUp;
            pStart = VectorMath.offset(pb.get(0), vUp, height);
        } else {

            List<Measurement> sideVertices = getSideVertices(faceNdx, true);
            Vec3 vDepth0 = ArrayCombiner.normalOf(sideVertices);
            if (vDepth0 == null) {
                return false;
            }
            vDepth = new Vector3(vDepth0);
            vDepth.normalize();
            pStart = sideVertices.get(0);
        }


        // The drag distance is the signed length along the face normal between the ray's hit on
        // the face plane and the closest point on the second ray.
        Point32 pSplit = VectorMath.intersectPlane(pStart, vDepth, np0, np2);
        Point32 p = VectorMath.closestPoint(np0, np1, pSplit, vDepth, false);
        if (pSplit == null || p == null) {
            return false;
        }

        double distance = VectorMath.dot(VectorMath.subtract((Point2)pSplit, (Point2)p), vDepth);

        // Dragging the bottom moves the base by the drag distance and shortens the height by the
        // same amount, so the top stays put. With height 2 and distance 0.5, the base moves 0.5 up
        // and the height becomes 1.5.
        if (faceNdx == 0) {
            double heightMax = height - distance;
            // A drag past the top clamps the height to TOLERANCE and shortens the move to match.
            // With height 2 and distance 2.5, the base moves 2 − TOLERANCE.
            if (heightMax < Constants.TOLERANCE) {
                heightMax = Constants.TOLERANCE;
                distance = height - heightMax;
            }
            List<Measurement> pTopNew = new ArrayList();
            for (int i = 0; i < pointCount; i++) {
                pTopNew.add(VectorMath.offset(pb.get(i), vUp, distance));
            }

            createSide(pTopNew, getConvexSegments(true), null, heightMax, true);
            return true;
        }

        // Dragging the top keeps the base and adds the distance to the height, never going below
        // TOLERANCE.
        if (faceNdx == pointCount + 1) {
            double heightMax = height + distance;
            if (heightMax < Constants.TOLERANCE) {
                heightMax = Constants.TOLERANCE;
            }

            createSide(pb, getConvexSegments(true), null, heightMax, true);
            return true;
        }

        int vndxOpposing = faceNdx - 1;
        int vndxStanding = (vndxOpposing + 1) % pointCount;


        // side quads run over the vertices in reverse order
        List<Integer> rNdx = reverseIndices(pointCount);

        int vndx0 = rNdx.get(vndxOpposing);
        int vndx1 = rNdx.get(vndxStanding);
        Measurement py0 = pb.get(vndx0);
        Measurement py1 = pb.get(vndx1);
        Measurement py0New = VectorMath.offset(py0, vDepth, distance);
        Measurement py1New = VectorMath.offset(py1, vDepth, distance);


        List<Measurement> nbStates = new ArrayList();
        nbStates.addAll(pb);
        nbStates.set(vndx0, py0New);
        nbStates.set(vndx1, py1New);

        Vec3 vn0 = ArrayCombiner.normalOf(pb);
        Vec3 vn1 = ArrayCombiner.normalOf(nbStates);
        if (vn0 != null && vn1 != null && VectorMath.dot((Direction)vn0, (Direction)vn1) > 0.0D) {

            this.vertexTable.setValue(vndx0, strings[93], null, null, null);
            this.vertexTable.setValue(vndx0, strings[63], py0New, null, null);

            this.vertexTable.setValue(vndx1, strings[93], null, null, null);
            this.vertexTable.setValue(vndx1, strings[63], py1New, null, null);
            markDirty();
            return true;
        }

        return false;
    }


    @Override
    public PropertyMap getEditProperties()
    {
        // Adds deep copies of both vertex lists, the plane normal and the absolute stored height
        // to the inherited edit state. With either list empty, only the inherited state is
        // returned.
        PropertyMap state = super.getEditProperties();
        List<Measurement> pb = this.bottomVertices;
        List<Measurement> pt = this.topVertices;

        if (CollectionUtils.isEmpty(pb) || CollectionUtils.isEmpty(pt)) {
            return state;
        }

        Vec3 vUp = new Vec3(this.plane.getNormal());
        int bvCount = pb.size();
        List<Measurement> bvClone = new ArrayList();
        List<Measurement> tvClone = new ArrayList();

        for (int i = 0; i < bvCount; i++) {
            // Each vertex is copied, so later rebuilds do not change the snapshot the drag reads.
            bvClone.add(new Measurement((Tuple3f)pb.get(i)));
            tvClone.add(new Measurement((Tuple3f)pt.get(i)));
        }


        state.put(strings[113], bvClone);
        state.put(strings[15], tvClone);
        state.put(strings[139], vUp);
        state.put(strings[38], Float.valueOf(Math.abs(this.height)));
        return completeEditState(state);
    }


    @Override
    public Measurement[] getEdgeVertices(int index, boolean model)
    {
        if (index == -1) {
            return null;
        }

        if (this.bottomVertices == null || this.topVertices == null) {
            return null;
        }

        int pointCount = this.bottomVertices.size();
        if (pointCount == 0) {
            return null;
        }

        // indices: vertical edges, then bottom edges, then top edges
        Measurement[] result = { new Measurement(), new Measurement() };
        // Index i below n is the vertical edge at vertex i, n to 2n − 1 are bottom edges, and 2n
        // up are top edges, wrapping at the last vertex. With n = 4, index 11 joins top vertex 3
        // to top vertex 0.
        if (index < pointCount) {
            result[0].set(this.bottomVertices.get(index));
            result[1].set(this.topVertices.get(index));
        } else if (index < 2 * pointCount) {
            result[0].set(this.bottomVertices.get(index - pointCount));
            result[1].set(this.bottomVertices.get((index - pointCount + 1) % pointCount));
        } else {
            result[0].set(this.topVertices.get(index - 2 * pointCount));
            result[1].set(this.topVertices.get((index - 2 * pointCount + 1) % pointCount));
        }

        // Non-model output maps both ends through the view transform. The result always holds
        // fresh copies.
        if (!model) {
            Transform3 m2v = getViewTransform();
            m2v.transform(result[0]);
            m2v.transform(result[1]);
        }

        return result;
    }


    @Override
    public List<Measurement> getSideVertices(int index, boolean model)
    {
        // Needs a planar shape with at least three vertices in each cap, and an index from 0 to n
        // + 1. Otherwise it returns null.
        if (!this.planar) {
            return null;
        }

        if (this.bottomVertices == null || this.bottomVertices.size() < 3) {
            return null;
        }

        if (this.topVertices == null || this.topVertices.size() < 3) {
            return null;
        }

        int sideCount = this.bottomVertices.size();
        if (index < 0 || index > sideCount + 1) {
            return null;
        }

        Transform3 transform = getModelTransform();

        // face 0 is the bottom, face sideCount + 1 the top, the others are side quads
        if (index == 0 || index == sideCount + 1) {
            // Cap faces return copies of the cap's vertices, moved through the model transform
            // unless model is true.
            List<Measurement> points = (index == 0) ? this.bottomVertices : this.topVertices;
            List<Measurement> copy = new ArrayList();
            for (Measurement pt : points) {
                Measurement pt1 = new Measurement(pt);
                if (!model) {
                    transform.transform(pt1);
                }

                copy.add(pt1);
            }

            return copy;
        }

        // Face i is side quad i − 1, so face 1 is side 0.
        return getSideQuad(index - 1, model);
    }


    @Override
    public void paintHandles(Viewport vi, Graphics2D g)
    {
        // Without derived lists the inherited handles are painted instead.
        if (CollectionUtils.isEmpty(this.bottomVertices) ||
            CollectionUtils.isEmpty(this.topVertices)) {
            super.paintHandles(vi, g);
            return;
        }

        AppContext2 vs = AppContext2.getInstance();
        boolean override = isHighlighted(vi.getId(), false, true);
        Color handleColor = Viewport.resolveColor(ColorRole.SELECTED_VERTEX, "", getColor(), null, vi);
        Color weightColor = Color.DARK_GRAY;
        Color pointColor = Color.WHITE;
        // A highlighted shape uses its own colour for the points and the selected-vertex colour
        // for the outline.
        if (override) {
            pointColor = getColor();
            weightColor = handleColor;
        }

        int selectedNdx = getActiveIndex();

        int bvCount = this.bottomVertices.size();

        Point32 p0 = new Point32();
        Point32 p1 = new Point32();

        ViewState vstate = ViewState.getInstance();
        if (isSelected() && getPointCount() > 1) {

            // Base handles come first, then top handles numbered from n. The active vertex is
            // drawn at size 12 with the large shape and the others at size 6.
            if (!vstate.hideHandles) {
                for (int i = 0; i < bvCount; i++) {
                    Point32 pointBv = this.bottomPoints.get(i);
                    if (i != selectedNdx) {
                        Painter.drawHandle(pointBv, 6, vi, g, pointColor, weightColor, true, true, HandleShape.SMALL);

                        continue;
                    }
                    Painter.drawHandle(pointBv, 12, vi, g, pointColor, weightColor, true, true, HandleShape.LARGE);
                }

                for (int i = 0; i < bvCount; i++) {
                    Point32 pointTv = this.topPoints.get(i);
                    int pointNdx = i + bvCount;
                    if (pointNdx != selectedNdx) {
                        Painter.drawHandle(pointTv, 6, vi, g, pointColor, weightColor, true, true, HandleShape.SMALL);

                        continue;
                    }
                    Painter.drawHandle(pointTv, 12, vi, g, pointColor, weightColor, true, true, HandleShape.LARGE);
                }
            }

            if (this.rectangular) {
                // For a four-corner rectangle, the base corner nearest the cursor is outlined with
                // its two base edges. (i + 3) % 4 is the previous corner, so corner 0 pairs with
                // corners 1 and 3.
                if (bvCount == 4) {
                    // outline the corner nearest to the cursor and its vertical edge
                    Point32 pWindow = vi.getCursorPoint(null);
                    int nearestNdx = -1;
                    double minDist = Double.POSITIVE_INFINITY;
                    for (int i = 0; i < bvCount; i++) {
                        double distance = VectorMath.distance(pWindow, (Position2) this.bottomPoints.get(i));
                        if (distance < minDist) {
                            minDist = distance;
                            nearestNdx = i;
                        }
                    }
                    Point32 pinA = this.bottomPoints.get(nearestNdx);
                    Point32 pinB = this.bottomPoints.get((nearestNdx + 1) % bvCount);
                    Point32 pinC = this.bottomPoints.get((nearestNdx + 3) % bvCount);


                    Painter.drawLine(pinA, pinB, 0.01D, Color.white, vi, g);
                    Painter.drawLine(pinA, pinC, 0.01D, Color.white, vi, g);

                    // The top corner nearest the cursor is found separately, and the vertical edge
                    // at that corner is drawn in cyan.
                    nearestNdx = -1;
                    minDist = Double.POSITIVE_INFINITY;
                    for (int i = 0; i < bvCount; i++) {
                        double distance = VectorMath.distance(pWindow, (Position2) this.topPoints.get(i));
                        if (distance < minDist) {
                            minDist = distance;
                            nearestNdx = i;
                        }
                    }
                    if (nearestNdx != -1) {
                        Painter.drawLine(this.bottomPoints.get(nearestNdx), this.topPoints
                            .get(nearestNdx), 0.01D, Color.cyan, vi, g);
                    }
                }
            } else {
                for (int i = 0; i < bvCount - 1; i++) {
                    Point32 bvBegin = this.bottomPoints.get(i);

                    Painter.drawLine(bvBegin, this.topPoints.get((i + 1) % bvCount), 0.01D, Color.white, vi, g);
                }


                // For a closed outline the last base vertex is joined back to the first.
                if (this.closedOutline) {
                    Point32 segBegin = this.bottomPoints.get(bvCount - 1);

                    Painter.drawLine(segBegin, this.bottomPoints.get(0), 0.01D, Color.white, vi, g);
                }

            }
            // A marker is drawn at the active handle when there is one.
            if (getActiveIndex() != -1) {
                Painter.drawMarker(getHandlePoint(getActiveIndex()), null,
                    vs.getMarkerStyle(), getRoleColor(ColorRole.SELECTED), vi, g);
            }
        }


        // The overlay is painted whether or not the shape is selected.
        super.paintOverlay(vi, g);
    }


    @Override
    public int getSnapMode()
    {
        // Non-planar shapes report −1, and rectangular and other planar shapes report two
        // different snap codes.
        if (!this.planar) {
            return -1;
        }

        if (!this.rectangular) {
            return 11;
        }

        return 2;
    }


    @Override
    public Transform3 getPlaneTransform()
    {
        if (!this.planar) {
            return null;
        }

        // Non-rectangular planar shapes use the view transform. Rectangular ones get a frame taken
        // from the plane and centred on the bounds centre, or null if the bounds have no centre.
        if (!this.rectangular) {
            return getViewTransform();
        }

        Frame2 f2 = new Frame2();

        Point32 center = getBounds().getCenter();
        if (center == null) {
            return null;
        }

        f2.set(this.plane);
        f2.setOrigin((Tuple3d) center);
        return f2.toTransform();
    }


    @Override
    public List<String> getInfoText()
    {
        if (!this.planar) {
            return null;
        }

        List<String> result = new ArrayList();
        // Rectangular shapes report width, depth and height, each times 1000 and formatted with
        // Locale.US, so the decimal separator does not depend on the default locale.
        if (this.rectangular) {
            double footprintArea = getWidth(false) * 1000.0F;
            double baseArea = getDepth(false) * 1000.0F;
            double volume = getHeight(false) * 1000.0F;

            String footPart = String.format(Locale.US, strings[145], Double.valueOf(footprintArea));
            String basePart = String.format(Locale.US, strings[115], Double.valueOf(baseArea));
            String heightPart = String.format(Locale.US, strings[115], Double.valueOf(volume));

            result.add(strings[129] + footPart + strings[78] + basePart + strings[96] + heightPart);
            return result;
        }


        // Other planar shapes use the parent shape's text, or an empty list when there is no
        // parent.
        BaseShape parent = getParentShape(false);
        if (parent != null)
            result = parent.getInfoText();
        return result;
    }


    @Override
    public void writeTo(@NotNull Callback2 writer)
    {
        // After the inherited fields come a true flag and the stored height. A write error is
        // logged and not passed on.
        super.writeTo(writer);
        try {
            writer.getOutput().writeBoolean(true);
            writer.getOutput().writeFloat(this.height);
        } catch (Exception e) {
            Log.LOGGER.error(Log.format(e));
        }
    }


    @Override
    public boolean readFrom(DataInputStream input, String scanOid, String projectOid)
    {
        super.readFrom(input, scanOid, projectOid);
        try {
            // The height is reset before reading, so a false flag leaves it at 0, which
            // rebuildGeometry then raises to its minimum.
            this.height = 0.0F;
            boolean status = input.readBoolean();
            if (status) {
                this.height = input.readFloat();
            }

            // Caches are reset and the geometry rebuilt with the read height. Any exception is
            // logged and reported as false.
            resetCaches();
            rebuildGeometry();
        } catch (Exception e) {
            Log.LOGGER.debug(Log.format(e));
            return false;
        }
        return true;
    }


    @Override
    public MeshData buildMesh(boolean constant3D, boolean includeAttributes, double fillPercent, int maxRadius, double edgeThreshold, boolean labelInclude, boolean removeBanding)
    {
        List<Measurement> pb = this.bottomVertices;
        List<Measurement> pt = this.topVertices;
        // Needs three or more vertices in each cap and a plane.
        if (pb == null || pb.size() < 3) {
            return null;
        }

        if (pt == null || pt.size() < 3) {
            return null;
        }
        if (this.plane == null) {
            return null;
        }

        String cmName = (getColorMapping() != null) ? getColorMapping().getName() : "";
        List colormap = Palette.getColormap();

        int pointCount = pb.size();
        MeshData mesh = new MeshData(null);
        mesh.vertices = new Point32[2 * pointCount];
        int offset = 0;
        if (constant3D) {
            mesh.texCoords = new TexCoord2f[2 * pointCount + 4 * pointCount];
        }

        // Vertices stay in model space, and the model transform travels with the mesh.
        Transform3 model = getModelTransform();
        mesh.setTransform(new Matrix4(model));

        // bottom vertices first, then the top vertices
        for (int i = 0; i < pointCount; i++) {
            mesh.vertices[i] = new Point32((Tuple3f) pb.get(i));
            mesh.vertices[pointCount + i] = new Point32((Tuple3f) pt.get(i));
        }


        for (int i = 0; i < pointCount; i++) {
            List<Measurement> quad = new ArrayList();
            quad.add(pb.get(i));
            quad.add(pb.get((i + 1) % pointCount));
            quad.add(pt.get((i + 1) % pointCount));
            quad.add(pt.get(i));
        }

        mesh.parts = new ArrayList();
        MeshPart part0 = new MeshPart("");
        mesh.parts.add(part0);
        // Sides are added from the last one down, each as base i, base i + 1, top i + 1, top i.
        // With n = 3, side 2 is 2, 0, 3, 5.
        for (int i = pointCount - 1; i >= 0; i--) {
            Strip strip = new Strip();
            part0.add(strip);
            strip.add(i);
            strip.add((i + 1) % pointCount);
            strip.add(pointCount + (i + 1) % pointCount);
            strip.add(pointCount + i);
        }


        // The top strip runs forwards and the bottom strip backwards, so the two caps wind in
        // opposite directions.
        Strip strip0 = new Strip();
        part0.add(strip0);
        for (int i = 0; i < pointCount; i++) {
            strip0.add(pointCount + i);
        }


        Strip strip1 = new Strip();
        part0.add(strip1);
        for (int i = pointCount - 1; i >= 0; i--) {
            strip1.add(i);
        }

        // With attributes, each strip is added under a fresh id. The offset returned by one call
        // is passed to the next, so strips are laid out one after another.
        if (includeAttributes) {
            for (Object item : part0.strips) {
                Strip strip = (Strip) item;
                String id = strings[51] + String.valueOf(Log.nextId());
                offset = mesh.addStrip(strip, getProject(), cmName, id, offset, colormap, includeAttributes, fillPercent, edgeThreshold, maxRadius, false, null);
            }
        }


        mesh.finish();
        return mesh;
    }


    @Override
    public boolean isEditable()
    {
        return true;
    }


    @Override
    public boolean supportsBounds()
    {
        return true;
    }


    @Override
    public boolean supportsSelection()
    {
        return true;
    }


    @Override
    public int getSerializedSize()
    {
        List<Measurement> pb = this.bottomVertices;
        if (CollectionUtils.isEmpty(pb)) {
            return 0;
        }

        // Size estimate from the base count: with 4 vertices, 1 + 2 × (17 + 28) + 180 = 271.
        int bvCount = pb.size();
        return 1 + 2 * (17 + 7 * bvCount) + bvCount * 45;
    }


    @Override
    public boolean writeBinary(ByteBuffer buffer)
    {
        List<Measurement> pb = this.bottomVertices;
        int pointCount = pb.size();

        // Nothing is written unless the base forms a valid MeshShape.
        MeshShape mo = new MeshShape(pb, false);
        if (!mo.isValid()) {
            return false;
        }


        // Writes the absolute height, the base, the top, then the n side quads in model
        // coordinates, in getSideQuad order.
        buffer.putFloat(Math.abs(this.height));


        MeshShape.write(buffer, pb);
        MeshShape.write(buffer, this.topVertices);


        for (int i = 0; i < pointCount; i++) {
            List<Measurement> sideQuad = getSideQuad(i, true);
            MeshShape.write(buffer, sideQuad);
        }


        return true;
    }


    /**
     * The header lines are followed by this type's own lines and joined with newlines. The empty
     * entries become blank lines, and the three at the end leave the text ending in three
     * newlines.
     */
    public static String buildTemplate()
    {
        List<String> words = new ArrayList();
        words.addAll(templateHeaderLines());

        words.add(strings[87]);
        words.add("");
        words.add(strings[28]);
        words.add(strings[133]);
        words.add(strings[22]);
        words.add(strings[47]);
        words.add(strings[58]);
        words.add(strings[23]);
        words.add(strings[8]);
        words.add(strings[4]);
        words.add("");
        words.add("");
        words.add("");

        return String.join("\n", words);
    }

    /**
     * Header lines for the template, in fixed order, ending with an empty entry.
     */
    public static List<String> templateHeaderLines()
    {
        List<String> words = new ArrayList();

        words.add(strings[56]);
        words.add("");
        words.add(strings[81]);
        words.add(strings[49]);
        words.add(strings[16]);
        words.add(strings[70]);
        words.add(strings[137]);
        words.add(strings[79]);
        words.add(strings[110]);
        words.add(strings[2]);
        words.add(strings[104]);
        words.add(strings[67]);
        words.add(strings[134]);
        words.add(strings[75]);
        words.add(strings[59]);
        words.add(strings[85]);
        words.add(strings[55]);
        words.add(strings[7]);
        words.add(strings[136]);
        words.add(strings[138]);
        words.add(strings[65]);
        words.add(strings[118]);
        words.add(strings[54]);
        words.add(strings[35]);
        words.add(strings[121]);
        words.add(strings[125]);
        words.add(strings[32]);
        words.add(strings[20]);
        words.add(strings[22]);
        words.add(strings[60]);
        words.add(strings[62]);
        words.add(strings[101]);
        words.add(strings[105]);
        words.add(strings[25]);
        words.add(strings[124]);
        words.add(strings[43]);
        words.add(strings[77]);
        words.add(strings[106]);
        words.add(strings[131]);
        words.add(strings[3]);
        words.add(strings[44]);
        words.add(strings[108]);
        words.add(strings[27]);
        words.add(strings[100]);
        words.add(strings[6]);
        words.add(strings[132]);
        words.add(strings[116]);
        words.add(strings[91]);
        words.add(strings[18]);
        words.add(strings[141]);
        words.add(strings[99]);
        words.add(strings[92]);
        words.add(strings[9]);
        words.add(strings[143]);
        words.add(strings[34]);
        words.add(strings[111]);
        words.add(strings[80]);
        words.add(strings[146]);
        words.add(strings[123]);
        words.add(strings[40]);
        words.add(strings[53]);
        words.add(strings[45]);
        words.add(strings[148]);
        words.add(strings[119]);
        words.add(strings[5]);
        words.add(strings[41]);
        words.add(strings[46]);
        words.add(strings[130]);
        words.add(strings[5]);

        words.add(strings[88]);
        words.add("");

        return words;
    }

    /**
     * A second fixed list of template lines from the same table, also ending with an empty entry.
     */
    public static List<String> alternateTemplateLines()
    {
        List<String> words = new ArrayList();

        words.add(strings[13]);
        words.add("");
        words.add(strings[36]);
        words.add(strings[117]);
        words.add(strings[126]);
        words.add(strings[17]);
        words.add(strings[33]);
        words.add(strings[14]);
        words.add(strings[140]);
        words.add(strings[86]);
        words.add(strings[50]);
        words.add(strings[83]);
        words.add(strings[144]);
        words.add(strings[0]);
        words.add(strings[147]);
        words.add(strings[48]);
        words.add(strings[42]);
        words.add(strings[68]);
        words.add(strings[94]);
        words.add(strings[46]);
        words.add(strings[84]);
        words.add(strings[10]);
        words.add(strings[135]);
        words.add(strings[119]);
        words.add(strings[5]);
        words.add(strings[90]);
        words.add(strings[29]);
        words.add(strings[52]);
        words.add(strings[46]);
        words.add(strings[31]);
        words.add(strings[112]);
        words.add(strings[10]);
        words.add(strings[64]);
        words.add(strings[11]);
        words.add(strings[19]);
        words.add(strings[72]);
        words.add(strings[119]);
        words.add(strings[66]);
        words.add(strings[1]);
        words.add(strings[5]);
        words.add(strings[37]);
        words.add("");

        return words;
    }


    @Override
    public Transform3 getPlacement()
    {
        return this.placement;
    }


    @Override
    public void setTransform(Transform3 t)
    {
        // The inverse is recomputed from the new placement before use. The transform applied is
        // placement times base placement.
        this.placement.set(t);
        this.inversePlacement.set(this.placement);
        this.inversePlacement.invert();

        Transform3 at = new Transform3(this.placement);
        at.mul(this.basePlacement);
        applyTransform(at);
    }


    @Override
    public boolean isScalable()
    {
        // Not scalable: the scale reported by getScale only converts stored values, as in
        // getHeight and getArea.
        return false;
    }
}
