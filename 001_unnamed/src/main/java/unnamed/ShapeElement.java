package unnamed;

import geometry.Point2;
import geometry.Point22;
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

    private AbstractShapeObject bodySurface = null;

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
    public List<Point33> getOutlinePoints() {
        return points;
    }

    @Override
    public List<Point33> getEditedPoints() {
        return outline;
    }

    @Override
    public void initialize(Application bus, App app) {
        super.initialize(bus, app);
    }

    @Override
    public void loadSource(Accessory accessory) {
        int variant = ControlFlags.secondary();
        super.loadSource(accessory);

        if (properties == null) return;
        bodySurface = null;

        Point32 pointA = super.plane.toWorld(0.0, 0.0, -boxDepth);
        Point32 pointB = super.plane.toWorld(0.0, 0.0, 0.0);
        ShapeElement owner = this;

        shape: {
            if (lookupProperty(strings[45]).equals(strings[37])) {
                // Box body.
                bodySurface = new BoxSurface(this, null, getApp(), owner);

                ((OrientedBoxShape) bodySurface).setBounds(super.plane, -boxWidth / 2.0, -boxHeight / 2.0, -boxDepth, boxWidth / 2.0, boxHeight / 2.0, 0.0);

                boolean[] flag = new boolean[6];
                flag[2] = true;
                flag[3] = true;
                flag[4] = true;
                flag[5] = true;

                ((BoxSurface) bodySurface).setFaceFlags(flag);

                bodySurface.setModified(true);

                points = super.plane.getRectangle(0.0, 0.0, 0.0, boxWidth, boxHeight);

                plane = new TriangleMesh(points, false);

                if (variant == 0) {
                    break shape;
                }
            }

            // Default: cylinder body.
            bodySurface = new CylinderSurface(this, null, getApp(), owner);

            ((CylinderShape) bodySurface).setAxis(pointA, pointB, 0.5 * boxWidth);

            boolean[] flag = new boolean[2];

            ((CylinderShape) bodySurface).setCapFlags(flag);

            bodySurface.rebuildGeometry();

            bodySurface.setModified(true);

            // Rebuild points.
            points = Arrays.asList(ShapeFactory.circlePoints(super.plane, 0.5 * boxWidth, circleSegments));

            plane = new TriangleMesh(points, false);
        }

        if (bodySurface != null) {
            bodySurface.group = strings[136];
            bodySurface.setColors(bodySurface.isFilled(), bodySurface.isOutlined(), Color.YELLOW, null, null);
            bodySurface.type = strings[95];
        }

        // Use base name.
        String baseName = (String) properties.get(strings[77]);
        if (getName() == null || getName() == "") {
            setName(baseName, false);
        }
        cachedName = baseName;
    }

    // ------------------------------------------------------
    // ------------------ Property & Measurements ----------
    // ------------------------------------------------------
    @Override
    public PropertyMap getDimensionValues() {
        PropertyMap properties = new PropertyMap();

        // Standard shape measurements.
        fillDimensions(properties, -1, getUnitScale(), super.plane, boxWidth, boxHeight, fitPlane, getApp());

        // Compute offsets in the local frame of the start side.
        AbstractShapeObject holder = AppSettings.findPairedItem(this);
        Measurement holderPlane =
                (holder != null) ? holder.getMeasurementAt(1) : null;
        if (holderPlane != null && fitPlane != null) {
            Point32 center2D = (isStartSide())
                    ? fitPlane.getOrigin().toPoint()
                    : holderPlane.getOrigin().toPoint();
            Point32 startLocal2D = (isStartSide())
                    ? holderPlane.getOrigin().toPoint()
                    : fitPlane.getOrigin().toPoint();
            Measurement basisPlane =
                    (isStartSide()) ? super.plane : holder.getMeasurement();
            Vector3 localDelta = basisPlane.toLocal(center2D.x, center2D.y, center2D.z);
            localDelta.sub(basisPlane.toLocal(startLocal2D.x, startLocal2D.y, startLocal2D.z));

            // Store the offsets along the local X and Y axes.
            double absX = Math.abs(localDelta.x);
            double absY = Math.abs(localDelta.y);
            properties.put(Formatter.buildKey(strings[69], -1, -1, false, false, false, false, false), Double.valueOf(absX));
            properties.put(Formatter.buildKey(strings[41], -1, -1, false, false, false, false, false), Double.valueOf(absY));
        }
        return properties;
    }

    public double getDepth() {
        if (fitPlane == null || super.plane == null) return 0.0;

        AbstractShapeObject holder = AppSettings.findPairedItem(this);
        if (holder == null) return 0.0;
        Measurement holderPlane = (holder != null) ? holder.getMeasurementAt(1) : null;
        if (holderPlane == null) return 0.0;

        Point32 center2D =
                (isStartSide()) ? fitPlane.getOrigin().toPoint() : holderPlane.getOrigin().toPoint();
        Point32 startLocal2D = (isStartSide())
                ? holderPlane.getOrigin().toPoint()
                : fitPlane.getOrigin().toPoint();
        Measurement basisPlane = (isStartSide()) ? super.plane : holder.getMeasurement();
        Vector3 localDelta = basisPlane.toLocal(center2D.x, center2D.y, center2D.z);
        localDelta.sub(basisPlane.toLocal(startLocal2D.x, startLocal2D.y, startLocal2D.z));

        double absZ = Math.abs(localDelta.z);
        return Math.min(AppSettings.depthFactor * absZ, AppSettings.maxDepth);
    }

    @Override
    public ToolMode[] getToolModes() {
        if (lookupProperty(strings[45]).equals(strings[37])) {
            return super.getToolModes();
        }
        return new ToolMode[0];
    }

    // ------------------------------------------------------
    // ------------------ Draw Shape Recalculation ---------
    // ------------------------------------------------------
    @Override
    public void rebuildGeometry() {
        int mode = ControlFlags.primary();
        super.rebuildGeometry();

        fitPlane = null;
        outline = null;

        if (super.points == null) return;

        if (placed == false) {
            return;
        }

        Vector3 normal = GeometryUtil2.fitPlane(super.points, 0.0).getAxisZ().toVector();
        Point33 center = null;
        Vector3 u = null;
        Vector3 v = null;

        if (lookupProperty(strings[45]).equals(strings[37])) {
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

        fitPlane = new Measurement();
        fitPlane.setOrigin((Tuple3f) center);
        fitPlane.setAxes(u, v);

        if (lookupProperty(strings[45]).equals(strings[37])) {
            outline = super.points;

            if (mode == 0) {
                outline = Arrays.asList(ShapeFactory.circlePoints(fitPlane, getLengthU() / 2.0, circleSegments));
            }
        } else {
            outline =
                    Arrays.asList(ShapeFactory.circlePoints(fitPlane, getLengthU() / 2.0, circleSegments));
        }

        labelHeight = handleScale * (float) Math.max(lengthU, lengthV);

        notifyChanged(true);
    }

    // ------------------------------------------------------
    // ------------------ Prop. Fetching & Dynamic Func. ---
    // ------------------------------------------------------

    public AbstractShapeObject getBodySurface() {
        return bodySurface;
    }

    @Override
    public double distanceTo(double x, double y, double z) {
        int mode = ControlFlags.primary();
        Measurement basis = (placed) ? fitPlane : super.plane;

        double distance = Double.POSITIVE_INFINITY;

        if (lookupProperty(strings[45]).equals(strings[37])) {
            SignedDistanceField activeField = plane;

            // Calculate distance.
            if (activeField != null && activeField.isValid()) {
                distance = activeField.valueAt(x, y, z);
                if (mode == 0) {
                    distance = Math.abs(LineMath.circleDistance(basis.toLocal(x, y, z).x, basis.toLocal(x, y, z).y, 0.0, 0.0, getLengthU() / 2.0));
                }
            }
        } else {
            distance =
                    Math.abs(LineMath.circleDistance(basis.toLocal(x, y, z).x, basis.toLocal(x, y, z).y, 0.0, 0.0, getLengthU() / 2.0));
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
    public ElementBuilder getSelectionBounds() {
        ElementBuilder builder = new ElementBuilder();

        if (bodySurface != null) {
            builder.add(bodySurface.getBounds());
        }

        List<Point33> pts = getEditedPoints();

        if (CollectionUtils.isEmpty(pts) == false) {
            builder.add(hitTester.hitTest(pts));
        }

        return builder;
    }

    @Override
    public List<Point32> getPathPoints(Point32 center) {
        return null;
    }

    @Override
    public String getName() {
        if (!CollectionUtils.isEmpty(labels)) {
            return labels.get(0);
        }

        if (cachedName != null) {
            return cachedName;
        }
        return "";
    }

    @Override
    public int getMinimumVersion() {
        int level = versionFor(Formatter.prefixName(strings[73]));
        if (level != 1) {
            return level;
        }
        level = versionFor(Formatter.prefixName(strings[84]));
        if (level != 1) {
            return level;
        }
        level = versionFor(Formatter.prefixName(strings[62]));
        if (level != 1) {
            return level;
        }
        level = versionFor(Formatter.prefixName(strings[89]));
        if (level != 1) {
            return level;
        }
        level = versionFor(Formatter.prefixName(strings[105]));
        if (level != 1) {
            return level;
        }
        level = versionFor(Formatter.prefixName(strings[48]));
        if (level != 1) {
            return level;
        }
        level = versionFor(Formatter.prefixName(strings[102]));
        if (level != 1) {
            return level;
        }
        return 1;
    }

    @Override
    public List<String> getFieldNames() {
        return super.getFieldNames();
    }

    @Override
    public void applyProperties(List<String> lines, Batch context) {
        super.applyProperties(lines, context);
        loadSource((Accessory) null);
        rebuildGeometry();
        updateDisplay();
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    // ------------------------------------------------------
    // ------------------ Type & Category ------------------
    // ------------------------------------------------------
    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    @Deprecated
    public String getTypeName() {
        String s = lookupProperty(strings[133]);
        if (s != null && strings[104].equalsIgnoreCase(s)) {
            return strings[15];
        }

        String t = lookupProperty(strings[45]);
        if (strings[58].equalsIgnoreCase(t)) {
            return strings[58];
        }
        if (strings[37].equalsIgnoreCase(t)) {
            return strings[37];
        }

        return getType();
    }

    public Date getStartTime() {
        if (hasImage() && isStartSide()) {
            return new Date();
        }
        return null;
    }

    public Date getEndTime() {
        if (hasImage() && !isStartSide()) {
            return new Date();
        }
        return null;
    }

    public boolean isStartSide() {
        return getName().endsWith(strings[114]);
    }

    protected Formatter mapProperty(Formatter property) {
        if (property == null) return null;

        String newKey = null;
        boolean start = isStartSide();

        // Replace properties.
        newKey = keyReplacements.get(property.normalizedName);
        if (newKey != null) {
            return (start) ? null :
                new Formatter(property.rawName.replace(property.normalizedName, newKey));
        }

        // Renamed properties are kept on the start side only.
        if (renamedKeys.containsKey(property.normalizedName)) {
            return (start) ? property : null;
        }

        return property;
    }

    // ------------------------------------------------------
    // ------------------ Work with Properties -------------
    // ------------------------------------------------------
    public String getCombinedName() {
        AbstractShapeObject holder = AppSettings.findPairedItem(this);

        String toolName = getDisplayName();
        String matName =
                holder != null ? holder.getDisplayName() : null;

        return combine(toolName, matName, isStartSide(), strings[67]);
    }

    public String getCombinedNote() {
        int mode = ControlFlags.primary();
        boolean startState = isStartSide();
        AbstractShapeObject holder = AppSettings.findPairedItem(this);

        String first;
        String second;

        if (startState) {
            first = getComments();
            second = holder != null ? holder.getComments() : null;
        } else {
            first = holder != null ? holder.getComments() : null;
            second = getComments();
        }

        if (first == null && second == null) return null;
        if ("".equals(first) && "".equals(second)) return "";

        String combined = !CollectionUtils.isBlank(first) ? first : "";
        if (!CollectionUtils.isBlank(second)) {
            if (!CollectionUtils.isBlank(combined)) {
                combined = combined + "\n" + second;
                if (mode != 0) {
                    return combined;
                }
            }
            combined = second;
        }

        return combined;
    }

    public String getCombinedValue() {
        boolean startState = isStartSide();
        String toolValue = getDescription();
        AbstractShapeObject holder = AppSettings.findPairedItem(this);
        String matValue =
                holder != null ? holder.getDescription() : null;
        return combine(toolValue, matValue, startState, "");
    }

    private static String combine(String tool, String material,
                                  boolean toolFirst, String separator) {
        String first = toolFirst ? tool : material;
        String second = toolFirst ? material : tool;

        if (first == null && second == null) return null;
        if ("".equals(first) && "".equals(second)) return "";

        if (CollectionUtils.isBlank(first)) {
            first = "";
        }

        if (CollectionUtils.isBlank(second)) {
            second = "";
        }

        return first + separator + second;
    }

    @Displayed
    public String getCategoryName() {
        return strings[66];
    }

    @Displayed
    public String getLocalizedTypeName() {
        String typeName = getTypeName();
        if (typeName.equals(strings[72])) {
            return Messages.format(strings[51]);
        }
        if (typeName.equals(strings[129])) {
            return Messages.format(strings[118]);
        }
        if (typeName.equals(strings[37])) {
            return Messages.format(strings[52]);
        }
        return Messages.format(strings[46]);
    }

    @Override
    public PropertyMap addStyleProperties(String name, PropertyMap base) {
        if (super.plane == null) {
            return null;
        }
        PropertyMap result = super.addStyleProperties(name, base);
        ScanSettings settings = (ScanSettings) result.get(strings[22]);
        settings.fromShape = true;
        Path path = Paths.get(AppPaths2.getInstance().getDataDirectory(), Long.toString(getId()));
        settings.outputPath = path;
        settings.fileName = strings[115];
        settings.basePath = path;

        // Frame moved to half the depth.
        Measurement midPlane = new Measurement(super.plane);
        midPlane.moveTo((Tuple3d) super.plane.toWorld(0.0, 0.0, -0.5 * boxDepth));
        settings.setFrame(midPlane);
        settings.setReference(midPlane, getApp());
        settings.setOffsetX(AppSettings.xOffset);
        settings.setOffsetY(AppSettings.yOffset);
        settings.setOffsetZ(AppSettings.zOffset);
        settings.setRotation(AppSettings.rotation);
        settings.clipToShape = true;
        settings.mirrored = isDoubleSided() ? AppSettings.mirrorDefault : false;
        settings.smoothed = AppSettings.smoothDefault;
        settings.filled = AppSettings.fillDefault;
        settings.inverted = AppSettings.invertDefault;
        settings.passes = 2;
        return result;
    }

    @Override
    public boolean tryFinishCreation() {
        int variant = ControlFlags.secondary();
        if (super.plane == null) {
            return false;
        }
        Measurement base = getMeasurement();
        if (base == null) {
            return false;
        }

        corners: {
            if (lookupProperty(strings[45]).equals(strings[37])) {
                super.points = base.getRectangle(0.0, 0.0, 0.0, boxWidth, boxHeight);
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
        rebuildGeometry();
        bakeTexture();
        rebuildGeometry();
        lockedState = baseState;
        placed = true;
        setModified(true);
        return true;
    }

    @Override
    public boolean bakeTexture() {
        if (!hasImage()) {
            return false;
        }
        if (fitPlane == null) {
            return false;
        }
        Dimensions calibration = getDimensions();
        if (calibration == null) {
            return false;
        }
        Measurement base = getMeasurement();
        BufferedImage image = getImageItem(0).getImage();
        if (image == null) {
            return false;
        }
        int imageWidth = image.getWidth();
        double scale = calibration.width / imageWidth;

        List contour;
        if (lookupProperty(strings[45]).equals(strings[37])) {
            Point2 searchSize = new Point2(boxWidth + 2.0 * AppSettings.searchMargin, boxHeight + 2.0 * AppSettings.searchMargin);
            contour = EdgeDetector.detectRectangle(image, scale, base, AppSettings.edgeThreshold, null, searchSize, null);
        } else {
            double searchRadius = 0.5 * boxWidth + AppSettings.searchMargin;
            contour = EdgeDetector.detectCircle(image, scale, base, AppSettings.edgeThreshold, null, searchRadius, 0.0);
        }

        if (CollectionUtils.isEmpty(contour)) {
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
            rebuildGeometry();
            lockedState = baseState;
            placed = true;
            setModified(true);
            invalidate();
            return true;
        }
        return false;
    }

    // ------------------------------------------------------
    // ------------------ 3D Building ----------------------
    // ------------------------------------------------------
    @Override
    public void addToScene(BranchGroup scene,
                             Validator validator,
                             SceneContext context)
    {
        int mode = ControlFlags.primary();
        int level = getRenderMode();
        String renderType = keyOf(validator.getDocument());
        SkeletonJoint handleState = new SkeletonJoint(validator);
        boolean isHighlighted = isHighlighted();

        boolean isEmphasized =
                isMarked();

        // Render handles only while they are active.
        if (handleState.isAttached()) {
            GeometryUtil2.buildSceneNodes(scene, getEditedPoints(), getOutlinePoints(),
                                super.plane, validator, AppSettings.showSolids,
                                false, false, true,
                                level, "", true,
                                isHighlighted, isEmphasized, getSegmentCount(true), getPositionAttr(), -1);

            if (mode != 0) {
                addSelection(scene, validator);
                return;
            }
        }

        // Select style from render level.
        String materialRole = level == 1 ? strings[99] : level == 0 ? strings[87] : strings[14];

        // Retrieve color.
        Color shapeColor = Validator.colorForRole(ColorRole.UNSELECTED, materialRole,
                getPositionAttr(), null, validator);

        // Render solid body geometry.
        if (AppSettings.showSolids && bodySurface != null) {
            bodySurface.addToScene(scene, validator, context);

            List<Point33> pointList = getOutlinePoints();
            LineBuilder.addLines(scene, pointList, shapeColor,
                    strings[43], true, false, 0.0F, false, validator, isHighlighted,
                    isEmphasized, false, renderType);

            double axisLen = 0.3 * Math.min(getLengthU(), getLengthV());
            GeometryUtil2.addMarker(scene, validator, super.plane, axisLen,
                                1, strings[100], getPositionAttr(), isHighlighted, isEmphasized, renderType);
        }

        // Finish with the shape outline.
        if (placed && getEditedPoints() != null && getEditedPoints().size() >= 3) {
            ColorRole outlineRole = ColorRole.UNSELECTED;
            style: {
                if (getSelectedIndex() != -1) {
                    outlineRole = ColorRole.SELECTED;
                    if (mode != 0) {
                        break style;
                    }
                }
                if (getHoverIndex() != -1) {
                    outlineRole = ColorRole.HOVERED;
                }
            }

            Appearance outAppearance =
                    Validator.createAppearance(outlineRole, materialRole, renderType,
                            false, null, getPositionAttr(), validator,
                                false);
            AppearanceConfig.applyColor(outAppearance, shapeColor);

            Shape3D canvas =
                    LineBuilder.createLines(getEditedPoints(), true, getTransform(), 0.0F,
                            AppearanceFactory.toVectorCopy(shapeColor), 1.0F, 0);
            if (canvas != null) {
                canvas.setAppearance(outAppearance);
                scene.addChild(canvas);
            }
        }

        // Apply decoration on shape.
        addSelection(scene, validator);
    }

    // ------------------------------------------------------
    // ------------------ Overlay on Canvas ----------------
    // ------------------------------------------------------
    @Override
    public void drawSelection(Validator validator, Graphics2D g) {
        drawOutline(validator, g);

        Color vertexColor = Validator.colorForRole(ColorRole.SELECTED_VERTEX, "",
                getPositionAttr(), null, validator);

        // Vertex positions.
        List worldPts = toWorldPoints(super.points);
        if (CollectionUtils.isEmpty(worldPts) || super.plane == null || getPointCount() <= 1) {
            drawBase(validator, g);
            return;
        }

        SkeletonJoint handleState = new SkeletonJoint(validator);

        boolean show = handleState.isAttached() || getSelectedIndex() != -1;
        if (show) {
            for (int i = 0; i < worldPts.size(); i++) {
                int radius = (i != getSelectedIndex()) ? 6 : 12;
                Composite comp =
                        (i != getSelectedIndex()) ? AppearanceFactory.midAlphaComposite : AppearanceFactory.highAlphaComposite;

                Painter.drawVertex((Point32) worldPts.get(i), radius, validator, g,
                        getPositionAttr(), vertexColor, true, true, comp);
            }
        }

        drawBase(validator, g);
    }

    // ------------------------------------------------------
    // ------------------ Hit & Snap -----------------------
    // ------------------------------------------------------
    @Override
    public boolean canEditSelection(Settings2 settings, Validator validator) {
        if (isLocked()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean handleMouseEdit(Settings2 settings, Validator validator, UiEvent event,
                           int screenX, int screenY,
                           Point32 hitPointOut,
                           boolean allowAlphaHit, ImageItem imageRef) {
        int mode = ControlFlags.primary();
        boolean hit = false;

        SkeletonJoint handleState = new SkeletonJoint(validator);
        int handleMode = handleState.primary;

        // Pick against the handle frame while handles are active.
        Measurement controlPlane =
                handleState.isAttached() ? handleState.frameOf(this) : fitPlane;

        // Pick ray from the screen position.
        PickRay ray = new PickRay(validator,
                new Point22(screenX, screenY),
                new Point22(event.x, event.y), getApp());
        Point32 start = ray.nearPoint();
        Point32 end = ray.farPoint();

        pick: {
            if (handleMode == 2) {
                if (lookupProperty(strings[45]).equals(strings[37])) {
                    hit = applyEdit(settings, controlPlane, start, end, false);
                }
                if (mode != 0) {
                    break pick;
                }
            }

            if (lookupProperty(strings[45]).equals(strings[37])) {
                hit = applyEdit(settings, controlPlane, start, end, event.additive);
                if (mode == 0) {
                    hit = applyEdit(settings, controlPlane, start, end, false);
                }
            } else {
                // Geometry based hit test.
                hit = applyEdit(settings, controlPlane, start, end, false);
            }
        }

        if (hit) {
            notifyChanged();
            invalidate();
            rebuildGeometry();
        }

        return hit;
    }

    @Override
    public int findVertexAt(int clickX, int clickY, Validator validator,
                         Point32 hintPoint, double tolerance) {
        if (CollectionUtils.isEmpty(super.points)) {
            return -1;
        }

        // Vertex selection.
        return PickUtil.pickPoint(clickX, clickY,
                toWorldPoints(super.points), null, true, validator, tolerance);
    }

    // ------------------------------------------------------
    // ------------------ Prop. Mgmt -----------------------
    // ------------------------------------------------------
    @Override
    public PropertyMap saveState() {
        PropertyMap properties = super.saveState();

        List<Point33> clonePts = new ArrayList<>(super.points.size());
        for (Point33 pt : super.points) {
            clonePts.add(new Point33(pt));
        }
        properties.put(strings[130], clonePts);

        AbstractShapeObject ref = getParent();
        if (ref != null) {
            properties.put(strings[9], Integer.valueOf(ref.getLevel()));
        }

        return properties;
    }

    // ------------------------------------------------------
    // ------------------ Vertex Dragging ------------------
    // ------------------------------------------------------
    @Override
    public void restoreState(DataStore state, Transform transform) {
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
            rebuildGeometry();
            notifyChanged();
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
        int variant = ControlFlags.secondary();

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

        if (CollectionUtils.isEmpty(activeIndices)) {
            return false;
        }

        for (int idx : activeIndices) {
            // Transform the original position.
            Point32 shifted = Vectors.transform(new Point32(oldPts.get(idx)), transform);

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
    public boolean readLegacy(DataInputStream in,
                            String modeNode,
                            String orientNode) {
        super.readLegacy(in, modeNode, orientNode);

        String type = modeNode != null ? modeNode : strings[125];
        type = type.trim();
        type = type.toLowerCase();

        try {
            loadSource((Accessory) null);
            rebuildGeometry();
            updateDisplay();
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.describe(e));
            return false;
        }

        return true;
    }

    // ------------------------------------------------------
    // ------------------ Data Transfer --------------------
    // ------------------------------------------------------
    @Override
    public Map<EntrySource, String> getPropertyNames() {
        Map<EntrySource, String> names = super.getPropertyNames();
        names.put(PositionAttr.CENTER_X, strings[7]);
        names.put(PositionAttr.CENTER_Y, strings[61]);
        names.put(PositionAttr.CENTER_Z, strings[65]);
        names.put(PropertyId.WIDTH, strings[90]);
        names.put(PropertyId.HEIGHT, strings[111]);
        names.put(PropertyId.DIR_X_X, strings[124]);
        names.put(PropertyId.DIR_X_Y, strings[42]);
        names.put(PropertyId.DIR_X_Z, strings[30]);
        names.put(PropertyId.DIR_Y_X, strings[116]);
        names.put(PropertyId.DIR_Y_Y, strings[76]);
        names.put(PropertyId.DIR_Y_Z, strings[126]);
        names.put(PropertyId.DIR_Z_X, strings[93]);
        names.put(PropertyId.DIR_Z_Y, strings[106]);
        names.put(PropertyId.DIR_Z_Z, strings[24]);
        return names;
    }

    @Override
    public Map<EntrySource, String> getPropertyValues() {
        Map<EntrySource, String> data = super.getPropertyValues();

        Measurement ref = getMeasurementAt(1);
        if (ref != null) {
            // Center in output coordinates.
            Point32 center = ConfigKey.toScenePoint(
                    ref.getCenter().toPoint(), getApp(), AppContext.getInstance().getFormat());

            Vector32 xAxisRef = ref.getAxisX();
            Vector32 yAxisRef = ref.getAxisY();
            Vector32 zAxisRef = ref.getAxisZ();

            // Axes in output coordinates.
            Vector3 xAxis = ConfigKey.toSceneVector(
                    xAxisRef.toVector(), getApp(), AppContext.getInstance().getFormat());
            Vector3 yAxis = ConfigKey.toSceneVector(
                    yAxisRef.toVector(), getApp(), AppContext.getInstance().getFormat());
            Vector3 zAxis = ConfigKey.toSceneVector(
                    zAxisRef.toVector(), getApp(), AppContext.getInstance().getFormat());

            ExportUtil.putFormatted(PositionAttr.CENTER_X, Double.valueOf(center.x), data);
            ExportUtil.putFormatted(PositionAttr.CENTER_Y, Double.valueOf(center.y), data);
            ExportUtil.putFormatted(PositionAttr.CENTER_Z, Double.valueOf(center.z), data);

            ExportUtil.putFormatted(PropertyId.WIDTH, Double.valueOf(lengthU), data);
            ExportUtil.putFormatted(PropertyId.HEIGHT, Double.valueOf(lengthV), data);

            ExportUtil.putFormatted(PropertyId.DIR_X_X, Double.valueOf(xAxis.x), data);
            ExportUtil.putFormatted(PropertyId.DIR_X_Y, Double.valueOf(xAxis.y), data);
            ExportUtil.putFormatted(PropertyId.DIR_X_Z, Double.valueOf(xAxis.z), data);
            ExportUtil.putFormatted(PropertyId.DIR_Y_X, Double.valueOf(yAxis.x), data);
            ExportUtil.putFormatted(PropertyId.DIR_Y_Y, Double.valueOf(yAxis.y), data);
            ExportUtil.putFormatted(PropertyId.DIR_Y_Z, Double.valueOf(yAxis.z), data);
            ExportUtil.putFormatted(PropertyId.DIR_Z_X, Double.valueOf(zAxis.x), data);
            ExportUtil.putFormatted(PropertyId.DIR_Z_Y, Double.valueOf(zAxis.y), data);
            ExportUtil.putFormatted(PropertyId.DIR_Z_Z, Double.valueOf(zAxis.z), data);
        }

        return data;
    }

    @Override
    public Stream<EntrySource> streamPropertyKeys() {
        return Stream.concat(super.streamPropertyKeys(), Stream.of(PropertyId.values()));
    }

    @Override
    public Object getProperty(EntrySource key)
    {
        PropertyId attr = key.unwrap(PropertyId.class);

        if (attr == null) {
            return super.getProperty(key);
        }

        // Geometry attributes are export-only.
        AppLog.logger.error(new StringBuilder()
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
        PropertyId attr = key.unwrap(PropertyId.class);

        if (attr == null) {
            return super.setProperty(key, data, notify);
        }

        // Geometry attributes are export-only.
        AppLog.logger.error(new StringBuilder()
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

    public Outline buildOutline(boolean first, boolean second, double tolerance, int steps,
                                double offset, boolean closed, boolean filled) {
        return Outlines.fromPoints(getEditedPoints() != null ? getEditedPoints() : getOutlinePoints(), null);
    }

    public Outline getShapeOutline() {
        Measurement basis = (hasImage()) ? getMeasurementAt(0) : getMeasurement();

        if (lookupProperty(strings[45]).equals(strings[37])) {
            return Outlines.rectangle(basis, getLengthU(), getLengthV());
        }
        return Outlines.circle(basis, getLengthU() / 2.0);
    }

    public Outline getPartnerOutline() {
        if (!(AppSettings.findPairedItem(this) instanceof ShapeElement other)) return null;

        Measurement toolPlane = new Measurement(fitPlane != null ? fitPlane : super.plane);
        Measurement matPlane = new Measurement(other.fitPlane != null ? other.fitPlane : other.getMeasurement());

        matPlane.flip();

        if (lookupProperty(strings[45]).equals(strings[56])) {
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
    public List<Pair<String, String>> getInfoPairs(String parentKey) {
        AbstractShapeObject holder = AppSettings.findPairedItem(this);

        List<Pair<String, String>> list = new ArrayList<>();

        list.add(new Pair<>(strings[8], getCreatedBy()));

        String modeKey = strings[112];
        list.add(new Pair<>(modeKey, lookupProperty(modeKey)));

        String typeKey = strings[44];
        int mode = ControlFlags.primary();
        list.add(new Pair<>(typeKey, lookupProperty(typeKey)));

        list.add(new Pair<>(strings[139], getCombinedNote()));

        // Depth and width in thousandths.
        String thickness = (int) (1000.0 * boxDepth) + "" + (int) (1000.0 * boxWidth);
        list.add(new Pair<>(strings[120], thickness));

        String resist = formatRange(strings[135]);
        if ((!placed && parentKey.equals(""))
                || (holder != null && !holder.hasImage()
                && parentKey.equals(strings[57]))) {
            resist = "";
        }
        list.add(new Pair<>(strings[33], resist));

        partner: {
            switch (parentKey.hashCode()) {
                case 0:
                    if (!parentKey.equals("")) {
                        return list;
                    }
                    list.add(new Pair<>(strings[137], getDisplayName()));
                    list.add(new Pair<>(strings[96], formatRange(strings[81])));
                    list.add(new Pair<>(strings[108], formatRange(strings[10])));
                    list.add(new Pair<>(strings[59], formatRange(strings[49])));
                    list.add(new Pair<>(strings[75], formatRange(strings[140])));
                    list.add(new Pair<>(strings[47], formatRange(strings[18])));
                    list.add(new Pair<>(strings[5], formatRange(strings[132])));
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
            list.add(new Pair<>(strings[134], holder != null ? holder.formatRange(strings[23]) : ""));
            list.add(new Pair<>(strings[121], holder != null ? holder.formatRange(strings[131]) : ""));
            list.add(new Pair<>(strings[32], holder != null ? holder.formatRange(strings[34]) : ""));
            list.add(new Pair<>(strings[82], holder != null ? holder.formatRange(strings[21]) : ""));
            list.add(new Pair<>(strings[70], holder != null ? holder.formatRange(strings[28]) : ""));
            list.add(new Pair<>(strings[19], holder != null ? holder.formatRange(strings[27]) : ""));
            if (mode != 0) {
                return list;
            }
        }

        if (AppSettings.hasGroupMemberItem(strings[53], this)
                || AppSettings.hasGroupMemberItem(strings[71], this)) {
            list.add(new Pair<>(strings[2], getCombinedName()));

            if (AppSettings.hasGroupMemberItem(strings[69], this)) {
                list.add(new Pair<>(strings[6], formatRange(strings[97])));
            }

            if (AppSettings.hasGroupMemberItem(strings[41], this)) {
                list.add(new Pair<>(strings[138], formatRange(strings[35])));
            }
        }

        return list;
    }

    // ------------------------------------------------------
    // ------------------ Helpers --------------------------
    // ------------------------------------------------------

    @Override
    public HitInfo intersect(Point32 rayOrigin, Vector3 rayDirection) {
        if (!isPickingContributor()) return null;
        HitInfo resultHit = null;

        if (bodySurface != null) {
            resultHit =
                    bodySurface.intersect(rayOrigin, rayDirection);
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
