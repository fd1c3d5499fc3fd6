package unnamed;

import geometry.Point2;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector3;
import geometry.Vector32;

import annotations.Displayed;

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

public class ShapeElement extends AbstractShapeObject {

    // ------------------------------------------------------
    // ------------------ Type Identity & Constants --------
    // ------------------------------------------------------
    public static final int typeId = 3504;
    private static final float handleScale = 0.15F;
    public static final int circleSegments = 32;

    private static final String modeNameDefault;

    // ------------------------------------------------------
    // ------------------ Label Keys Managt ----------------
    // ------------------------------------------------------
    private static final Map<String, String> renamedKeys;
    private static final Map<String, String> keyReplacements;

    public static final String modeNameAlt;
    public static final String modeNameFixed;

    // ------------------------------------------------------
    // ------------------ State Data -----------------------
    // ------------------------------------------------------
    private List<Point33> points = new ArrayList<>();
    private List<Point33> outline = new ArrayList<>();

    private SignedDistanceField plane;

    private double lengthU;
    private double lengthV;

    private Surface bodySurface = null;

    private String cachedName = null;

    private static final String[] strings;

    // ------------------------------------------------------
    // ------------------ Init & Lifecycle -----------------
    // ------------------------------------------------------
    public ShapeElement() {}

    public ShapeElement(Application bus, App app) {
        super(bus, app);
    }

    @Override
    public List<Point33> getControlPoints() {
        return points;
    }

    @Override
    public List<Point33> getOutlinePoints() {
        return outline;
    }

    @Override
    public void init(Application bus, App app) {
        super.init(bus, app);
    }

    @Override
    public void rebuild(Accessory accessory) {
        int variant = SceneUtil.currentVariant();
        super.rebuild(accessory);

        if (properties == null) return;
        bodySurface = null;

        Point32 pointA = super.plane.toWorld(0.0, 0.0, -boxDepth);
        Point32 pointB = super.plane.toWorld(0.0, 0.0, 0.0);
        ShapeElement owner = this;

        shape: {
            if (getParam(strings[45]).equals(strings[37])) {
                // Box body.
                bodySurface = new BoxSurface(this, null, getCoordinateSystem(), owner);

                ((BoxShape) bodySurface).setBounds(super.plane, -boxWidth / 2.0, -boxHeight / 2.0, -boxDepth, boxWidth / 2.0, boxHeight / 2.0, 0.0);

                boolean[] flag = new boolean[6];
                flag[2] = true;
                flag[3] = true;
                flag[4] = true;
                flag[5] = true;

                ((BoxShape) bodySurface).setFaceFlags(flag);

                bodySurface.setChanged(true);

                points = super.plane.rectangleCorners(0.0, 0.0, 0.0, boxWidth, boxHeight);

                plane = new TriangleField(points.get(0), points.get(1), points.get(2));

                if (variant == 0) {
                    break shape;
                }
            }

            // Default: cylinder body.
            bodySurface = new CylinderSurface(this, null, getCoordinateSystem(), owner);

            ((CylinderShape) bodySurface).setAxis(pointA, pointB, 0.5 * boxWidth);

            boolean[] flag = new boolean[2];

            ((CylinderShape) bodySurface).setCapFlags(flag);

            bodySurface.recalculate();

            bodySurface.setChanged(true);

            // Rebuild points.
            points = Arrays.asList(ShapeFactory.circlePoints(super.plane, 0.5 * boxWidth, circleSegments));

            plane = new TriangleMesh(points, false);
        }

        if (bodySurface != null) {
            bodySurface.setGroup(strings[136], false);
            bodySurface.setColor(Color.YELLOW, false, false);
            bodySurface.setCategory(strings[95]);
        }

        // Use base name.
        String baseName = (String) properties.get((Object) strings[77]);
        if (getName() == null || getName() == "") {
            setName(baseName, false);
        }
        cachedName = baseName;
    }

    // ------------------------------------------------------
    // ------------------ Property & Measurements ----------
    // ------------------------------------------------------
    @Override
    public PropertyMap getMeasurements() {
        PropertyMap properties = new PropertyMap();

        // Standard shape measurements.
        addShapeMeasurements(properties, -1, getTypeKey(), super.plane, boxWidth, boxHeight, fitPlane, getCoordinateSystem());

        // Compute offsets in the local frame of the start side.
        AbstractShapeObject holder = ToolConfig.findPartner(this);
        Plane holderPlane =
                (holder != null) ? holder.getFrame(1) : null;
        if (holderPlane != null && fitPlane != null) {
            Point32 center2D = (isStartSide())
                    ? fitPlane.getOrigin()
                    : holderPlane.getOrigin();
            Point32 startLocal2D = (isStartSide())
                    ? holderPlane.getOrigin()
                    : fitPlane.getOrigin();
            Plane basisPlane =
                    (isStartSide()) ? super.plane : holder.getMeasurement();
            Vector3 delta = MathUtil.difference(center2D, startLocal2D);
            Vector3 localDelta = basisPlane.toLocal(delta.x, delta.y, delta.z);

            // Store the offsets along the local X and Y axes.
            double absX = Math.abs(localDelta.x);
            double absY = Math.abs(localDelta.y);
            properties.put(Formatter.create(strings[69], -1, -1, false, false, false, false, false), Double.valueOf(absX));
            properties.put(Formatter.create(strings[41], -1, -1, false, false, false, false, false), Double.valueOf(absY));
        }
        return properties;
    }

    @Override
    public double getDepth() {
        if (fitPlane == null || super.plane == null) return 0.0;

        AbstractShapeObject holder = ToolConfig.findPartner(this);
        if (holder == null) return 0.0;
        Plane holderPlane = (holder != null) ? holder.getFrame(1) : null;
        if (holderPlane == null) return 0.0;

        Point32 center2D =
                (isStartSide()) ? fitPlane.getOrigin() : holderPlane.getOrigin();
        Point32 startLocal2D = (isStartSide())
                ? holderPlane.getOrigin()
                : fitPlane.getOrigin();
        Plane basisPlane = (isStartSide()) ? super.plane : holder.getMeasurement();
        Vector3 delta = MathUtil.difference(center2D, startLocal2D);
        Vector3 localDelta = basisPlane.toLocal(delta.x, delta.y, delta.z);

        double absZ = Math.abs(localDelta.z);
        return Math.min(ToolConfig.depthFactor * absZ, ToolConfig.maxDepth);
    }

    @Override
    public ToolMode[] getSnapPoints(Validator validator) {
        if (getParam(strings[45]).equals(strings[37])) {
            return super.getSnapPoints(validator);
        }
        return EmptyTools.NONE;
    }

    // ------------------------------------------------------
    // ------------------ Draw Shape Recalculation ---------
    // ------------------------------------------------------
    @Override
    public void recalculate() {
        int mode = SceneUtil.currentMode();
        super.recalculate();

        fitPlane = null;
        outline = null;

        if (super.points == null) return;

        if (placed == false) {
            return;
        }

        Vector3 normal = PlaneFitter.fitNormal(super.points);
        Point33 center = null;
        Vector3 u = null;
        Vector3 v = null;

        if (getParam(strings[45]).equals(strings[37])) {
            if (super.points.size() != 4) {
                return;
            }

            // Side lengths of the box.
            lengthU = MathUtil.distance(super.points.get(0), super.points.get(1));
            lengthV = MathUtil.distance(super.points.get(1), super.points.get(2));

            // Center between opposite corners.
            center = MathUtil.midpoint(super.points.get(0), super.points.get(2));

            // Edge directions.
            Vector32 edgeU = MathUtil.direction(super.points.get(0), super.points.get(1));
            Vector32 edgeV = MathUtil.direction(super.points.get(1), super.points.get(2));

            // Face plane directions.
            u = MathUtil.projectOntoPlane(edgeU, normal, false);
            u.normalize();
            v = MathUtil.projectOntoPlane(edgeV, normal, false);
            v.normalize();
        } else {
            if (super.points.size() <= 2) {
                return;
            }

            // Circle through the first three vertices.
            center = new Point33(LineMath.circleCenter(super.points.get(0), super.points.get(1), super.points.get(2)));

            // Diameter.
            lengthU = 2.0 * MathUtil.distance(center, super.points.get(0));
            lengthV = lengthU;

            u = MathUtil.projectOntoPlane(super.plane.getAxisX(), normal, false);
            u.normalize();
            v = MathUtil.projectOntoPlane(super.plane.getAxisY(), normal, false);
            v.normalize();
        }

        fitPlane = new Plane();
        fitPlane.setOrigin((Tuple3f) center);
        fitPlane.setAxes(u, v, false, false);

        if (getParam(strings[45]).equals(strings[37])) {
            outline = super.points;

            if (mode == 0) {
                outline = Arrays.asList(ShapeFactory.circlePoints(fitPlane, getLengthU() / 2.0, circleSegments));
            }
        } else {
            outline =
                    Arrays.asList(ShapeFactory.circlePoints(fitPlane, getLengthU() / 2.0, circleSegments));
        }

        labelHeight = handleScale * (float) Math.max(lengthU, lengthV);

        notifyGeometryChanged();
    }

    // ------------------------------------------------------
    // ------------------ Prop. Fetching & Dynamic Func. ---
    // ------------------------------------------------------

    @Override
    public Surface getBodySurface() {
        return bodySurface;
    }

    @Override
    public double distanceTo(double x, double y, double z) {
        int mode = SceneUtil.currentMode();
        Plane basis = (placed) ? fitPlane : super.plane;

        double distance = Double.POSITIVE_INFINITY;

        if (getParam(strings[45]).equals(strings[37])) {
            // Use the fitted field once the shape has been fitted.
            SignedDistanceField activeField = (placed && fittedField != null) ? fittedField : plane;

            // Calculate distance.
            if (activeField != null && activeField.isReady()) {
                distance = activeField.signedDistance(x, y, z);
                if (mode == 0) {
                    distance = Math.abs(LineMath.circleDistance(basis.localX(x, y, z), basis.localY(x, y, z), 0.0, 0.0, getLengthU() / 2.0));
                }
            }
        } else {
            distance =
                    Math.abs(LineMath.circleDistance(basis.localX(x, y, z), basis.localY(x, y, z), 0.0, 0.0, getLengthU() / 2.0));
        }

        if (bodySurface != null) {
            double bodyDistance = bodySurface.distanceTo(x, y, z);

            if (Math.abs(bodyDistance) < Math.abs(distance)) {
                distance = bodyDistance; // selects closest "solid".
            }
        }

        return distance;
    }

    @Override
    public ElementBuilder getBoundingBox() {
        ElementBuilder builder = new ElementBuilder();

        if (bodySurface != null) {
            builder.add(bodySurface.getBoundingBox());
        }

        List<Point33> pts = getOutlinePoints();

        if (ValueUtil.isEmpty(pts) == false) {
            builder.add(BoundsUtil.of(pts));
        }

        return builder;
    }

    @Override
    public List<Point32> getPointsNear(Point32 center) {
        return null;
    }

    @Override
    public String getName() {
        if (!ValueUtil.isEmpty(labels)) {
            return labels.get(0);
        }

        if (cachedName != null) {
            return cachedName;
        }
        return "";
    }

    @Override
    public int getKind() {
        int level = getOverrideLevel(Formatter.lookup(strings[73]));
        if (level != 1) {
            return level;
        }
        level = getOverrideLevel(Formatter.lookup(strings[84]));
        if (level != 1) {
            return level;
        }
        level = getOverrideLevel(Formatter.lookup(strings[62]));
        if (level != 1) {
            return level;
        }
        level = getOverrideLevel(Formatter.lookup(strings[89]));
        if (level != 1) {
            return level;
        }
        level = getOverrideLevel(Formatter.lookup(strings[105]));
        if (level != 1) {
            return level;
        }
        level = getOverrideLevel(Formatter.lookup(strings[48]));
        if (level != 1) {
            return level;
        }
        level = getOverrideLevel(Formatter.lookup(strings[102]));
        if (level != 1) {
            return level;
        }
        return 1;
    }

    @Override
    public List<String> getExportNames() {
        return super.getExportNames();
    }

    @Override
    public void load(List<String> lines, ImportContext context) {
        super.load(lines, context);
        rebuild((Accessory) null);
        recalculate();
        refresh();
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    // ------------------------------------------------------
    // ------------------ Type & Category ------------------
    // ------------------------------------------------------
    @Override
    public String getCaption() {
        return super.getCaption();
    }

    @Override
    @Deprecated
    public String getTypeName() {
        String s = getParam(strings[133]);
        if (s != null && strings[104].equalsIgnoreCase(s)) {
            return strings[15];
        }

        String t = getParam(strings[45]);
        if (strings[58].equalsIgnoreCase(t)) {
            return strings[58];
        }
        if (strings[37].equalsIgnoreCase(t)) {
            return strings[37];
        }

        return getTypeKey();
    }

    @Override
    public Date getStartTime() {
        if (isMeasured() && isStartSide()) {
            return new Date();
        }
        return null;
    }

    @Override
    public Date getEndTime() {
        if (isMeasured() && !isStartSide()) {
            return new Date();
        }
        return null;
    }

    public boolean isStartSide() {
        return getIdentifier().endsWith(strings[114]);
    }

    @Override
    protected LabelParser mapProperty(LabelParser property) {
        if (property == null) return null;

        String newKey = null;
        boolean start = isStartSide();

        // Replace properties.
        newKey = keyReplacements.get(property.key);
        if (newKey != null) {
            return (start) ? null :
                new LabelParser(property.text.replace(property.key, newKey));
        }

        // Renamed properties are kept on the start side only.
        if (renamedKeys.containsKey(property.key)) {
            return (start) ? property : null;
        }

        return property;
    }

    // ------------------------------------------------------
    // ------------------ Work with Properties -------------
    // ------------------------------------------------------
    @Override
    public String getCombinedName() {
        AbstractShapeObject holder = ToolConfig.findPartner(this);

        String toolName = getDisplayName();
        String matName =
                holder != null ? holder.getDisplayName() : null;

        String combined = combine(toolName, matName, isStartSide(), strings[67]);
        return combined;
    }

    @Override
    public String getCombinedNote() {
        int mode = SceneUtil.currentMode();
        boolean startState = isStartSide();
        AbstractShapeObject holder = ToolConfig.findPartner(this);

        String first;
        String second;

        if (startState) {
            first = getNote();
            second = holder != null ? holder.getNote() : null;
        } else {
            first = holder != null ? holder.getNote() : null;
            second = getNote();
        }

        if (first == null && second == null) return null;
        if ("".equals(first) && "".equals(second)) return "";

        String combined = !ValueUtil.isBlank(first) ? first : "";
        if (!ValueUtil.isBlank(second)) {
            if (!ValueUtil.isBlank(combined)) {
                combined = combined + "\n" + second;
                if (mode != 0) {
                    return combined;
                }
            }
            combined = second;
        }

        return combined;
    }

    @Override
    public String getCombinedValue() {
        boolean startState = isStartSide();
        String toolValue = getValue();
        AbstractShapeObject holder = ToolConfig.findPartner(this);
        String matValue =
                holder != null ? holder.getValue() : null;
        return combine(toolValue, matValue, startState, "");
    }

    private static String combine(String tool, String material,
                                  boolean toolFirst, String separator) {
        String first = toolFirst ? tool : material;
        String second = toolFirst ? material : tool;

        if (first == null && second == null) return null;
        if ("".equals(first) && "".equals(second)) return "";

        if (ValueUtil.isBlank(first)) {
            first = "";
        }

        if (ValueUtil.isBlank(second)) {
            second = "";
        }

        return first + separator + second;
    }

    @Override
    @Displayed
    public String getCategoryName() {
        return strings[66];
    }

    @Override
    @Displayed
    public String getLocalizedTypeName() {
        String typeName = getTypeName();
        if (typeName.equals(strings[72])) {
            return Messages.format(strings[51], new Object[0]);
        }
        if (typeName.equals(strings[129])) {
            return Messages.format(strings[118], new Object[0]);
        }
        if (typeName.equals(strings[37])) {
            return Messages.format(strings[52], new Object[0]);
        }
        return Messages.format(strings[46], new Object[0]);
    }

    @Override
    public PropertyMap createExportSettings(String name, PropertyMap base) {
        if (super.plane == null) {
            return null;
        }
        PropertyMap result = super.createExportSettings(name, base);
        ScanSettings settings = (ScanSettings) result.get((Object) strings[22]);
        settings.fromShape = true;
        Path path = Paths.get(Workspace.getInstance().getDataDirectory(), Long.toString(getId()));
        settings.outputPath = path;
        settings.fileName = strings[115];
        settings.basePath = path;

        // Frame moved to half the depth.
        Plane midPlane = new Plane(super.plane);
        midPlane.moveTo((Tuple3d) super.plane.toWorld(0.0, 0.0, -0.5 * boxDepth));
        settings.setFrame(midPlane);
        settings.setReference(midPlane, getCoordinateSystem());
        settings.setOffsetX(ToolConfig.offsetX);
        settings.setOffsetY(ToolConfig.offsetY);
        settings.setOffsetZ(ToolConfig.offsetZ);
        settings.setRotation(ToolConfig.rotation);
        settings.clipToShape = true;
        settings.mirrored = isMirrorAllowed() ? ToolConfig.mirrorDefault : false;
        settings.smoothed = ToolConfig.smoothDefault;
        settings.filled = ToolConfig.fillDefault;
        settings.inverted = ToolConfig.invertDefault;
        settings.passes = 2;
        return result;
    }

    @Override
    public boolean initVertices() {
        int variant = SceneUtil.currentVariant();
        if (super.plane == null) {
            return false;
        }
        Plane base = getBaseFrame();
        if (base == null) {
            return false;
        }

        corners: {
            if (getParam(strings[45]).equals(strings[37])) {
                super.points = base.rectangleCorners(0.0, 0.0, 0.0, boxWidth, boxHeight);
                if (variant == 0) {
                    break corners;
                }
            }

            // Three points on the circle, 120 degrees apart.
            double radius = 0.5 * boxWidth;
            super.points = new ArrayList<>();
            double angle0 = 0.0;
            super.points.add(new Point33(base.toWorld(radius * Math.cos(angle0), radius * Math.sin(angle0), 0.0)));
            double angle1 = 2.0943951023931953;
            super.points.add(new Point33(base.toWorld(radius * Math.cos(angle1), radius * Math.sin(angle1), 0.0)));
            double angle2 = 4.1887902047863905;
            super.points.add(new Point33(base.toWorld(radius * Math.cos(angle2), radius * Math.sin(angle2), 0.0)));
        }

        placed = true;
        recalculate();
        fitToImage();
        recalculate();
        lockedState = baseState;
        placed = true;
        setChanged(true);
        return true;
    }

    @Override
    public boolean fitToImage() {
        if (!isMeasured()) {
            return false;
        }
        if (fitPlane == null) {
            return false;
        }
        Calibration calibration = getCalibration();
        if (calibration == null) {
            return false;
        }
        Plane base = getBaseFrame();
        BufferedImage image = getLayer(0).getImage();
        if (image == null) {
            return false;
        }
        int imageWidth = image.getWidth();
        double scale = calibration.physicalWidth / imageWidth;

        List contour;
        if (getParam(strings[45]).equals(strings[37])) {
            Point2 searchSize = new Point2(boxWidth + 2.0 * ToolConfig.searchMargin, boxHeight + 2.0 * ToolConfig.searchMargin);
            contour = EdgeDetector.detectRectangle(image, scale, base, ToolConfig.edgeThreshold, null, searchSize, null);
        } else {
            double searchRadius = 0.5 * boxWidth + ToolConfig.searchMargin;
            contour = EdgeDetector.detectCircle(image, scale, base, ToolConfig.edgeThreshold, null, searchRadius, 0.0);
        }

        if (ValueUtil.isEmpty(contour)) {
            return false;
        }

        FitResult result = FitResult.fit(contour, FitDefaults.fitMethod, true);
        if (!(result.error > 1e-05) && result.target != null) {
            List<Point33> moved = new ArrayList<>();
            for (Point33 vertex : super.points) {
                Point32 aligned = MathUtil.alignPoint(result.source, result.target, vertex, result.target);
                if (aligned == null) {
                    return false;
                }
                moved.add(new Point33(aligned));
            }
            super.points = moved;
            recalculate();
            lockedState = baseState;
            placed = true;
            setChanged(true);
            invalidate();
            return true;
        }
        return false;
    }

    // ------------------------------------------------------
    // ------------------ 3D Building ----------------------
    // ------------------------------------------------------
    @Override
    public void buildScene3D(BranchGroup scene,
                             Validator validator,
                             SceneContext context)
    {
        int mode = SceneUtil.currentMode();
        int level = getRenderLevel(true);
        String renderType = getRenderKey(validator.getRenderMode());
        HandleState handleState = new HandleState(validator);
        boolean isHighlighted = isHighlighted();

        boolean isEmphasized =
                isEmphasized();

        // Render handles only while they are active.
        if (handleState.isActive()) {
            SceneUtil.renderHandles(scene, getOutlinePoints(), getControlPoints(),
                                super.plane, validator, ToolConfig.showSolids,
                                false, false, true,
                                getDisplayLabel(), "", true,
                                isHighlighted, isEmphasized, level, getDisplayStyle(), -1);

            if (mode != 0) {
                addDecorations(scene, validator);
                return;
            }
        }

        // Select style from render level.
        String materialRole = level == 1 ? strings[99] : level == 0 ? strings[87] : strings[14];

        // Retrieve color.
        Color shapeColor = AppearanceFactory.toColor(
                Validator.getAppearance(ColorRole.UNSELECTED, false, materialRole,
                 null, validator));

        // Render solid body geometry.
        if (ToolConfig.showSolids && bodySurface != null) {
            ShapeBranch shapeGroup =
                    bodySurface.buildView(validator, this).group;
            if (shapeGroup != null) scene.addChild(shapeGroup);

            List<Point33> pointList = getControlPoints();
            PointRenderer.render(scene, pointList, shapeColor,
                    strings[43], true, false, 0.0F, false, validator, isHighlighted,
                    isEmphasized, false, renderType);

            double axisLen = 0.3 * Math.min(getExtentU(), getExtentV());
            SceneUtil.renderAxes(scene, validator, super.plane, axisLen,
                                1, strings[100], getDisplayStyle(), isHighlighted, isEmphasized, renderType);
        }

        // Finish with the shape outline.
        if (placed && getOutlinePoints() != null && getOutlinePoints().size() >= 3) {
            ColorRole outlineRole = ColorRole.UNSELECTED;
            style: {
                if (isSelected()) {
                    outlineRole = ColorRole.SELECTED;
                    if (mode != 0) {
                        break style;
                    }
                }
                if (isHovered()) {
                    outlineRole = ColorRole.HOVERED;
                }
            }

            Appearance outAppearance =
                    Validator.createAppearance(outlineRole, materialRole, renderType,
                            false, null, getDisplayStyle(), validator,
                                false);
            AppearanceBuilder.applyColor(outAppearance, shapeColor);

            Shape3D canvas =
                    ShapeFactory.createOutline(getOutlinePoints(), 0.0, 0.0, 0.0, true, shapeColor, 0.0F,
                            outAppearance, false);
            if (canvas != null) {
                scene.addChild(canvas);
            }
        }

        // Apply decoration on shape.
        addDecorations(scene, validator);
    }

    // ------------------------------------------------------
    // ------------------ Overlay on Canvas ----------------
    // ------------------------------------------------------
    @Override
    public void drawOverlay(Validator validator, Graphics2D g) {
        beginOverlay(validator, g);

        Color vertexColor = Validator.getColor(ColorRole.SELECTED_VERTEX, "",
                getDisplayStyle(), null, validator);

        // Vertex positions.
        List worldPts = toPoints(super.points);
        if (ValueUtil.isEmpty(worldPts) || super.plane == null || getPointCount() <= 1) {
            endOverlay(validator, g);
            return;
        }

        HandleState handleState = new HandleState(validator);

        boolean show = handleState.isActive() || isSelected();
        if (show) {
            for (int i = 0; i < worldPts.size(); i++) {
                int radius = (i != getSelectedIndex()) ? 6 : 12;
                Composite comp =
                        (i != getSelectedIndex()) ? AppearanceFactory.normalComposite : AppearanceFactory.selectedComposite;

                Painter.drawPoint((Point32) worldPts.get(i), radius, validator, g,
                        getDisplayStyle(), vertexColor, true, true, comp, false);
            }
        }

        endOverlay(validator, g);
    }

    // ------------------------------------------------------
    // ------------------ Hit & Snap -----------------------
    // ------------------------------------------------------
    @Override
    public boolean isSelectable(EditSettings settings, Validator validator) {
        if (isLocked()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean hitTest(EditSettings settings, Validator validator, UiEvent event,
                           int screenX, int screenY,
                           Point32 hitPointOut,
                           boolean allowAlphaHit, ImageItem imageRef) {
        int mode = SceneUtil.currentMode();
        boolean hit = false;

        HandleState handleState = new HandleState(validator);
        int handleMode = handleState.mode;

        // Pick against the handle frame while handles are active.
        Plane controlPlane =
                handleState.isActive() ? handleState.getFrame(this) : fitPlane;

        // Pick ray from the screen position.
        PickRay ray = new PickRay(validator,
                new Point2(screenX, screenY),
                new Point2(event.x, event.y), getCoordinateSystem());
        Point32 start = ray.getStart();
        Point32 end = ray.getEnd();

        pick: {
            if (handleMode == 2) {
                if (getParam(strings[45]).equals(strings[37])) {
                    hit = pickRayExclusive(settings, controlPlane, start, end, false);
                }
                if (mode != 0) {
                    break pick;
                }
            }

            if (getParam(strings[45]).equals(strings[37])) {
                hit = pickRayExclusive(settings, controlPlane, start, end,
                        settings.getLastEvent() != null && settings.getLastEvent().additive);
                if (mode == 0) {
                    hit = pickRay(settings, controlPlane, start, end);
                }
            } else {
                // Geometry based hit test.
                hit = pickRay(settings, controlPlane, start, end);
            }
        }

        if (hit) {
            fireChanged();
            invalidate();
            recalculate();
        }

        return hit;
    }

    @Override
    public int pickIndex(int clickX, int clickY, Validator validator,
                         Point32 hintPoint, double tolerance) {
        if (ValueUtil.isEmpty(super.points)) {
            return -1;
        }

        // Vertex selection.
        int vertexIndex = PickUtil.nearestIndex(clickX, clickY,
                toPoints(super.points), null, validator, tolerance);
        return vertexIndex;
    }

    // ------------------------------------------------------
    // ------------------ Prop. Mgmt -----------------------
    // ------------------------------------------------------
    @Override
    public PropertyMap getPropertyValues() {
        PropertyMap properties = super.getPropertyValues();

        List<Point33> clonePts = new ArrayList<>(super.points.size());
        for (Point33 pt : super.points) {
            clonePts.add(new Point33(pt));
        }
        properties.put(strings[130], clonePts);

        ElementRef ref = getReference();
        if (ref != null) {
            properties.put(strings[9], Integer.valueOf(indexOfElement(ref.getElement())));
        }

        return properties;
    }

    // ------------------------------------------------------
    // ------------------ Vertex Dragging ------------------
    // ------------------------------------------------------
    @Override
    public void moveVertices(DataStore state, Transform transform) {
        if (transform == null
                || state == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        ArrayList<Point33> oldPts =
                (ArrayList<Point33>) state.get(strings[113]);
        if (oldPts == null) {
            return;
        }

        int dragIndex = state.getInt(strings[85], -1);
        UiEvent event = state.getEvent();
        boolean moveAll =
                event != null ? !event.additive : true;

        if (state.getTarget() == null) return;

        if (moveVerticesInto(oldPts, transform,
                dragIndex, -1,
                moveAll,
                null, super.points)) {
            invalidate();
            recalculate();
            fireChanged();
        }
    }

    /**
     * Core vertex movement logic.
     *
     * Returns true if any index was moved.
     */
    private static boolean moveVerticesInto(List<Point33> oldPts,
                                            Transform transform,
                                            int dragIndex, int dragSegment,
                                            boolean moveAll,
                                            IndexSink sel,
                                            List<Point33> target) {
        int variant = SceneUtil.currentVariant();

        // Nothing to write to.
        if (sel == null && target == null) {
            return false;
        }

        // No single vertex or segment is dragged.
        boolean noDragTarget = (dragIndex == -1 && dragSegment == -1);

        List<Integer> activeIndices = new ArrayList<>();

        collect: {
            if (moveAll || noDragTarget) {
                int i = 0;
                if (variant != 0) {
                    activeIndices.add(i);
                    i++;
                }
                for (; i < oldPts.size(); i++) {
                    activeIndices.add(i);
                }
                if (variant == 0) {
                    break collect;
                }
            }
            if (dragIndex != -1) {
                activeIndices.add(dragIndex);
                if (variant == 0) {
                    break collect;
                }
            }
            if (dragSegment != -1) {
                activeIndices.add(dragSegment);
                activeIndices.add((dragSegment + 1) % oldPts.size());
            }
        }

        if (ValueUtil.isEmpty(activeIndices)) {
            return false;
        }

        for (int idx : activeIndices) {
            // Transform the original position.
            Point32 shifted = TransformUtil.apply(oldPts.get(idx), transform);

            if (sel != null) {
                sel.accept(idx, shifted);
            }

            if (target != null) {
                target.set(idx, new Point33(shifted));
            }
        }

        return true;
    }

    // ------------------------------------------------------
    // ------------------ Read Data --------------------
    // ------------------------------------------------------
    @Override
    public boolean readFrom(DataInputStream in,
                            String modeNode,
                            String orientNode) {
        super.readFrom(in, modeNode, orientNode);

        String type = modeNode != null ? modeNode : strings[125];
        type = type.trim();
        type = type.toLowerCase();

        try {
            rebuild((Accessory) null);
            recalculate();
            refresh();
        } catch (Exception e) {
            AppLog.log.debug(AppLog.describe(e));
            return false;
        }

        return true;
    }

    // ------------------------------------------------------
    // ------------------ Data Transfer --------------------
    // ------------------------------------------------------
    @Override
    public Map<EntrySource, String> getFieldNames() {
        Map<EntrySource, String> names = super.getFieldNames();
        names.put(GeomAttr.CENTER_X, strings[7]);
        names.put(GeomAttr.CENTER_Y, strings[61]);
        names.put(GeomAttr.CENTER_Z, strings[65]);
        names.put(GeomAttr.LENGTH_U, strings[90]);
        names.put(GeomAttr.LENGTH_V, strings[111]);
        names.put(GeomAttr.DIR_X_X, strings[124]);
        names.put(GeomAttr.DIR_X_Y, strings[42]);
        names.put(GeomAttr.DIR_X_Z, strings[30]);
        names.put(GeomAttr.DIR_Y_X, strings[116]);
        names.put(GeomAttr.DIR_Y_Y, strings[76]);
        names.put(GeomAttr.DIR_Y_Z, strings[126]);
        names.put(GeomAttr.DIR_Z_X, strings[93]);
        names.put(GeomAttr.DIR_Z_Y, strings[106]);
        names.put(GeomAttr.DIR_Z_Z, strings[24]);
        return names;
    }

    @Override
    public Map<EntrySource, String> getFieldValues() {
        Map<EntrySource, String> data = super.getFieldValues();

        Plane ref = getFrame(1);
        if (ref != null) {
            // Center in output coordinates.
            Point32 center = UnitConverter.convertPoint(
                    ref.getCenter().copy(), getCoordinateSystem(), AppContext.getInstance().getUnits());

            Vector32 xAxisRef = ref.getAxisX();
            Vector32 yAxisRef = ref.getAxisY();
            Vector32 zAxisRef = ref.getAxisZ();

            // Axes in output coordinates.
            Vector3 xAxis = UnitConverter.convertVector(
                    xAxisRef.toVector3D(), getCoordinateSystem(), AppContext.getInstance().getUnits());
            Vector3 yAxis = UnitConverter.convertVector(
                    yAxisRef.toVector3D(), getCoordinateSystem(), AppContext.getInstance().getUnits());
            Vector3 zAxis = UnitConverter.convertVector(
                    zAxisRef.toVector3D(), getCoordinateSystem(), AppContext.getInstance().getUnits());

            ExportUtil.putFormatted(PositionAttr.CENTER_X, Double.valueOf(center.x), data);
            ExportUtil.putFormatted(PositionAttr.CENTER_Y, Double.valueOf(center.y), data);
            ExportUtil.putFormatted(PositionAttr.CENTER_Z, Double.valueOf(center.z), data);

            ExportUtil.putFormatted(GeomAttr.LENGTH_U, Double.valueOf(lengthU), data);
            ExportUtil.putFormatted(GeomAttr.LENGTH_V, Double.valueOf(lengthV), data);

            ExportUtil.putFormatted(GeomAttr.DIR_X_X, Double.valueOf(xAxis.x), data);
            ExportUtil.putFormatted(GeomAttr.DIR_X_Y, Double.valueOf(xAxis.y), data);
            ExportUtil.putFormatted(GeomAttr.DIR_X_Z, Double.valueOf(xAxis.z), data);
            ExportUtil.putFormatted(GeomAttr.DIR_Y_X, Double.valueOf(yAxis.x), data);
            ExportUtil.putFormatted(GeomAttr.DIR_Y_Y, Double.valueOf(yAxis.y), data);
            ExportUtil.putFormatted(GeomAttr.DIR_Y_Z, Double.valueOf(yAxis.z), data);
            ExportUtil.putFormatted(GeomAttr.DIR_Z_X, Double.valueOf(zAxis.x), data);
            ExportUtil.putFormatted(GeomAttr.DIR_Z_Y, Double.valueOf(zAxis.y), data);
            ExportUtil.putFormatted(GeomAttr.DIR_Z_Z, Double.valueOf(zAxis.z), data);
        }

        return data;
    }

    @Override
    public Stream<EntrySource> getAllKeys() {
        return Stream.concat(super.getAllKeys(), Stream.of(GeomAttr.values()));
    }

    @Override
    public Object getProperty(EntrySource key)
    {
        GeomAttr attr = key.as(GeomAttr.class);

        if (attr == null) {
            return super.getProperty(key);
        }

        // Geometry attributes are export-only.
        AppLog.log.error(new StringBuilder()
            .append(strings[20])
            .append(getClass().getSimpleName())
            .append(strings[55])
            .append(String.valueOf(key))
            .toString()
        );

        return null;
    }

    @Override
    public boolean setProperty(EntrySource key, Object data, boolean notify) {
        GeomAttr attr = key.as(GeomAttr.class);

        if (attr == null) {
            return super.setProperty(key, data, notify);
        }

        // Geometry attributes are export-only.
        AppLog.log.error(new StringBuilder()
            .append(strings[1])
            .append(getClass().getSimpleName())
            .append(strings[127])
            .append(String.valueOf(key))
            .toString()
        );

        return false;
    }

    // ------------------------------------------------------
    // ------------------ Utility --------------------------
    // ------------------------------------------------------

    @Override
    public Outline buildOutline(boolean first, boolean second, double tolerance, int steps,
                                double offset, boolean closed, boolean filled) {
        return Outlines.fromPoints(getOutlinePoints() != null ? getOutlinePoints() : getControlPoints(), null);
    }

    public Outline getShapeOutline() {
        Plane basis = (isMeasured()) ? getFrame(0) : getDefaultFrame();

        if (getParam(strings[45]).equals(strings[37])) {
            return Outlines.rectangle(basis, getLengthU(), getLengthV());
        }
        return Outlines.circle(basis, getLengthU() / 2.0);
    }

    public Outline getPartnerOutline() {
        if (!(ToolConfig.findPartner(this) instanceof ShapeElement other)) return null;

        Plane toolPlane = new Plane(fitPlane != null ? fitPlane : super.plane);
        Plane matPlane = new Plane(other.fitPlane != null ? other.fitPlane : other.getMeasurement());

        matPlane.flip();

        if (getParam(strings[45]).equals(strings[56])) {
            return Outlines.rectangleBetween(toolPlane, getLengthU(), getLengthV(),
                    matPlane, other.getLengthU(), other.getLengthV(), false);
        }
        return Outlines.circleBetween(toolPlane, getLengthU() / 2.0,
                matPlane, other.getLengthU() / 2.0, false);
    }

    public double getLengthU() {
        return (placed) ? lengthU : boxWidth;
    }

    public double getLengthV() {
        return (placed) ? lengthV : boxHeight;
    }

    // ------------------------------------------------------
    // ------------------ A Template for Label Building -----
    // ------------------------------------------------------
    @Override
    public List<Pair<String, String>> getReportFields(String parentKey) {
        AbstractShapeObject holder = ToolConfig.findPartner(this);

        List<Pair<String, String>> list = new ArrayList<>();

        list.add(new Pair<>(strings[8], getStatusText()));

        String modeKey = strings[112];
        list.add(new Pair<>(modeKey, getParam(modeKey)));

        String typeKey = strings[44];
        int mode = SceneUtil.currentMode();
        list.add(new Pair<>(typeKey, getParam(typeKey)));

        list.add(new Pair<>(strings[139], getCombinedNote()));

        // Depth and width in thousandths.
        String thickness = (int) (1000.0 * boxDepth) + "" + (int) (1000.0 * boxWidth);
        list.add(new Pair<>(strings[120], thickness));

        String resist = formatParam(strings[135]);
        if ((!placed && parentKey.equals(""))
                || (holder != null && !holder.isMeasured()
                && parentKey.equals(strings[57]))) {
            resist = "";
        }
        list.add(new Pair<>(strings[33], resist));

        partner: {
            switch (parentKey.hashCode()) {
                case 80:
                    if (!parentKey.equals("")) {
                        return list;
                    }
                    list.add(new Pair<>(strings[137], getDisplayName()));
                    list.add(new Pair<>(strings[96], formatParam(strings[81])));
                    list.add(new Pair<>(strings[108], formatParam(strings[10])));
                    list.add(new Pair<>(strings[59], formatParam(strings[49])));
                    list.add(new Pair<>(strings[75], formatParam(strings[140])));
                    list.add(new Pair<>(strings[47], formatParam(strings[18])));
                    list.add(new Pair<>(strings[5], formatParam(strings[132])));
                    if (mode != 0) {
                        return list;
                    }
                    break;
                case 2622:
                    if (!parentKey.equals(strings[98])) {
                        return list;
                    }
                    break;
                case 2044322:
                    if (!parentKey.equals(strings[36])) {
                        return list;
                    }
                    break partner;
                default:
                    return list;
            }

            // Values of the partner shape.
            list.add(new Pair<>(strings[2], holder != null ? holder.getDisplayName() : ""));
            list.add(new Pair<>(strings[134], holder != null ? holder.formatParam(strings[23]) : ""));
            list.add(new Pair<>(strings[121], holder != null ? holder.formatParam(strings[131]) : ""));
            list.add(new Pair<>(strings[32], holder != null ? holder.formatParam(strings[34]) : ""));
            list.add(new Pair<>(strings[82], holder != null ? holder.formatParam(strings[21]) : ""));
            list.add(new Pair<>(strings[70], holder != null ? holder.formatParam(strings[28]) : ""));
            list.add(new Pair<>(strings[19], holder != null ? holder.formatParam(strings[27]) : ""));
            if (mode != 0) {
                return list;
            }
        }

        if (ToolConfig.isEnabled(strings[53], this)
                || ToolConfig.isEnabled(strings[71], this)) {
            list.add(new Pair<>(strings[2], getCombinedName()));

            if (ToolConfig.isEnabled(strings[69], this)) {
                list.add(new Pair<>(strings[6], formatParam(strings[97])));
            }

            if (ToolConfig.isEnabled(strings[41], this)) {
                list.add(new Pair<>(strings[138], formatParam(strings[35])));
            }
        }

        return list;
    }

    // ------------------------------------------------------
    // ------------------ Helpers --------------------------
    // ------------------------------------------------------

    @Override
    public HitInfo findHit(Point32 rayOrigin, Vector3 rayDirection) {
        if (!isPickable()) return null;
        HitInfo resultHit = null;

        if (bodySurface != null) {
            resultHit =
                    bodySurface.findHit(rayOrigin, rayDirection);
        }

        return resultHit;
    }

    static {
        // Decodes the string table; each part is XOR-ed with its key and a 7-step table.
        String[] decoded = new String[141];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0004';
        int pos = -1;
        int key = 48;
        boolean secondPart = false;

        while (true) {
            pos++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();

            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 111; break;
                    case 1: mask = 73; break;
                    case 2: mask = 25; break;
                    case 3: mask = 44; break;
                    case 4: mask = 102; break;
                    case 5: mask = 86; break;
                    default: mask = 114; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);

            decoded[count++] = new String(chars).intern();

            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }

            if (secondPart) {
                break;
            }

            data = "";
            dataLength = "".length();
            partLength = '\b';
            pos = -1;
            key = 4;
            secondPart = true;
        }

        strings = decoded;

        modeNameDefault = strings[86];
        modeNameAlt = strings[58];
        modeNameFixed = strings[37];

        renamedKeys = new HashMap<>();
        renamedKeys.put(strings[103], strings[12]);
        renamedKeys.put(strings[78], strings[63]);
        renamedKeys.put(strings[16], strings[29]);
        renamedKeys.put(strings[83], strings[79]);
        renamedKeys.put(strings[31], strings[25]);
        renamedKeys.put(strings[122], strings[123]);
        renamedKeys.put(strings[119], strings[17]);
        renamedKeys.put(strings[13], strings[107]);
        renamedKeys.put(strings[117], strings[3]);
        renamedKeys.put(strings[94], strings[101]);

        keyReplacements = new HashMap<>();
        keyReplacements.put(strings[110], strings[74]);
        keyReplacements.put(strings[60], strings[68]);
        keyReplacements.put(strings[11], strings[4]);
        keyReplacements.put(strings[26], strings[88]);
        keyReplacements.put(strings[91], strings[128]);
        keyReplacements.put(strings[109], strings[39]);
        keyReplacements.put(strings[54], strings[38]);
        keyReplacements.put(strings[0], strings[64]);
        keyReplacements.put(strings[40], strings[92]);
        keyReplacements.put(strings[50], strings[80]);
    }
}
