/*
 * Models a planar face shape of two kinds, chosen by the outline-type property strings[51]: a
 * rectangle backed by a box surface, or a circle backed by a curved surface along the depth axis.
 * setup builds the 3D faceObject and a base outline from width, height and depth. rebuildGeometry
 * then derives the outline frame, extents and hull from the control points once the outline is
 * closed; readFrom and onNamesChanged run these two in that order. resetToTriangle seeds control
 * points and refineOutline fits them to a contour traced in the texture image, while pointer drags
 * and restoreState move them and then rebuild. A partner shape from ParameterLoader.findPartner
 * supplies offsets, heights, joined texts and lofted outlines, and isReversed decides which side
 * comes first.
 */
package unnamed;

import geometry.Matrix4;
import geometry.Measurement;
import geometry.Point2;
import geometry.Point2d2;
import geometry.Point32;
import geometry.Vec3;
import geometry.Vector3;

import annotations.Stable;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class FaceShape extends AbstractShape {

    /**
     * getTypeCode returns this same value as a literal, so the two must be kept equal.
     */
    public static final int TYPE_CODE = 3504;

    /**
     * rebuildGeometry multiplies the larger extent by this to get markerSize; for example, extents
     * of 2.0 and 1.0 give 0.15 * 2.0 = 0.3.
     */
    private static final float HEIGHT_RATIO = 0.15f;
    /**
     * Segment count passed to CircleUtil.circlePoints, both for the circular base outline in setup
     * and for the circular hull in rebuildGeometry.
     */
    public static final int SEGMENTS = 32;


    /**
     * setup builds this base outline from the nominal size in frame, as a width-by-height
     * rectangle or a circle of radius width/2. It is drawn as a polyline and is used by getOutline
     * when hullPoints is null.
     */
    private List<Measurement> outlinePoints = new ArrayList<>();
    /**
     * rebuildGeometry first sets this to null and fills it only for a closed outline with enough
     * points. It then holds the control points themselves for the rectangle, or a circle around
     * outlineFrame, so readers must check for null.
     */
    private List<Measurement> hullPoints = new ArrayList<>();
    /**
     * Rebuilt with outlinePoints in setup; distanceTo consults it only for the rectangle, and only
     * when altSurface does not take precedence.
     */
    private ShapeMesh surface;  // used for distance queries on the square outline
    /**
     * Both extents are recomputed from control points in rebuildGeometry, and the circle sets them
     * equal to its diameter. They are not reset on an early return, and getEffectiveWidth and
     * getEffectiveHeight read them only while closed.
     */
    private double widthExtent;   // outline length along U
    private double heightExtent;  // outline length along V

    /**
     * Replaced on every setup that finds attributes and stays null until then. Picking, bounds,
     * surface rendering and distanceTo all go through it.
     */
    private GroupItem2 faceObject = null;
    /**
     * getLabel falls back to this when names is empty.
     */
    private String cachedLabel = null;  // label read during setup

    @Override
    public List<Measurement> getOutlinePoints() {
        // Returns the live list rather than a copy; for the circle it comes from Arrays.asList, so
        // adding or removing elements throws.
        return outlinePoints;
    }

    @Override
    public List<Measurement> getHullPoints() {
        return hullPoints;
    }

    public FaceShape() {
    }

    public FaceShape(Application app, Project project) {
        super(app, project);
    }

    @Override
    public void init(Application owner, Project gallery) {
        super.init(owner, gallery);
    }

    @Override
    public void setup(DataSource context) {
        super.setup(context);
        // Without attributes nothing is rebuilt, and the previous faceObject and outline stay in
        // place.
        if (attributes == null) return;

        faceObject = null;

        // pos1 and pos2 span the depth along the frame's local z, from -depth to 0, and become the
        // axis of the circular surface.
        Point32 pos1 = frame.point(0, 0, -depth);
        Point32 pos2 = frame.point(0, 0, 0);

        // Rectangle: the box runs from (-width/2, -height/2, -depth) to (width/2, height/2, 0) in
        // frame, so it is centred on the frame origin in x and y.
        if (getStringProperty(strings[51]).equals(strings[117])) {
            faceObject = new BoxSurface(this, null, getTransform(), this);
            ((BoxSurfaceElement) faceObject).setBox(frame, -width / 2, -height / 2, -depth, width / 2, height / 2, 0);
            ((BoxSurfaceElement) faceObject).setFaceFlags(new boolean[]{false, false, true, true, true, true});
            faceObject.markDirty(true);

            // The base outline is placed at local z 0, the same level as the box's far end at 0.
            outlinePoints = frame.rectangle(0, 0, 0, width, height);
            surface = new MeshShape(outlinePoints, false);
        } else {
            // Circle: a curved surface of radius width/2 along pos1 to pos2. Both cap flags are
            // false because a new boolean[2] starts with false values.
            faceObject = new CurveSurface(this, null, getTransform(), this);
            ((CurveElement) faceObject).setAxis(pos1, pos2, 0.5 * width);
            ((CurveElement) faceObject).setCapFlags(new boolean[2]);
            faceObject.rebuildGeometry();
            faceObject.markDirty(true);

            // Radius is half the width, so for example a width of 4 gives a ring of radius 2 in
            // frame.
            outlinePoints = Arrays.asList(CircleUtil.circlePoints(frame, 0.5 * width, SEGMENTS));
            surface = new MeshShape(outlinePoints, false);
        }

        if (faceObject != null) {
            faceObject.setCategory(strings[62], false);
            faceObject.setColor(Color.YELLOW, false, false);
            faceObject.setKind(strings[110]);
        }

        // The attribute fills the label only when none is set yet, but it is cached either way so
        // getLabel can fall back to it.
        String label = (String) attributes.get(strings[69]);
        if (getLabel() == null || getLabel().isEmpty()) {
            setLabel(label, false);
        }

        cachedLabel = label;
    }

    @Override
    public PropertyMap createProperties() {
        PropertyMap record = new PropertyMap();
        fillProperties(record, -1, getTypeName(),
                frame, width, height, outlineFrame, getTransform());

        // Without a partner, or without its frame 1 or this outline frame, only the base
        // properties from fillProperties are returned.
        AbstractShape upstream = ParameterLoader.findPartner(this);
        Frame2 ref2d = upstream != null ? upstream.getFrame(1) : null;
        if (ref2d != null && outlineFrame != null) {
            // The vector always joins the two outline origins. isReversed swaps its direction and
            // also chooses whose frame expresses it, either this frame or the partner's.
            Point32 pA2D = isReversed() ? outlineFrame.origin() : ref2d.origin();
            Point32 pB2D = isReversed() ? ref2d.origin() : outlineFrame.origin();
            Frame2 localFrame = isReversed() ? frame : upstream.frame;
            Vec3 world = VectorMath.difference((Point2) pA2D, (Point2) pB2D);
            Vec3 local = localFrame.toLocal(world.x, world.y, world.z);
            // Only in-plane offsets are kept, as magnitudes; a local vector of (3, -4, z) gives dx
            // 3 and dy 4.
            double dx = Math.abs(local.x);
            double dy = Math.abs(local.y);
            record.putLabeled(MapLabel.create(strings[44], -1, -1, false, false, false, false, false), Double.valueOf(dx));
            record.putLabeled(MapLabel.create(strings[121], -1, -1, false, false, false, false, false), Double.valueOf(dy));
        }
        return record;
    }

    @Override
    public double getHeightAboveBase() {
        // Returns 0 whenever either frame, the partner, or the partner's frame 1 is missing.
        if (outlineFrame == null || frame == null) {
            return 0;
        }
        AbstractShape parent = ParameterLoader.findPartner(this);
        if (parent == null) {
            return 0;
        }

        Frame2 ref2d = parent != null ? parent.getFrame(1) : null;
        if (ref2d == null) {
            return 0;
        }

        Point32 pA2D = isReversed() ? outlineFrame.origin() : ref2d.origin();
        Point32 pB2D = isReversed() ? ref2d.origin() : outlineFrame.origin();
        Frame2 localFrame = isReversed() ? frame : parent.frame;
        Vec3 world = VectorMath.difference((Point2) pA2D, (Point2) pB2D);
        Vec3 local = localFrame.toLocal(world.x, world.y, world.z);
        // Only the normal (local z) component counts; it is scaled and then capped. For example,
        // factor 2, dz 3 and maxHeight 5 give min(6, 5) = 5.
        double dz = Math.abs(local.z);
        return Math.min(ParameterLoader.heightFactor * dz, ParameterLoader.maxHeight);
    }

    @Override
    public boolean canSelect(ViewState vs, Viewport viewport) {
        // Anything not degenerate can be selected; the view state and viewport are not consulted.
        return !isDegenerate();
    }

    @Override
    public boolean handlePointer(ViewState vs, Viewport viewport, PointerEvent event, int x, int y,
                                 Point32 p, boolean ctrl, BaseScan scan) {
        SkeletonJoint joint = new SkeletonJoint(viewport);
        int mode = joint.mode;
        boolean changed = false;

        // Drags run in the joint's frame when attached, otherwise in outlineFrame, which is null
        // until rebuildGeometry has produced one.
        Frame2 cf = joint.isAttached() ? joint.frameOf(this) : outlineFrame;
        Ray ray = new Ray(viewport, new Point2d2(x, y), new Point2d2(event.x, event.y), getTransform());
        Point32 origin = ray.getNear();
        Point32 dir = ray.getFar();

        // In mode 2 only the rectangle reacts, with unconstrained point drags. In other modes the
        // rectangle drags points (constrained if the last event was) and the circle moves its
        // whole frame.
        switch (mode) {
            case 2:
                // only the square outline can be dragged in this mode
                if (getStringProperty(strings[51]).equals(strings[117])) {
                    changed = dragPoints(vs, cf, origin, dir, false);
                }
                break;
            default:
                if (getStringProperty(strings[51]).equals(strings[117])) {
                    changed = dragPoints(vs, cf, origin, dir, vs.getLastEvent() != null && vs.getLastEvent().constrained);
                } else {
                    changed = dragFrame(vs, cf, origin, dir);
                }
                break;
        }

        // Invalidates, refreshes bounds and rebuilds geometry only when something actually moved.
        if (changed) {
            invalidate();
            updateBounds();
            rebuildGeometry();
        }

        return changed;
    }

    @Override
    public TransformMode[] getHandles(Viewport viewport) {
        // The circle exposes no transform handles at all; only the rectangle gets the inherited
        // ones.
        if (!getStringProperty(strings[51]).equals(strings[117])) {
            return Handles.EMPTY;
        }
        return super.getHandles(viewport);
    }

    @Override
    public void rebuildGeometry() {
        super.rebuildGeometry();

        // Derive the outline frame from the control points
        outlineFrame = null;
        // Clearing these first means an early return leaves no stale frame or hull behind.
        hullPoints = null;
        // An open outline, or one with no control points, gets no frame and no hull.
        if (controlPoints == null || !closed) return;

        Vec3 normal = NormalEstimator.normalOf(controlPoints);
        Measurement center = null;
        Vec3 dirU = null;
        Vec3 dirV = null;

        if (getStringProperty(strings[51]).equals(strings[117])) {
            // The rectangle needs exactly four ordered points: 0 to 1 gives the U length, 1 to 2
            // gives the V length, and the centre is the midpoint of the 0 to 2 diagonal. For
            // example, (0,0), (4,0), (4,2), (0,2) give 4, 2 and a centre of (2,1).
            if (controlPoints.size() != 4) {
                return;
            }
            widthExtent = VectorMath.distance((Point2) controlPoints.get(0), (Point2) controlPoints.get(1));
            heightExtent = VectorMath.distance((Point2) controlPoints.get(1), (Point2) controlPoints.get(2));
            center = VectorMath.midpoint(controlPoints.get(0), controlPoints.get(2));
            Vector3 edge01 = VectorMath.direction(controlPoints.get(0), controlPoints.get(1));
            Vector3 edge12 = VectorMath.direction(controlPoints.get(1), controlPoints.get(2));
            // Each axis is an edge crossed with the normal, so dirU lies in the plane
            // perpendicular to edge 0 to 1, and dirV lies perpendicular to edge 1 to 2.
            dirU = VectorMath.cross(edge01, normal, false);
            dirU.normalize();
            dirV = VectorMath.cross(edge12, normal, false);
            dirV.normalize();
        } else {
            // The circle needs at least three points. Only the first three fix the circumcentre,
            // and the diameter is twice the distance to point 0; for example, (1,0), (0,1), (-1,0)
            // give centre (0,0) and both extents 2.
            if (controlPoints.size() <= 2) {
                return;
            }
            center = new Measurement(CircleMath.circumcenter(controlPoints.get(0), controlPoints.get(1), controlPoints.get(2)));
            widthExtent = 2 * VectorMath.distance(center, (Point2) controlPoints.get(0));
            heightExtent = widthExtent;
            // Here the axes come from the shape frame's x and y crossed with the normal, not from
            // the points.
            dirU = VectorMath.cross(frame.xAxis(), normal, false);
            dirU.normalize();
            dirV = VectorMath.cross(frame.yAxis(), normal, false);
            dirV.normalize();
        }

        outlineFrame = new Frame2();
        outlineFrame.setOrigin((Tuple3f) center);
        outlineFrame.setAxes(dirU, dirV, false, false);

        if (getStringProperty(strings[51]).equals(strings[117])) {
            // For the square, the hull is the control points themselves
            hullPoints = controlPoints;
        } else {
            // closed is true at this point, so getEffectiveWidth returns widthExtent and the hull
            // radius is half the fitted diameter.
            hullPoints = Arrays.asList(CircleUtil.circlePoints(outlineFrame, getEffectiveWidth() / 2, SEGMENTS));
        }

        // Must follow the extent updates above, because the marker size scales with the larger of
        // the two.
        markerSize = HEIGHT_RATIO * (float) Math.max(widthExtent, heightExtent);
        refreshLayout();
    }

    @Override
    public GroupItem2 getFaceObject() {
        return faceObject;
    }

    @Override
    public void addToScene(BranchGroup root, Viewport viewport, RenderContext rc) {
        int viewMode = getOrientation(true);
        String viewId = describe(viewport.getName());
        SkeletonJoint joint = new SkeletonJoint(viewport);

        boolean mirror = isMirrored();
        boolean void_ = isInverted();

        // When attached to a joint, only the outline helper and decorations are drawn, and the
        // method returns before any surface or polygon.
        if (joint.isAttached()) {
            OutlineUtil.drawOutline(root, getHullPoints(), getOutlinePoints(), frame,
                    viewport, ParameterLoader.showSurfaces, false, false, true, getShowLabels(),
                    "", true, mirror, void_, viewMode, getPositionProperty(), -1);
            addDecorations(root, viewport);
            return;
        }

        // Colour key by orientation: one key for 1, one for 0, and a third for any other value.
        String key = viewMode == 1 ? strings[6]
                : viewMode == 0 ? strings[97]
                : strings[140];
        Color color = AppearanceFactory.toColor(Viewport.colorFor(ColorRole.UNSELECTED, false, key, null, viewport));

        // The surface node, outline polyline and axes are drawn only when surfaces are shown
        // globally and a face object exists.
        if (ParameterLoader.showSurfaces && faceObject != null) {
            RenderNode shape = faceObject.createNode(viewport, this).node;
            if (shape != null) root.addChild(shape);

            ShapeRenderer.drawPolyline(root, getOutlinePoints(), color,
                    strings[98], true, false, 0, false, viewport,
                    mirror, void_, false, viewId);

            // Axis length is 30% of the smaller span; spans of 10 and 4 give 1.2.
            double scale = 0.3 * Math.min(getSpanX(), getSpanY());
            OutlineUtil.drawAxes(root, viewport, frame, scale, 1,
                    strings[90],
                    getPositionProperty(), mirror, void_, viewId);
        }

        // A filled polygon needs a closed outline with at least three hull points. The colour role
        // prefers selected over hovered, and falls back to unselected.
        if (closed && getHullPoints() != null && getHullPoints().size() >= 3) {
            ColorRole role = ColorRole.UNSELECTED;
            if (isSelected()) role = ColorRole.SELECTED;
            else if (isHovered()) role = ColorRole.HOVERED;
            Appearance app = Viewport.appearanceFor(role, key, viewId, false,
                    null, getPositionProperty(), viewport, false);
            AppearanceBuilder.applyColor(app, color);

            Shape3D shape = CircleUtil.createPolygon(getHullPoints(), 0, 0, 0, true, color, 0, app, false);
            if (shape != null) root.addChild(shape);
        }

        addDecorations(root, viewport);
    }

    @Override
    public void paint(Viewport viewport, Graphics2D g) {
        drawBase(viewport, g);

        Color color = Viewport.vertexColor(ColorRole.SELECTED_VERTEX, "", getPositionProperty(), null, viewport);

        List<?> points = getPoints(controlPoints);
        // Vertices are drawn only when there is more than one, and only when attached or selected.
        // The selected index gets size 12 and its own composite, and all others get size 6.
        if (!CollectionUtils.isEmpty(points) && frame != null && getVertexCount() > 1) {
            SkeletonJoint joint = new SkeletonJoint(viewport);
            if (joint.isAttached() || isSelected()) {
                for (int i = 0; i < points.size(); i++) {
                    int ds = (i == getIndexOfSelected()) ? 12 : 6;
                    Composite fc = (i == getIndexOfSelected()) ? AppearanceFactory.SELECTED_VERTEX_COMPOSITE : AppearanceFactory.VERTEX_COMPOSITE;
                    IconLoader2.drawVertex(
                            (Point32) points.get(i), ds, viewport, g, getPositionProperty(), color, true, true, fc, false);
                }
            }
        }

        drawOverlay(viewport, g);
    }

    @Override
    public List<String> getTags() {
        return super.getTags();
    }

    @Override
    public void onNamesChanged(List<String> names, PointFormatter fm) {
        super.onNamesChanged(names, fm);
        // Same order as readFrom: setup rebuilds the face object and base outline before
        // rebuildGeometry derives the frame and hull from them.
        setup((DataSource) null);
        rebuildGeometry();
        notifyChanged();
    }

    @Override
    public int getTypeCode() {
        return 3504;
    }

    @Override
    public double distanceTo(double qx, double qy, double qz) {
        // Circle distances are measured in the outline frame once closed, and in the shape frame
        // otherwise.
        Frame2 cf = closed ? outlineFrame : frame;
        double d = Double.POSITIVE_INFINITY;

        if (getStringProperty(strings[51]).equals(strings[117])) {
            // The rectangle prefers altSurface when closed and present, otherwise the base
            // surface. If the chosen mesh is missing or invalid, the distance stays infinite.
            ShapeMesh active = (closed && altSurface != null) ? altSurface : surface;
            if (active != null && active.isValid()) {
                d = active.distanceTo(qx, qy, qz);
            }
        } else {
            // Circle: the absolute distance from the point's local x and y in cf to a ring of
            // radius effective width / 2 around the origin.
            d = Math.abs(CircleMath.distanceToCircle(cf.localX(qx, qy, qz), cf.localY(qx, qy, qz), 0, 0, getEffectiveWidth() / 2));
        }

        if (faceObject != null) {
            double d2 = faceObject.distanceTo(qx, qy, qz);
            // The face surface wins when its magnitude is smaller, and its signed value is kept; d
            // 3 and d2 -1 return -1.
            if (Math.abs(d2) < Math.abs(d)) d = d2;
        }
        return d;
    }

    @Override
    public Bounds2 getBounds() {
        // Union of the face object's bounds and the hull's bounds; if neither exists the result is
        // an empty Bounds2.
        Bounds2 bb = new Bounds2();
        if (faceObject != null) bb.extend(faceObject.getBounds());
        List<Measurement> hp = getHullPoints();
        if (!CollectionUtils.isEmpty(hp)) {
            bb.extend(BoundsFactory.of(hp));
        }
        return bb;
    }

    @Override
    public List<Point32> snapPoints(Point32 cursor) {
        // Offers no snap points: callers receive null, not an empty list.
        return null;
    }

    @Override
    public String getLabel() {
        // The first name wins; with no names, the label cached by setup is used, or an empty
        // string if setup never saw attributes.
        if (CollectionUtils.isEmpty(names)) {
            return (cachedLabel != null) ? cachedLabel : "";
        }
        return names.get(0);
    }

    @Override
    public int getCountPriority() {
        // Seven labels are checked in a fixed order, and the first count that is not exactly 1 is
        // returned. For example, counts 1 then 0 return 0, and 1 is returned only when every count
        // is 1.
        int n1 = countMatches(MapLabel.of(strings[94]));
        if (n1 != 1) return n1;

        n1 = countMatches(MapLabel.of(strings[86]));
        if (n1 != 1) return n1;

        n1 = countMatches(MapLabel.of(strings[12]));
        if (n1 != 1) return n1;

        n1 = countMatches(MapLabel.of(strings[43]));
        if (n1 != 1) return n1;

        n1 = countMatches(MapLabel.of(strings[83]));
        if (n1 != 1) return n1;

        n1 = countMatches(MapLabel.of(strings[27]));
        if (n1 != 1) return n1;

        n1 = countMatches(MapLabel.of(strings[25]));
        if (n1 != 1) return n1;

        return 1;
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    @Deprecated
    public String getKindName() {
        // A strings[56] property equal to strings[45] (case-insensitive) takes precedence over the
        // outline type. A null or unknown outline type falls through to getTypeName, because
        // equalsIgnoreCase(null) is false.
        String labelValue = getStringProperty(strings[56]);
        if (labelValue != null && strings[45].equalsIgnoreCase(labelValue)) {
            return strings[101];
        }

        String outlineType = getStringProperty(strings[51]);
        if (strings[126].equalsIgnoreCase(outlineType)) {
            return strings[122];
        }
        if (strings[117].equalsIgnoreCase(outlineType)) {
            return strings[117];
        }
        return getTypeName();
    }

    @Override
    public Date getCreationDate() {
        // At most one of the two dates is non-null, and it is the current time: reversed outlines
        // report a creation date, and all others report a modification date.
        return hasOutline() && isReversed() ? new Date() : null;
    }

    @Override
    public Date getModificationDate() {
        return hasOutline() && !isReversed() ? new Date() : null;
    }


    public boolean isReversed() {
        // This suffix test drives ordering and direction in every partner-related method,
        // including offsets, heights, joined names and notes, and label mapping.
        return getIdentifier().endsWith(strings[116]);
    }

    @Override
    protected MapLabel mapLabel(MapLabel src) {
        if (src == null) {
            return null;
        }

        boolean reversed = isReversed();

        // Renamed keys are rewritten by replacing every occurrence of the key inside fullKey, but
        // only for non-reversed shapes; reversed shapes drop them. Passthrough keys are the
        // reverse: kept only when reversed. Any other key passes unchanged.
        String remapped = RENAMED_NAMES.get(src.key);
        if (remapped != null) {
            return reversed ? null : new MapLabel(src.fullKey.replace(src.key, remapped));
        }
        if (PASSTHROUGH_NAMES.containsKey(src.key)) {
            return reversed ? src : null;
        }

        return src;
    }

    @Override
    public String getJoinedName() {
        AbstractShape downstream = ParameterLoader.findPartner(this);
        // Joins this base name and the partner's with strings[8]; joinNames decides which comes
        // first from isReversed.
        return joinNames(
                getBaseName(),
                downstream != null ? downstream.getBaseName() : null,
                isReversed(), strings[8]);
    }

    @Override
    public String getJoinedNotes() {
        boolean reversed = isReversed();
        AbstractShape downstream = ParameterLoader.findPartner(this);
        String de;
        String ds;
        // When reversed, this shape's notes come first and the partner's second; otherwise the
        // partner's come first.
        if (reversed) {
            de = getNotes();
            ds = downstream != null ? downstream.getNotes() : null;
        } else {
            de = downstream != null ? downstream.getNotes() : null;
            ds = getNotes();
        }
        // Both null gives null and both empty gives an empty string. Otherwise only non-blank
        // parts are kept, joined by a newline, so "a" with a blank partner gives just "a".
        if (de == null && ds == null) {
            return null;
        } else if ("".equals(de) && "".equals(ds)) {
            return "";
        }

        String dev = !CollectionUtils.isBlank(de) ? de : "";
        if (!CollectionUtils.isBlank(ds)) {
            if (!CollectionUtils.isBlank(dev)) dev = dev + '\n' + ds;
            else dev = ds;
        }
        return dev;
    }

    @Override
    public String getJoinedDescription() {
        AbstractShape downstream = ParameterLoader.findPartner(this);
        return joinNames(
                getDescription(),
                downstream != null ? downstream.getDescription() : null,
                isReversed(), "");
    }

    /**
     * With swap true name1 leads, otherwise name2 leads. Unlike getJoinedNotes, the separator is
     * always inserted, so joinNames("a", null, false, "-") gives "-a".
     */
    private static String joinNames(String name1, String name2, boolean swap, String separator) {
        String dn = null;
        String ds = null;
        if (swap) {
            dn = name1;
            ds = name2;
        } else {
            dn = name2;
            ds = name1;
        }
        if (dn == null && ds == null) {
            return null;
        } else if ("".equals(dn) && "".equals(ds)) {
            return "";
        }
        if (CollectionUtils.isBlank(dn)) dn = "";
        if (CollectionUtils.isBlank(ds)) ds = "";
        return dn + separator + ds;
    }

    @Override
    public @Stable String getDisplayKind() {
        return strings[65];
    }

    @Override
    public @Stable String getDisplayName() {
        // Maps the kind from getKindName onto a message key, and falls back to strings[138] for
        // any kind not listed.
        String kind = getKindName();
        if (kind.equals(strings[58])) {
            return Messages.format(strings[82], new Object[0]);
        }
        if (kind.equals(strings[122])) {
            return Messages.format(strings[32], new Object[0]);
        }
        if (kind.equals(strings[117])) {
            return Messages.format(strings[30], new Object[0]);
        }
        return Messages.format(strings[138], new Object[0]);
    }

    @Override
    public PropertyMap buildProperties(String contextIri, PropertyMap config) {
        // Without a frame there is no record; the style entry under strings[46] must be present,
        // since it is cast and changed in place.
        if (frame == null) return null;
        PropertyMap record = super.buildProperties(contextIri, config);
        StyleSettings style = (StyleSettings) record.get(strings[46]);

        style.enabled = true;
        // Working and export directories are both the session data directory joined with this
        // shape's id.
        Path parentalData = Paths.get(Session.getInstance().getDataDirectory(), Long.toString(getId()));
        style.workingDirectory = parentalData;
        style.fileType = strings[113];
        style.exportDirectory = parentalData;

        Frame2 mirror = new Frame2(frame);
        // For example, a depth of 10 moves the copied frame's origin to local z -5.
        mirror.moveOrigin((Tuple3d) frame.point(0, 0, -0.5 * depth));  // midway through the depth

        style.setFrame(mirror);
        style.setFrameTransform(mirror, getTransform());

        style.setWidthPixels(ParameterLoader.exportWidth);
        style.setHeightPixels(ParameterLoader.exportHeight);
        style.setQuality(ParameterLoader.exportQuality);
        style.setMargin(ParameterLoader.exportMargin);
        style.showOutline = true;
        // Textures are honoured only for flipped shapes.
        style.textured = isFlipped() ? ParameterLoader.textureEnabled : false;
        style.antialias = ParameterLoader.antialias;
        style.lighting = ParameterLoader.lighting;
        style.shadows = ParameterLoader.shadows;

        style.exportMode = 2;

        return record;
    }

    // Resets the outline to a default rectangle or triangle and fits it to the image.
    @Override
    public boolean resetToTriangle() {
        if (frame == null) return false;

        Frame2 enclosingFrame = getWorkFrame();
        if (enclosingFrame == null) return false;

        // The seed shape here is chosen by strings[26] matching strings[33], not by the
        // outline-type property used elsewhere.
        if (getStringProperty(strings[26]).equals(strings[33])) {
            controlPoints = enclosingFrame.rectangle(0, 0, 0, width, height);
        } else {
            // Otherwise three points at 0, 120 and 240 degrees on a circle of radius width/2;
            // width 2 gives (1,0), (-0.5,0.866) and (-0.5,-0.866).
            double radius = 0.5 * width;
            controlPoints = new ArrayList<>();
            controlPoints.add(new Measurement(enclosingFrame.point(radius * Math.cos(0), radius * Math.sin(0), 0)));
            controlPoints.add(new Measurement(enclosingFrame.point(radius * Math.cos(2 * Math.PI / 3), radius * Math.sin(2 * Math.PI / 3), 0)));
            controlPoints.add(new Measurement(enclosingFrame.point(radius * Math.cos(4 * Math.PI / 3), radius * Math.sin(4 * Math.PI / 3), 0)));
        }

        // closed must be set before rebuildGeometry, which returns early on open outlines, and
        // refineOutline needs the outline frame that this rebuild produces. Rebuilding again keeps
        // the geometry current even when fitting fails and the points stay as seeded.
        closed = true;
        rebuildGeometry();
        refineOutline();
        rebuildGeometry();

        exportWriter = defaultWriter;
        closed = true;
        markDirty(true);

        // Reports success even when refineOutline declined to change the points.
        return true;
    }

    // Fits the outline to the contour found in the texture image.
    @Override
    public boolean refineOutline() {
        // Fitting needs an outline and the frame that rebuildGeometry derives; otherwise nothing
        // changes and false is returned.
        if (!hasOutline()) return false;
        if (outlineFrame == null) return false;

        Size texSize = getSize();
        if (texSize == null) return false;

        Frame2 enclosingFrame = getWorkFrame();

        DataTexture image = texture(0);
        BufferedImage bufImg = image.getImage();
        if (bufImg == null) return false;

        int pixelWidth = bufImg.getWidth();
        // Converts traced pixel positions into texture units, using the image's pixel width.
        double scale = texSize.width / pixelWidth;

        List contour = null;
        if (getStringProperty(strings[51]).equals(strings[117])) {
            // The rectangle search box is the nominal size plus the margin on each side; 10 by 6
            // with a margin of 1 gives 12 by 8.
            Point2d2 bounds = new Point2d2(
                    this.width + 2 * ParameterLoader.contourMargin,
                    this.height + 2 * ParameterLoader.contourMargin);
            contour = ImageSampler.traceRectangle(
                    bufImg, scale, enclosingFrame, ParameterLoader.contourThreshold, null,
                    bounds, null);
        } else {
            // The circle search reaches the nominal radius plus the margin.
            double searchRange = 0.5 * this.width + ParameterLoader.contourMargin;
            contour = ImageSampler.traceCircle(
                    bufImg, scale, enclosingFrame, ParameterLoader.contourThreshold,
                    null, searchRange, 0);
        }

        if (CollectionUtils.isEmpty(contour)) return false;

        RayHit centroid = RayHit.fit(contour, Constants.fitMode, true);
        // The fit must be nearly exact, with an error of at most 1e-5, and must produce a target;
        // otherwise the control points are left as they were.
        if (centroid.error > 0.00001 || centroid.target == null) return false;

        // Points are mapped into a new list that replaces controlPoints only after every point
        // maps, so a failure partway through changes nothing.
        List<Measurement> adjustedPoints = new ArrayList<>();
        for (Measurement orig : controlPoints) {
            Point32 adjusted = VectorMath.mapPoint(
                    centroid.source,
                    centroid.target,
                    orig,
                    centroid.target);
            if (adjusted == null) return false;
            adjustedPoints.add(new Measurement(adjusted));
        }

        controlPoints = adjustedPoints;
        rebuildGeometry();

        exportWriter = defaultWriter;
        closed = true;
        markDirty(true);
        updateBounds();
        return true;
    }

    @Override
    public int hitTest(int width, int height, Viewport viewport, Point32 p, double distance) {
        // The width and height parameters shadow the shape's fields here. With no control points
        // the result is -1.
        if (CollectionUtils.isEmpty(controlPoints)) return -1;
        return HitTester.nearestIndex(width, height, getPoints(controlPoints), null, viewport, distance);
    }

    @Override
    public PropertyMap getExportProperties() {
        PropertyMap record = super.getExportProperties();
        // Each control point goes into a new Measurement in a fresh list. controlPoints must not
        // be null, because its size is read first.
        List<Measurement> outline = new ArrayList<>(controlPoints.size());
        for (Measurement pt : controlPoints) {
            outline.add(new Measurement(pt));
        }
        record.put(strings[109], outline);

        Layer layer = getLayer();
        if (layer != null) {
            // The layer is stored as the index of its key, and only when a layer is set.
            record.put(strings[80], Integer.valueOf(indexOf(layer.getKey())));
        }
        return record;
    }

    @Override
    public void restoreState(StateStore store, Matrix4 m) {
        if (m == null || store == null) return;

        // The matrix is applied to the points saved under strings[61], not to the current ones, so
        // repeating the call with the same matrix gives the same result.
        ArrayList<Measurement> intermediate = (ArrayList<Measurement>) store.get(strings[61]);
        if (intermediate == null) return;

        int index = store.getInt(strings[19], -1);
        PointerEvent event = store.getEvent();
        // With no event, or with an unconstrained event, every point moves; a constrained event
        // with a saved index moves only that vertex.
        boolean allPoints = event == null ? true : !event.constrained;

        if (store.getTarget() == null) return;
        if (updateVertices(intermediate, m, index, -1, allPoints, null, controlPoints)) {
            updateBounds();
            rebuildGeometry();
            invalidate();
        }
    }

    private static boolean updateVertices(List<Measurement> points,
                                          Matrix4 m, int vertexIndex, int edgeIndex,
                                          boolean switchToOutline, VertexSink sink,
                                          List<Measurement> vertices) {
        if (sink == null && vertices == null) return false;

        // Indices: every point when switchToOutline is set or no vertex or edge is given;
        // otherwise the vertex alone; otherwise both endpoints of the edge, wrapping around, so
        // edge 3 of 4 points gives 3 and 0.
        boolean fullRefresh = (vertexIndex != -1 || edgeIndex != -1);
        List<Integer> indices = new ArrayList<>();

        if (switchToOutline || !fullRefresh) {
            for (int i = 0; i < points.size(); i++)
                indices.add(i);
        } else if (vertexIndex != -1) {
            indices.add(vertexIndex);
        } else if (edgeIndex != -1) {
            indices.add(edgeIndex);
            indices.add((edgeIndex + 1) % points.size());
        }

        // Returns false when points is empty, because no index is then collected.
        if (CollectionUtils.isEmpty(indices))
            return false;

        // Each chosen point is transformed by m and written at the same index to the sink and/or
        // vertices, so vertices must be at least as long as points.
        for (int index : indices) {
            Measurement initial = points.get(index);
            Point32 apply = Calculator.apply(initial, m);
            if (sink != null) sink.set(index, apply);
            if (vertices != null) vertices.set(index, new Measurement(apply));
        }

        return true;
    }


    @Override
    public boolean readFrom(DataInputStream in, String initialLabel, String version) {
        try {
            super.readFrom(in, initialLabel, version);
            String label = initialLabel != null ? initialLabel : strings[60];
            label.trim().toLowerCase();
            // Failures while rebuilding are logged at debug level and reported as false; failures
            // in the base read are rethrown as they are.
            try {
                setup((DataSource) null);  // populates faceObject and the base outline
                rebuildGeometry();  // derives the outline frame and hull
                notifyChanged();
                return true;
            } catch (Exception eR) {
                Log.logger.debug(Log.stackTrace(eR));
                return false;
            }
        } catch (Exception eP) {
            // rethrow itself throws the original throwable, so this throw statement only satisfies
            // the compiler.
            throw rethrow(wrap(eP));
        }
    }

    @Override
    public Map<Action2, String> getPropertyKeys() {
        // Adds keys for the centre, the two lengths and the nine axis components;
        // getPropertyValues fills matching entries only when frame 1 exists.
        Map<Action2, String> keys = super.getPropertyKeys();
        keys.put(ParamKind.CENTER_X, strings[123]);
        keys.put(ParamKind.CENTER_Y, strings[134]);
        keys.put(ParamKind.CENTER_Z, strings[3]);
        keys.put(ParamKind.LENGTH_U, strings[136]);
        keys.put(ParamKind.LENGTH_V, strings[1]);
        keys.put(ParamKind.DIR_X_X, strings[31]);
        keys.put(ParamKind.DIR_X_Y, strings[22]);
        keys.put(ParamKind.DIR_X_Z, strings[73]);
        keys.put(ParamKind.DIR_Y_X, strings[129]);
        keys.put(ParamKind.DIR_Y_Y, strings[127]);
        keys.put(ParamKind.DIR_Y_Z, strings[93]);
        keys.put(ParamKind.DIR_Z_X, strings[92]);
        keys.put(ParamKind.DIR_Z_Y, strings[72]);
        keys.put(ParamKind.DIR_Z_Z, strings[111]);
        return keys;
    }

    @Override
    public Map<Action2, String> getPropertyValues() {
        Map<Action2, String> values = super.getPropertyValues();

        // This local shadows the field and reads frame 1 instead.
        Frame2 outlineFrame = getFrame(1);
        if (outlineFrame != null) {
            // The centre and each axis go through the transform into the configured coordinate
            // system. The two lengths are the raw extents and are not converted.
            Point32 center = CoordinateConverter.convertPoint(outlineFrame.getCenter().toPoint(), getTransform(), CoordinateSettings.getInstance().getSystem());
            Vector3 dx = outlineFrame.xAxis();
            Vector3 dy = outlineFrame.yAxis();
            Vector3 dz = outlineFrame.zAxis();
            Vec3 cx = CoordinateConverter.convertVector(dx.toVec3(), getTransform(), CoordinateSettings.getInstance().getSystem());
            Vec3 cy = CoordinateConverter.convertVector(dy.toVec3(), getTransform(), CoordinateSettings.getInstance().getSystem());
            Vec3 cz = CoordinateConverter.convertVector(dz.toVec3(), getTransform(), CoordinateSettings.getInstance().getSystem());

            ReportFormat.putValue(PositionProperty.CENTER_X, Double.valueOf(center.x), values);
            ReportFormat.putValue(PositionProperty.CENTER_Y, Double.valueOf(center.y), values);
            ReportFormat.putValue(PositionProperty.CENTER_Z, Double.valueOf(center.z), values);
            ReportFormat.putValue(ParamKind.LENGTH_U, Double.valueOf(widthExtent), values);
            ReportFormat.putValue(ParamKind.LENGTH_V, Double.valueOf(heightExtent), values);
            ReportFormat.putValue(ParamKind.DIR_X_X, Double.valueOf(cx.x), values);
            ReportFormat.putValue(ParamKind.DIR_X_Y, Double.valueOf(cx.y), values);
            ReportFormat.putValue(ParamKind.DIR_X_Z, Double.valueOf(cx.z), values);
            ReportFormat.putValue(ParamKind.DIR_Y_X, Double.valueOf(cy.x), values);
            ReportFormat.putValue(ParamKind.DIR_Y_Y, Double.valueOf(cy.y), values);
            ReportFormat.putValue(ParamKind.DIR_Y_Z, Double.valueOf(cy.z), values);
            ReportFormat.putValue(ParamKind.DIR_Z_X, Double.valueOf(cz.x), values);
            ReportFormat.putValue(ParamKind.DIR_Z_Y, Double.valueOf(cz.y), values);
            ReportFormat.putValue(ParamKind.DIR_Z_Z, Double.valueOf(cz.z), values);
        }

        return values;
    }

    @Override
    public Stream<Action2> getPropertyStream() {
        // Appends every ParamKind after the inherited properties.
        return Stream.concat(super.getPropertyStream(), Stream.of(ParamKind.values()));
    }

    @Override
    public Object getProperty(Action2 key) {
        // ParamKind values can be listed but not read here: the call logs an error and returns
        // null, while other keys go to the parent.
        ParamKind kind = key.unwrap(ParamKind.class);
        if (kind == null) {
            return super.getProperty(key);
        }
        Log.logger.error(strings[28]
                + getClass().getSimpleName() + strings[79]
                + String.valueOf(key) + "");
        return null;
    }

    @Override
    public boolean setProperty(Action2 key, Object v, boolean notify) {
        // Writes to ParamKind values are refused with an error log and false; other keys go to the
        // parent.
        ParamKind kind = key.unwrap(ParamKind.class);
        if (kind == null) {
            return super.setProperty(key, v, notify);
        }
        Log.logger.error(strings[132]
                + getClass().getSimpleName() + strings[5]
                + String.valueOf(key) + "");
        return false;
    }


    @Override
    public Outline getOutline(boolean directed, boolean anchorRotate,
                              double jointAngle, int dirIndex,
                              double parentContour, boolean constrainVector, boolean contextRotated) {
        // Every parameter is ignored; the hull is used when present, and the base outline
        // otherwise.
        List<Measurement> path = getHullPoints() != null ? getHullPoints() : getOutlinePoints();
        return OutlineFactory.fromPoints(path, null);
    }

    public Outline createOwnOutline() {
        // Built from dimensions rather than points, in frame 0 when an outline exists and in the
        // default frame otherwise. The rectangle uses the effective width and height, and the
        // circle uses half the effective width.
        Frame2 lf = hasOutline() ? getFrame(0) : getDefaultFrame();
        Outline sh = null;
        if (getStringProperty(strings[51]).equals(strings[117])) {
            sh = OutlineFactory.rectangle(lf, getEffectiveWidth(), getEffectiveHeight());
        } else {
            sh = OutlineFactory.circle(lf, getEffectiveWidth() / 2);
        }
        return sh;
    }

    public Outline createJoinedShape() {
        AbstractShape ds = ParameterLoader.findPartner(this);
        // Returns null unless the partner is itself a FaceShape.
        if (!(ds instanceof FaceShape n)) return null;

        // Each end uses its outline frame when present and its plain frame otherwise, wrapped in a
        // new Frame2. The partner's frame is flipped before lofting, and the loft type follows
        // this shape's outline type.
        Frame2 lf1 = new Frame2(outlineFrame != null ? outlineFrame : frame);
        Frame2 lf2 = new Frame2(n.outlineFrame != null ? n.outlineFrame : n.frame);
        lf2.flip();
        Outline sh = null;
        if (getStringProperty(strings[51]).equals(strings[117])) {
            sh = OutlineFactory.rectangleLoft(lf1, getEffectiveWidth(), getEffectiveHeight(),
                    lf2, n.getEffectiveWidth(), n.getEffectiveHeight(), false);
        } else {
            sh = OutlineFactory.circleLoft(lf1, getEffectiveWidth() / 2,
                    lf2, n.getEffectiveWidth() / 2, false);
        }
        return sh;
    }

    public double getEffectiveWidth() {
        // Fitted extents once closed, nominal size otherwise; a closed circle with a fitted
        // diameter of 3 and a width of 4 returns 3.
        return closed ? widthExtent : width;
    }

    public double getEffectiveHeight() {
        return closed ? heightExtent : height;
    }

    @Override
    public List<Pair<String, String>> getDisplayRows(String panelId) {
        AbstractShape sj = ParameterLoader.findPartner(this);

        List<Pair<String, String>> rows = new ArrayList<>();
        rows.add(new Pair(strings[88], getCreator()));

        String typeKey = strings[51];
        rows.add(new Pair(typeKey, getStringProperty(typeKey)));
        String subtypeKey = strings[128];
        rows.add(new Pair(subtypeKey, getStringProperty(subtypeKey)));
        rows.add(new Pair(strings[55], getJoinedNotes()));

        // Depth and width in thousandths, truncated and concatenated with no separator; depth
        // 0.012 and width 0.5 give "12500".
        String poly = (int) (1000 * depth) + "" + (int) (1000 * width);
        rows.add(new Pair(strings[47], poly));

        String projection = getText(strings[14]);
        // && binds tighter than ||, so projection is blanked either for an open shape on the
        // default "" panel, or on panel strings[112] when a partner exists without an outline.
        if (!closed && panelId.equals("") ||
                sj != null && !sj.hasOutline() && panelId.equals(strings[112])) {
            projection = "";
        }
        rows.add(new Pair(strings[89], projection));

        // The default panel adds this shape's own rows and returns. Panel strings[21] adds partner
        // rows, blank without a partner. Only panel strings[81] goes on to the enabled checks.
        if (panelId.equals("")) {
            rows.add(new Pair(strings[50], getBaseName()));
            rows.add(new Pair(strings[84], getText(strings[139])));
            rows.add(new Pair(strings[66], getText(strings[76])));
            rows.add(new Pair(strings[85], getText(strings[20])));
            rows.add(new Pair(strings[49], getText(strings[41])));
            rows.add(new Pair(strings[23], getText(strings[107])));
            rows.add(new Pair(strings[108], getText(strings[2])));
            return rows;
        }
        if (panelId.equals(strings[21])) {
            rows.add(new Pair(strings[99], sj != null ? sj.getBaseName() : ""));
            rows.add(new Pair(strings[40], sj != null ? sj.getText(strings[54]) : ""));
            rows.add(new Pair(strings[53], sj != null ? sj.getText(strings[131]) : ""));
            rows.add(new Pair(strings[59], sj != null ? sj.getText(strings[104]) : ""));
            rows.add(new Pair(strings[71], sj != null ? sj.getText(strings[34]) : ""));
            rows.add(new Pair(strings[63], sj != null ? sj.getText(strings[106]) : ""));
            rows.add(new Pair(strings[10], sj != null ? sj.getText(strings[68]) : ""));
            return rows;
        }
        if (!panelId.equals(strings[81])) {
            return rows;
        }

        // Joined-name rows appear only when one of the two settings is enabled, and the offset
        // rows have their own checks.
        if (ParameterLoader.isEnabled(strings[42], this) ||
                ParameterLoader.isEnabled(strings[35], this)) {
            rows.add(new Pair(strings[99], getJoinedName()));
            if (ParameterLoader.isEnabled(strings[44], this)) {
                rows.add(new Pair(strings[48], getText(strings[119])));
            }
            if (ParameterLoader.isEnabled(strings[121], this)) {
                rows.add(new Pair(strings[4], getText(strings[103])));
            }
        }

        return rows;
    }

    /**
     * mapLabel tests only whether a key is present in this map; it is filled in the static block.
     */
    private static final Map<String, String> PASSTHROUGH_NAMES;

    /**
     * Maps a label key to its replacement, which mapLabel substitutes for non-reversed shapes.
     */
    private static final Map<String, String> RENAMED_NAMES;

    @Override
    public PickResult pick(Point32 origin, Vec3 direction) {
        // Null when not ready or without a face object; only the face surface is pickable, not the
        // outline or the hull.
        if (!isReady()) return null;

        PickResult hit = null;

        if (faceObject != null) {
            hit = faceObject.pick(origin, direction);
        }

        return hit;
    }

    private static Throwable wrap(Throwable t) {
        return t;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates whatever its
        // type, and the declared RuntimeException is never returned.
        throw (T) thrown;
    }

    /**
     * Both are set in the static block; KIND_PRIMARY is the same entry that setup and the other
     * type checks compare the outline type against.
     */
    public static final String KIND_SECONDARY;
    public static final String KIND_PRIMARY;

    private static final String DEFAULT_MODE;

    /**
     * Indexed throughout the class; the static block fills all 141 entries once, before any
     * constant or map that reads it.
     */
    private static final String[] strings;

    // Decodes the string table, then fills the constants and name maps.
    static {
        String[] out = new String[141];
        int slot = 0;
        String src = "";
        int len = src.length();
        char delim = 3;
        int pos = -1;
        int xorKey = 48;
        int mode = -1;
        // Each pass takes a chunk whose length is read from the character after the previous
        // chunk. Every character is XORed with the key combined with a value picked by its
        // position modulo 7, and the interned result goes into the next slot.
        while (true) {
            String chunk = src.substring(++pos, pos + delim);
            char[] buf = chunk.toCharArray();
            int i = 0;
            do {
                int k = i % 7;
                int cipher = k != 0 ? (k != 1 ? (k != 2 ? (k != 3 ? (k != 4 ? (k != 5 ? 77 : 68) : 64) : 87) : 123) : 108) : 6;
                buf[i] = (char) (buf[i] ^ (xorKey ^ cipher));
                i++;
            } while (i < buf.length);
            String decrypted = new String(buf).intern();
            out[slot++] = decrypted;
            if ((pos += delim) < len) {
                delim = src.charAt(pos);
                continue;
            }
            // mode 0 marks the second source; once that is used up the loop stops, so exactly two
            // sources are read.
            if (mode == 0) {
                break;
            }
            // The second source is read with its own first chunk length and key.
            src = "";
            len = src.length();
            pos = -1;
            delim = 13;
            xorKey = 91;
            mode = 0;
        }
        // The table must be assigned before the constants and maps below, because they read from
        // it.
        strings = out;

        KIND_PRIMARY = strings[117];
        KIND_SECONDARY = strings[122];
        DEFAULT_MODE = strings[115];

        // Keys and values are table entries; mapLabel uses only the key set of this map.
        PASSTHROUGH_NAMES = new HashMap<>();
        PASSTHROUGH_NAMES.put(strings[18], strings[38]);
        PASSTHROUGH_NAMES.put(strings[74], strings[15]);
        PASSTHROUGH_NAMES.put(strings[95], strings[11]);
        PASSTHROUGH_NAMES.put(strings[75], strings[137]);
        PASSTHROUGH_NAMES.put(strings[102], strings[9]);
        PASSTHROUGH_NAMES.put(strings[91], strings[24]);
        PASSTHROUGH_NAMES.put(strings[37], strings[105]);
        PASSTHROUGH_NAMES.put(strings[0], strings[133]);
        PASSTHROUGH_NAMES.put(strings[135], strings[87]);
        PASSTHROUGH_NAMES.put(strings[13], strings[118]);

        RENAMED_NAMES = new HashMap<>();
        RENAMED_NAMES.put(strings[114], strings[29]);
        RENAMED_NAMES.put(strings[67], strings[120]);
        RENAMED_NAMES.put(strings[77], strings[16]);
        RENAMED_NAMES.put(strings[64], strings[17]);
        RENAMED_NAMES.put(strings[57], strings[125]);
        RENAMED_NAMES.put(strings[7], strings[36]);
        RENAMED_NAMES.put(strings[52], strings[130]);
        RENAMED_NAMES.put(strings[39], strings[100]);
        RENAMED_NAMES.put(strings[96], strings[70]);
        RENAMED_NAMES.put(strings[78], strings[124]);
    }
}
