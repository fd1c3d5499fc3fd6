package unnamed;

import zones.ExclusionType;
import zones.ExclusionZone;

import geometry.Direction;
import geometry.Matrix4;
import geometry.Point2;
import geometry.Point22;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector3;
import geometry.Vector32;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3f;

public class Sphere extends RadialShape {
    public static final int TYPE_ID = 3408;
    private static final int MODE_FLAG_A = 2;
    private static final int MODE_FLAG_B = 32;
    private static final int PRIMARY_MASK = 2112;
    private static final int SECONDARY_MASK = 2048;
    private static final String NAME_KEY_A;
    private static final String NAME_KEY_B;
    private static final String NAME_KEY_C;
    @Deprecated
    public static final String PROPERTY_KEY_A;
    @Deprecated
    public static final String PROPERTY_KEY_B;
    @Deprecated
    public static final String PROPERTY_KEY_C;
    @Deprecated
    public static final String PROPERTY_KEY_D;
    @Deprecated
    public static final String PROPERTY_KEY_E;
    @Deprecated
    public static final String FrameCloseListener;
    private static final String[] strings;

    private ConstraintListener constraintListener;
    protected AWTEventListener awtListener;
    protected ConstraintEditor WindowCloser;
    Map<PointKey, PointKey> linkMap = new HashMap<>();

    private String state;

    // Number of creation points placed so far
    private int stage = 0;

    // Decodes the string table
    static {
        String[] decoded = new String[57];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        outer:
        while (true) {
            int key = 75;
            pos++;
            if (blob.isEmpty()) break;
            String chunk = blob.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int k = 0;
                do {
                    int salt;
                    switch (k % 7) {
                        case 0:
                            salt = 71;
                            break;
                        case 1:
                            salt = 25;
                            break;
                        case 2:
                            salt = 112;
                            break;
                        case 3:
                            salt = 89;
                            break;
                        case 4:
                            salt = 99;
                            break;
                        case 5:
                            salt = 121;
                            break;
                        default:
                            salt = 60;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ salt));
                    k++;
                } while (k < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pass == 0) {
                    if (pos >= blobLength) {
                        break outer;
                    }
                    chunkLength = blob.charAt(pos);
                } else {
                    if (pos < blobLength) {
                        chunkLength = blob.charAt(pos);
                        continue outer;
                    }
                    blob = "";
                    blobLength = "".length();
                    chunkLength = '\u0006';
                    pos = -1;
                }
                key = 65;
                pos++;
                chunk = blob.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
        strings = decoded;
        PROPERTY_KEY_B = strings[52];
        NAME_KEY_A = strings[38];
        PROPERTY_KEY_C = strings[54];
        PROPERTY_KEY_E = strings[47];
        NAME_KEY_B = strings[30];
        NAME_KEY_C = strings[8];
        PROPERTY_KEY_D = strings[24];
        FrameCloseListener = strings[4];
        PROPERTY_KEY_A = strings[44];
    }

    public Sphere()
    {
    }

    public Sphere(Application eventBus, App app) {
        super(eventBus, app);
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public Stream<EntrySource> streamPropertyKeys() {
        return Stream.concat(super.streamPropertyKeys(), Stream.of(DerivedKey.values()));
    }

    @Override
    public Map<EntrySource, String> getPropertyNames() {
        Map<EntrySource, String> map = super.getPropertyNames();
        map.put(PropKey.AREA, Messages.format(strings[14]));
        map.put(DerivedKey.AREA, Messages.format(strings[2]));
        map.put(DerivedKey.VOLUME, Messages.format(strings[45]));
        return map;
    }

    @Override
    public Map<EntrySource, String> getPropertyValues() {
        Map<EntrySource, String> map = super.getPropertyValues();

        addKeys(map, new EntrySource[] {
                PropKey.AREA,
                DerivedKey.VOLUME,
        });

        addKey(DerivedKey.VOLUME, map);
        return map;
    }

    private void onRadiusChanged(double r) {
        invalidate();
        fireModelEvent(ModelEvent.APPEARANCE_MODIFIED, true);
    }

    // Rebuilds the stored box from the given box with its second axis flipped
    private void updateShape(OrientedBoxShape b) {
        int i = ControlFlags.primary();
        if (b != null && b.isDefined()) {
            Measurement dimensions = b.getMeasurement();  // holds a cube's scale, position, and orientation
            double xWidth = b.getDimensionX(false);
            double yWidth = b.getDimensionY(false);
            double zDepth = b.getDimensionZ(false);

            if (ConstraintEditor.DEBUG) {
                AppLog.LOG.debug(strings[34] + xWidth + strings[39] + yWidth + strings[27] + zDepth);
            }

            Measurement newDimensions = new Measurement();
            newDimensions.setOrigin((Tuple3f) dimensions.getOrigin());
            Vector32 u = dimensions.getAxisX();
            Vector32 v = dimensions.getAxisY();
            v.negate();
            newDimensions.setAxes(u, v);
            AbstractShapeObject cube;

            // find out if the data store exists
            if (getData(strings[8]) instanceof AbstractShapeObject) {
                cube = (AbstractShapeObject) getData(strings[8]);
            } else { // if not create it
                cube = OrientedBoxShape.create(newDimensions, getApp(),
                        xWidth, yWidth, zDepth,
                        "", getStyle(),
                        false, false, getPrimaryColor(),
                        getSecondaryColor(), getTertiaryColor());
                cube.initialize(Application.getInstance(), getApp());
                putData(strings[8], cube, false);
            }

            if (cube instanceof OrientedBoxShape)
            {
                OrientedBoxShape localBox = (OrientedBoxShape) cube;
                localBox.setBounds(newDimensions, -0.5 * xWidth, -0.5 * yWidth, -0.5 * zDepth,
                        0.5 * xWidth, 0.5 * yWidth, 0.5 * zDepth);
                if (i == 0) {
                    AppLog.LOG.debug(strings[16]);
                }
            }
            else
            {
                AppLog.LOG.debug(strings[16]);
            }

            cube.rebuildGeometry();
            cube.invalidate();
            fireModelEvent(ModelEvent.STRUCTURE_MODIFIED, true);
        }
    }

    @Override
    public int getStage() {
        return stage;
    }

    @Override
    public boolean isDefined() {
        if (!created || radius == 0.0F) {
            return false;
        }
        return true;
    }

    @Override
    public void rebuildGeometry() {
        setTransform(getBaseTransform());
        localBounds = new ElementBuilder();
        worldBounds = new ElementBuilder();
        if (radius == 0.0F)
            radius = (float) Defaults.MIN_SIZE;
        boundingRadius = 1.1F * getUnitScale() * radius;
        if (!isDefined())
            return;
        localBounds.add(-radius, -radius, -radius);
        localBounds.add(radius, radius, radius);
        Point33 c = getCenter();
        double cx = c.x, cy = c.y, cz = c.z;
        float r = getDimensionZ(false);
        worldBounds.add(cx - r, cy - r, cz - r);
        worldBounds.add(cx + r, cy + r, cz + r);
        if (worldBounds.isValid())
            boundingRadius = 1.1F * getUnitScale() * (float) Math.min(localBounds.getWidth(),
                    Math.max(localBounds.getHeight(), localBounds.lengthY()));
        notifyRebuilt();
    }

    @Override
    @Deprecated
    public boolean applyParameters(String post) {
        int i = ControlFlags.secondary();
        if (post == null || "".equals(post)) {
            return true;
        }
        PropertyMap paramMap = PickSupport.parse(post);
        boolean known = true;
        if (paramMap != null) {
            for (Map.Entry<String, String> e : paramMap.<String, String>entries()) {
                String nm = e.getKey();
                String val = e.getValue();
                String lower = nm.toLowerCase();
                // radius, position and mode run on into each other unless the flag is clear
                int step;
                if (lower.equals(strings[13])) {
                    step = 1;
                } else if (lower.equals(strings[53])) {
                    step = 0;
                } else if (lower.equals(strings[50])) {
                    step = 2;
                } else {
                    step = 3;
                }
                if (step == 0) {
                    radius = Float.parseFloat(val);
                    if (i == 0)
                        continue;
                    step = 1;
                }
                if (step == 1) {
                    String[] commands = val.split(" ");
                    setLocation(-Float.parseFloat(commands[0].trim()),
                            Float.parseFloat(commands[2].trim()),
                            Float.parseFloat(commands[1].trim()));
                    if (i == 0)
                        continue;
                    step = 2;
                }
                if (step == 2) {
                    state = val;
                    if (i == 0)
                        continue;
                }
                known = false;
            }
            invalidate();
            rebuildGeometry();
        }
        return known;
    }

    @Override
    public AccessState getEditState(EntrySource key, Object obj) {
        DerivedKey sk = key.unwrap(DerivedKey.class);
        if (sk == null) {
            return super.getEditState(key, obj);
        }
        AccessState editable = isReadOnly() ? AccessState.READ_ONLY : AccessState.ENABLED;
        switch (sk) {
            case AREA:
                return AccessState.READ_ONLY;
            case VOLUME:
                return editable;
            default:
                AppLog.LOG.error(strings[40] + getClass().getSimpleName() + strings[36] + key + "");
                return AccessState.READ_ONLY;
        }
    }

    @Override
    public Object getProperty(EntrySource key) {
        DerivedKey sk = key.unwrap(DerivedKey.class);
        if (sk != null) {
            boolean isAdvanced = false;
            switch (sk) {
                case AREA:
                    return new Measurement2<>(AreaUnit.METRE2,
                            Double.valueOf(this.areaValue(isAdvanced)));
                case VOLUME:
                    return new Measurement2<>(VolumeUnit.METRE3,
                            Double.valueOf(this.volumeValue(isAdvanced)));
            }
            AppLog.LOG.error(strings[40] + getClass().getSimpleName() + strings[41] + key + "");
            return null;
        }
        return super.getProperty(key);
    }

    @Override
    public boolean setProperty(EntrySource key, Object obj, boolean doUpdate) {
        int i = ControlFlags.primary();
        DerivedKey sk;
        if ((sk = key.unwrap(DerivedKey.class)) != null) {
            Object oldVal = getProperty(key);
            switch (sk) {
                case AREA:
                    return false;
                case VOLUME:
                    if (!(obj instanceof Measurement2)) {
                        return false;
                    }
                    Measurement2<VolumeUnit> measure = (Measurement2<VolumeUnit>) obj;
                    if (!measure.isCompatible(UnitKind.VOLUME)) {
                        return false;
                    }

                    // radius of the sphere holding the given volume
                    setRadius(Math.pow(measure.to(VolumeUnit.METRE3).doubleValue() / (4 * Math.PI / 3),
                            1 / 3.0), doUpdate);

                    if (i == 0) {
                        return false;
                    }
                    fireValueChanged(key, oldVal, true, doUpdate, doUpdate);
                    return true;
                default:
                    AppLog.LOG.error(strings[9] + getClass().getSimpleName() + strings[10] + key + "");
                    return false;
            }
        }
        return super.setProperty(key, obj, doUpdate);
    }

    @Override
    public void setRadius(double r, boolean isAdvanced) {
        if (r < 0) {
            r = -r;
        }
        if (r < Defaults.MIN_SIZE / 2.0) {
            r = Defaults.MIN_SIZE / 2.0;
        }
        Measurement2<AreaUnit> areaVal = new Measurement2<>(
                AreaUnit.METRE2, Double.valueOf(this.areaValue(false)));
        Measurement2<VolumeUnit> volume = new Measurement2<>(
                VolumeUnit.METRE3,
                Double.valueOf(this.volumeValue(false)));

        super.setRadius(r, isAdvanced);

        updateValue(DerivedKey.AREA, areaVal);
        updateValue(DerivedKey.VOLUME, volume);
    }

    public double areaValue(boolean isAdvanced) {
        if (!isDefined()) {
            return 0.0;
        }

        double val = computeSurfaceArea();

        if (isAdvanced) {
            val /= getUnitScale() * getUnitScale();
        }

        return val;
    }

    public double computeSurfaceArea() {
        if (!isDefined()) {
            return -1.0;
        }

        double radius = getDimensionZ(false);
        return (4 * Math.PI * radius * radius);
    }

    public double volumeValue(boolean isAdvanced) {
        if (!isDefined()) {
            return 0.0;
        }

        return computeVolume() / (getUnitScale() * getUnitScale() * getUnitScale());
    }

    @Override
    public double computeVolume() {
        if (!isDefined()) {
            return -1.0;
        }
        double radius = getDimensionZ(false);
        return ((4 * Math.PI * radius * radius * radius) / 3.0);
    }

    public boolean moveTo(Point32 np) {
        if (np == null) {
            return false;
        }
        Point33 oc = getCenter();
        setCenter(np);
        firePositionChanged(PositionAttr.CENTER, oc);
        return true;
    }

    @Override
    public void placePoint(Settings2 settings, Validator validator, Point32 np, Vector3 v, ImageItem item, boolean forUpdate) {
        Point32 translatedNp = ConfigKey.adjust(np, getApp());
        int i = ControlFlags.primary();
        AppLog.LOG.debug(strings[11]);
        if (this.stage == 0) {
            moveTo(translatedNp);
            this.stage++;
            if (i != 0) {
                return;
            }
        }
        if (this.stage == 1) {
            Point22 next = validator.project(np);
            resizeToPoint(validator, next.x, next.y);
            this.stage++;
            invalidate();
        }
    }

    @Override
    public void movePoint(Settings2 para, Validator validator, Point32 np, int index, ImageItem modifiedItem, boolean forUpdate) {
        ControlFlags.secondary();
        if (index == -1 || index >= getStage()) {
            return;
        }
        if (np == null) {
            return;
        }
        Point32 translatedNp = ConfigKey.adjust(np, getApp());
        boolean flag = false;
        if (index == 0) {
            moveTo(translatedNp);
            flag = true;
        }
        if (index == 1) {
            Point22 pt = validator.project(np);
            resizeToPoint(validator, pt.x, pt.y);
            flag = true;
        }
        if (flag) {
            invalidate();
            if (strings[30].equals(state)
                    && isDefined()) {
                beginConstraintEdit(false);
            }
        }
    }

    final void beginConstraintEdit(boolean force) {
        Application locator = getApp().getActionSupport();

        if ((locator != null ? locator.getFrame() : null) != null && isDefined()) {
            FileFormat format = AppContext.get().getFormat();

            // Create the editor and its listeners on first use
            if (WindowCloser == null) {
                WindowCloser = new ConstraintEditor();

                Consumer<Double> changeRadius = r -> onRadiusChanged(r);
                Consumer<OrientedBoxShape> switchCube = cube -> updateShape(cube);
                constraintListener = new ConstraintListener(this, changeRadius, switchCube);
                Settings2.getInstance().addListener(constraintListener);
                WindowCloser.setListener(constraintListener);
                Settings2.getInstance().setEditLocked(true);
                Settings2.getInstance().setSelectionLocked(true);

                if (Application.getInstance() != null)
                    Application.getInstance().post(EventType.EDIT_CONSTRAINTS_CHANGED, null);

                awtListener = new MapWheelListener(this, format);
                Toolkit.getDefaultToolkit().addAWTEventListener(awtListener,
                        AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                                | AWTEvent.MOUSE_EVENT_MASK);
            }

            System.out.println(strings[51]);
            WindowCloser.open(new Point32(getCenter()), getDimensionZ(false),
                    ConstraintEditor.defaultRadius(getDimensionZ(false)),
                    Defaults.EDIT_STEP, getApp(),
                    format, Settings2.getInstance().getProperties(), linkMap, force);
        }
    }

    @Override
    public void endEdit(Object event, Batch batch) {
        // Leaving edit mode
        endConstraintEdit();
    }

    @Override
    public boolean release() {
        endConstraintEdit();
        return super.release();
    }

    private void endConstraintEdit()
    {
        if (strings[30].equals(state)) {
            if (Application.getInstance() != null)
                Application.getInstance().post(EventType.RELEASE_EDIT_CONSTRAINTS, null);
            PointKey.releaseAll(linkMap);
            if (WindowCloser != null) {
                Settings2.getInstance().removeListener(constraintListener);
                WindowCloser.close();
                Toolkit.getDefaultToolkit().removeAWTEventListener(awtListener);
                constraintListener = null;
            }
        }
    }

    @Override
    public Point33 getHandle(int index, boolean forUpdate) {
        if (!isDefined()) {
            return null;
        }
        if (index == 0) {
            if (forUpdate)
                return new Point33();
            return getCenter();
        }
        if (index == 1) {
            return null;
        }
        return cornerPoint(index - 2, forUpdate);
    }

    // Corner of the bounding cube: 0-3 on the lower face, 4-7 on the upper face
    private Point33 cornerPoint(int cornerNo, boolean isUpdate) {
        ControlFlags.secondary();
        Matrix4 m = getTransform();
        float r = this.radius;
        Point33 cornerWp = new Point33();
        if (cornerNo == 0) {
            cornerWp.set(-r, -r, -r);
        } else if (cornerNo == 1) {
            cornerWp.set(r, -r, -r);
        } else if (cornerNo == 2) {
            cornerWp.set(r, r, -r);
        } else if (cornerNo == 3) {
            cornerWp.set(-r, r, -r);
        } else if (cornerNo == 4) {
            cornerWp.set(-r, -r, r);
        } else if (cornerNo == 5) {
            cornerWp.set(r, -r, r);
        } else if (cornerNo == 6) {
            cornerWp.set(r, r, r);
        } else if (cornerNo == 7) {
            cornerWp.set(-r, r, r);
        }
        if (!isUpdate && m != null) {
            m.transform(cornerWp);
        }
        return cornerWp;
    }

    private List<Point33> cornerPoints(int planeNo, boolean isUpdate)
    {
        Matrix4 m = getTransform();
        float r = this.radius;
        float z = (planeNo == 0) ? -1 : 1;
        Point33 cornerWp = new Point33();
        List<Point33> pList = new ArrayList<>();

        Point33 p1 =
                new Point33(-r, -r, z * r);
        if (!isUpdate && m != null) {
            m.transform(p1);
        }
        pList.add(p1);

        Point33 p2 =
                new Point33(r, -r, z * r);
        if (!isUpdate && m != null) {
            m.transform(p2);
        }
        pList.add(p2);

        Point33 p3 =
                new Point33(r, r, z * r);
        if (!isUpdate && m != null) {
            m.transform(p3);
        }
        pList.add(p3);

        Point33 p4 =
                new Point33(-r, r, z * r);
        if (!isUpdate && m != null) {
            m.transform(p4);
        }
        pList.add(p4);

        return pList;
    }

    @Override
    public float getSize() {
        return this.getDimensionZ(true);
    }

    @Override
    public Object getExtras() {
        List result = new ArrayList<>();
        if (!strings[5].equals(state)) {
            result.add(strings[25]);
        }
        return result;
    }

    @Override
    public BranchGroup createSceneNode(Validator validator) {
        int i = ControlFlags.primary();
        if (validator != null) {
            Object audio = getData(strings[8]);

            if (audio instanceof AudioSettings) {

                AudioSettings audioClass = (AudioSettings) audio;

                if (i != 0) {
                    Matrix4 shapeTransform = audioClass.getMatrix();

                    Matrix4 mat4a = MatrixFactory.invert(this.getWorldTransform());
                    Matrix4 mat4b = MatrixFactory.multiply(
                            new Matrix4[]{mat4a, shapeTransform});

                    BranchGroup objectRoot = new BranchGroup();
                    TransformGroup coordinateSystem = TransformUtil.createGroup(mat4b, false);
                    coordinateSystem.setUserData(this);
                    objectRoot.addChild(coordinateSystem);

                    Object ga = audioClass.getGeometry();

                    if (ga != null) {
                        Shape3D shape3D = new Shape3D();
                        shape3D.setGeometry((org.jogamp.java3d.Geometry) ga);
                        shape3D.setCapability(13); // ALLOW_PICKABLE_WRITE
                        shape3D.setCapability(15); //  ALLOW_APPEARANCE_WRITE
                        shape3D.setUserData(this);
                        shape3D.setPickable(isPickingContributor());
                        shape3D.setAppearance(getAppearance());
                        coordinateSystem.addChild(shape3D);
                    }

                    return objectRoot;
                }
            }
        }
        return null;
    }

    @Override
    public void drawSelection(Validator validator, Graphics2D g) {
        AppContext appCtx = AppContext.get();
        boolean drawLabels = isHighlighted(validator.getCanvas(), false, true);

        Color rendCornerHighToneColor = Validator.colorForRole(ColorRole.SELECTED_VERTEX, "", getColor(), null, validator);
        int i = ControlFlags.secondary();
        Color rendFaceColor = Color.DARK_GRAY;
        Color rendForeHighToneColor = Validator.colorForRole(ColorRole.UNSELECTED, "", getColor(), null, validator);
        Settings2 settings = Settings2.getInstance();

        Point32 wP;
        App app = getApp();

        draw:
        {
            if (isDisplayedIn3D() && isDefined()) {
                // Show radius while constraint editing
                if (strings[30].equals(state)) {
                    Point2D curPos = validator.getCanvas().getMousePosition();
                    if (!(getData(strings[6]) instanceof AudioSettings) || curPos == null) {
                        break draw;
                    }

                    // Location and direction into scene from the mouse point
                    Point32 rabbit = new PickRay(validator, new Point22(curPos.getX(), curPos.getY()), null, getApp()).farPoint();
                    Point32 smudge = ConfigKey.toWorld(getCenter(), getApp());

                    float[] dashArray = {5.0F};
                    Color c = Color.ORANGE;
                    BasicStroke lineStyle = new BasicStroke(2.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0F, dashArray, 0.0F);

                    Point32 from = PickUtil.toPixel(smudge, null, validator);
                    Point32 to = PickUtil.toPixel(rabbit, null, validator);
                    Painter.drawLine(g, new Point2(from.x, from.y), new Point2(to.x, to.y), c, lineStyle, null);

                    if (WindowCloser == null || !WindowCloser.isActive() || constraintListener == null)
                    {
                        break draw;
                    }
                    Painter.drawArc(curPos, 20.0, WindowCloser.getAngle(constraintListener.getValue()) * 2 * Math.PI, Color.GREEN, validator, g);
                    if (i == 0) {
                        break draw;
                    }
                }

                Color faceRendHighToneColor = rendFaceColor;
                Color cornerRendHighToneColor = Color.WHITE;
                if (drawLabels) {
                    cornerRendHighToneColor = getColor();
                    faceRendHighToneColor = rendCornerHighToneColor;
                }

                // For each of the cube corner vertexes
                if (!settings.simpleView) {
                    for (int vOff = 0; vOff < 2; vOff++) {
                        int off = 4 * vOff;

                        for (int cornerNo = 0; cornerNo < 4; cornerNo++) {
                            Point33 wpC = cornerPoint(cornerNo + off, false);
                            Point32 cornerWP = ConfigKey.toWorld(wpC, app);

                            // Handle indexes of the corners start at 2
                            if (2 + cornerNo + off != getSelectedHandle()) {
                                Painter.drawVertex(cornerWP, 6, validator,
                                        g, cornerRendHighToneColor, faceRendHighToneColor,
                                        true, true,
                                        AppearanceFactory.highAlphaComposite);
                                if (i != 0) {
                                    Painter.drawVertex(cornerWP, 12, validator,
                                            g, cornerRendHighToneColor, faceRendHighToneColor,
                                            true, true,
                                            AppearanceFactory.midAlphaComposite);
                                }
                            } else {
                                Painter.drawVertex(cornerWP, 12, validator,
                                        g, cornerRendHighToneColor, faceRendHighToneColor,
                                        true, true,
                                        AppearanceFactory.midAlphaComposite);
                            }
                        }
                    }
                }

                wP = ConfigKey.toWorld(getCenter(), app);
                Painter.drawVertex(wP, 3, validator,
                        g, rendFaceColor, rendForeHighToneColor,
                        true, true,
                        AppearanceFactory.highAlphaComposite);

                if (getSelectedHandle() > 1)
                {
                    String intValStr = Batch.formatPoint(new Point33(ConfigKey.toScenePoint(wP, null, appCtx.getFormat())));
                    String prefix = strings[42] + intValStr + strings[26];
                    String value = CollectionUtils.format((double) (2.0F * getDimensionZ(false)), 3, 0);
                    // draw the centre point label in the view
                    Point32 at = PickUtil.toPixel(wP, null, validator);
                    Painter.drawText(g, prefix + strings[23] + value, new Point2(at.x + 5, at.y), g.getFont(), true,
                            Color.WHITE, Color.BLACK, 1.0F, 1.0F, null);
                }
            }
        }

        if (AudioSettings.showOutlines)
        {
            drawOutline(validator, g);
        }

        drawBase(validator, g);

    }

    @Override
    public void applyProperties(List<String> options, Batch batch) {
        int i = ControlFlags.primary();
        setTransform(MatrixFactory.identity());
        boolean skip = false;
        for (String option : options) {
            String[] data = option.split(strings[12]);
            String tag = data[0];
            String val;
            if (data.length == 2) {
                val = data[1];
                if (i == 0) {
                    val = "";
                }
            } else {
                val = "";
            }
            if (tag.equals(strings[55])) {
                this.radius = Float.parseFloat(val.trim());
                if (i != 0) {
                    continue;
                }
            } else if (tag.equals(strings[22])) {
                skip = "".equals(val.trim());
                if (i != 0) {
                    continue;
                }
                this.radius = Float.parseFloat(val.trim());
            } else if (!tag.equals(strings[43])) {
                continue;
            }
            setCenter(Batch.parsePoint(val, skip ? null : batch.lookup(batchKey, false)));
        }
        rebuildGeometry();
        setLoaded(true);
    }

    @Override
    public List<String> toLines() {
        List<String> notation = new ArrayList<>();
        notation.add(strings[18]);
        float val = getDimensionZ(false);
        notation.add(strings[32] + val);
        Point33 offset = getCenter();
        notation.add(strings[37] + Batch.formatPoint(
                (offset != null) ? offset : new Point33()));
        return notation;
    }

    @Override
    public void detach() {
        super.detach();
        String scanTableKey = strings[8];
        Object audioObject = getData(scanTableKey);
        if (audioObject instanceof AbstractShapeObject) {
            AbstractShapeObject cubeClass = (AbstractShapeObject) audioObject;
            removeData(strings[15], false);
            removeData(strings[8], false);
            cubeClass.setCreated(new Date());
            cubeClass.applyLabel(cubeClass.getLabelText(), false);
            cubeClass.setProperty(scanTableKey, false);
            Application eb = getEventBus();
            if (eb != null)
                cubeClass.setCreatedBy(AppContext.get().getUserName());
            cubeClass.setStyle(getStyle(), false);
            if (getApp() != null) {
                cubeClass.setColors(isFilled(), isOutlined(), getPrimaryColor(), getSecondaryColor(), getTertiaryColor());
            }
            cubeClass.description = getDescription();
            cubeClass.group = getGroup();
            if (getImageItem(0) != null)
                cubeClass.addImage(getImageItem(0));
            Group grp = getApp().getSession().groupOf(this);
            if (grp == null)
                grp = getApp().getSession().getDefaultGroup();

            cubeClass.initialize(Application.getInstance(), getApp());
            cubeClass.invalidate();
            grp.fireChange(ModelEvent.ITEM_ADDED, false, cubeClass);
            grp.getItems().add(cubeClass);
            if (eb != null)
                eb.post(EventType.CREATE_ITEM, cubeClass);
            if (eb != null)
                eb.removeItem(this);
        }
    }

    @Override
    public boolean isDraggable() {
        if (strings[30].equals(state)
                && isDefined()) {
            // Linking vertex in process so cannot drag
            return false;
        }
        return true;
    }

    // Process double click
    @Override
    public boolean handleClick(String mode, Settings2 appProperty, Validator validator, UiEvent event, int ctrlEventMask, int button, Point32 np, boolean isCopy, ImageItem imageItem) {
        boolean handled = false;
        if (this.clickCount == 2) {
            handled = true;
            // Set it to edit mode
            if (strings[30].equals(state)
                    && isDefined()) {
                beginConstraintEdit(false);
            }
        }
        return handled;
    }

    @Override
    public boolean needsCreation(Settings2 appProperty, Validator validator) {
        return !created;
    }

    @Override
    public boolean handlePress(Settings2 appProperty, Validator validator, UiEvent startEvent, int ctrlEventMask, int button, Point32 animPosition, boolean constrainToAxesOrPlanes, ImageItem imageItem) {
        boolean redoStage1 = false;
        Vector3 direction = new PickRay(validator, new Point22(startEvent.x, startEvent.y), null, getApp()).direction;
        placePoint(appProperty, validator, animPosition, direction, imageItem, redoStage1);
        redoStage1 = true;

        rebuildGeometry();
        return redoStage1;
    }

    @Override
    public boolean handleDrag(Settings2 appProperty, Validator validator, UiEvent curEvent, int ctrlEventMask, int button, Point32 animPosition, boolean constrainToAxesOrPlanes, ImageItem imageItem) {
        boolean redoStage2 = false;
        if (getStage() <= 1) {
            return redoStage2;
        }
        resizeToPoint(validator, curEvent.x, curEvent.y);
        redoStage2 = true;
        rebuildGeometry();
        invalidate();
        // Set it to edit mode
        if (strings[30].equals(state)
                && isDefined()) {
            beginConstraintEdit(false);
        }
        return redoStage2;
    }

    @Override
    public boolean handleMouseEdit(Settings2 appProperty, Validator validator, UiEvent startEvent, int ctrlEventMask, int button, Point32 animPosition, boolean constrainToAxesOrPlanes, ImageItem imageItem) {
        boolean moved = false;
        if (getSelectedHandle() == -1) {
            return moved;
        }
        if (getSelectedHandle() == 1) {
            return moved;
        }
        if (getSelectedHandle() == 0 && animPosition != null) {
            Point32 np = ConfigKey.adjust(animPosition, getApp());
            setCenter(np);
            moved = true;
            rebuildGeometry();

            return moved;
        }
        int cornerNo;
        if (getSelectedHandle() >= 2) {
            // Is one of the cube corners
            cornerNo = getSelectedHandle() - 2;
        } else {
            cornerNo = 0;
        }
        return resizeByPick(appProperty, validator, startEvent, ctrlEventMask, button, cornerNo);
    }

    private boolean resizeByPick(Settings2 appProperty, Validator validator, UiEvent startEvent, int ctrlEventMask, int button, int cornerNo) {
        boolean resized = false;
        PropertyMap mode = (appProperty != null) ?
                appProperty.getProperties() : null;
        if (mode == null) {
            return resized;
        }
        App app = getApp();
        Point32 refCornerWP =
                (Point32) mode.get(
                        strings[3]);
        float refRadius = mode.getFloat(strings[28], 0.0f);
        if (refCornerWP == null) {
            refCornerWP = new Point32(cornerPoint(cornerNo, false));
            mode.put(strings[20], refCornerWP);
            float refRadiusInCurrentUnit = getDimensionZ(true);
            refRadius = refRadiusInCurrentUnit;
            mode.put(strings[49], Float.valueOf(refRadius));
        }
        Point32 cub = new Point32(getCenter());
        double obscale = PickSupport.scaleFactor(startEvent.x, startEvent.y, ctrlEventMask, button, validator, refCornerWP, cub, app);
        if (obscale > 0.0D) {
            setRadius(obscale * refRadius, false);
            resized = true;
            fireValueChanged(PropKey.RADIUS, Float.valueOf(refRadius),
                    true, false, false);
        }
        return resized;
    }

    private boolean resizeToPoint(Validator validator, int ctrlEventMask, int button) {
        App app = getApp();

        // model point nearest to the camera
        Point32 nP = new Point32();
        // model point farthest from the camera
        Point32 fP = new Point32();

        Vector3 nV = new Vector3();
        Vector3 fV = new Vector3();

        PickRay ray = new PickRay(validator, new Point22(ctrlEventMask, button), new Point22(0, 0), app);
        nP.set(ray.origin);
        fP.set(ray.farPoint());
        nV.set(ray.direction);
        fV.set(ray.referenceDirection);

        Vector3 direction = new Vector3();

        // the direction the view looks in: the ray through the middle of the canvas
        direction.set(new PickRay(validator, new Point22(validator.getCanvas().getWidth() / 2.0,
                validator.getCanvas().getHeight() / 2.0), null, app).direction);

        Point32 sP = new Point32(getCenter());

        Point32 wP = MathUtil.intersect(sP, direction, nP, nV);

        boolean resized = false;
        if (wP != null) {
            double refRadiusInCurrentUnit = getDimensionZ(true);

            setRadius(MathUtil.distance(sP, wP), false);
            resized = true;

            fireValueChanged(PropKey.RADIUS, Double.valueOf(refRadiusInCurrentUnit),
                    true, false, false);

        }
        return resized;
    }

    @Override
    public boolean contains(double centreX, double centreY, double centreZ) {
        if (!isDefined()) {
            return false;
        }
        Point33 eCpWP = getCenter();
        return
                Solver.insideSphere(eCpWP.x, eCpWP.y, eCpWP.z, getDimensionZ(false), centreX, centreY, centreZ);
    }

    @Override
    public double distanceTo(double nAtX, double nAtY, double nAtZ) {
        if (!isDefined()) {
            return Double.MAX_VALUE;
        }
        Matrix4 m = getInverseTransform();
        double centreDistance = MathUtil.distance3(
                MatrixFactory.transformX(nAtX, nAtY, nAtZ, 1.0D, m),
                MatrixFactory.transformY(nAtX, nAtY, nAtZ, 1.0D, m),
                MatrixFactory.transformZ(nAtX, nAtY, nAtZ, 1.0D, m),
                0.0D, 0.0D, 0.0D);
        return getUnitScale() * (centreDistance - this.radius);
    }

    @Override
    public HitInfo intersect(Point32 eye, Vector3 side) {
        if (!isDefined()) {
            return null;
        }
        HitInfo snI = Solver.intersectSphere(eye, side, getCenterPoint(), getDimensionZ(false));
        if (snI == null) {
            return null;
        }
        snI.setColor((getColor() != null) ?
                getColor().getRGB() : 0);
        return snI;
    }

    @Override
    public boolean containsHit(ElementBuilder eR) {
        if (!isDefined()) {
            return false;
        }
        Point33 eCp = getCenter();
        return
                Solver.sphereIntersectsBox(eR, eCp.getX(), eCp
                        .getY(), eCp.getZ(), getDimensionZ(false));
    }

    @Override
    public ContainmentResult classifyHit(ElementBuilder eR) {
        if (!isDefined()) {
            return ContainmentResult.EXCLUDED;
        }
        Point33 eCp = getCenter();
        return
                Solver.classifySphere(eCp.getX(), eCp
                        .getY(), eCp.getZ(), getDimensionZ(false), eR);
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    @Override
    public String getTypeName() {
        return strings[46];
    }

    @Override
    public List<String> toExportLines(Transform xformFileToWorld, String prefix, String containerName) {
        List<String> result = new ArrayList<>();

        String diameter = ExportUtil.formatScaledDouble(2.0F * getDimensionZ(false), xformFileToWorld);
        String radius = ExportUtil.formatScaledDouble(getDimensionZ(false), xformFileToWorld);

        String name = "" + CollectionUtils.clean(
                CollectionUtils.isEmpty(getName()) ? (
                        CollectionUtils.isEmpty(containerName) ?
                                "" : containerName) : getName());

        result.add(strings[35] + prefix + " " + name);
        if (!CollectionUtils.isEmpty(getDescription())) {
            String unit = ExportUtil.formatDouble(getDescription());
            result.add(strings[56] + unit + "");
        }
        result.add(strings[17]);
        String tran = formatPosition(getCenter(), xformFileToWorld, null);
        result.add(strings[33] + tran);
        // Diameter is the size of the sphere object
        result.add(strings[19] + diameter);
        result.add(strings[0] + radius);

        result.add(strings[21]);
        String spCenterTran = formatPosition(
                getCenter(), xformFileToWorld, null);
        result.add(strings[7] + spCenterTran);
        result.add(strings[31]);
        result.add(strings[1] + diameter);
        result.add(strings[29] + radius);
        result.add(strings[48]);

        return result;
    }

    @Override
    public int getHandleCount() {
        return 9;
    }

    @Override
    public int findVertexAt(int px, int py, Validator validator, Point32 p3, double threshold) {
        if (!isDefined()) {
            return -1;
        }
        int selectionIndex = -1;

        double bestDist = Double.POSITIVE_INFINITY;

        // Pick up closest of the lower face corners
        Pair<Integer, Double>
                sampleDis = PickUtil.nearest(px, py, cornerPoints(0, false), null, validator, threshold);
        if (sampleDis != null && sampleDis.getValue().doubleValue() < bestDist) {
            bestDist = sampleDis.getValue().doubleValue();
            selectionIndex = 2 + sampleDis.getKey().intValue();
        }

        // Then the upper face corners
        sampleDis =
                PickUtil.nearest(px, py, cornerPoints(1, false), null, validator, threshold);
        if (sampleDis != null && sampleDis.getValue().doubleValue() < bestDist) {
            bestDist = sampleDis.getValue().doubleValue();
            selectionIndex = 2 + sampleDis.getKey().intValue() + 4;
        }

        return selectionIndex;
    }

    @Override
    public SolidShape toSolid() {
        return shapeOf(3);
    }

    public SolidShape shapeOf(int i) {
        SolidShape shape = ShapeFactory.sphere(i, radius);
        shape.setTransform(new Transform(getTransform()));

        return shape;
    }

    @Override
    public SolidShape toMesh(boolean fitMajor, boolean fitMinor, double facetsPerMajorRevolution, int subdivResolution, double maxSubdivAngle, boolean rejectIfWorse, boolean alwaysRejectIfWorse) {
        return toSolid();
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public boolean isFlat() {
        return false;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public boolean isRotatable() {
        return true;
    }

    // Grid over a shell around the sphere: an enlarged sphere minus a shrunken one
    @Override
    public GridBuilder buildGrid(List<Loader> partitions, List<ExclusionZone> ignorables, boolean makeUnderlying, int subdivResolution) {
        Sphere q = new Sphere(null, getApp());
        Point33 c = getCenter();
        double r = getDimensionZ(false);
        double r0 = r + Defaults.CLEARANCE;

        q.placeAt(c);
        q.setRadius(r0, false);
        q.initialize(Application.getInstance(), getApp());
        List relevantFields = new ArrayList<>();
        relevantFields.add(new ExclusionZone(q));

        List trimmedAnchors = new ArrayList<>();

        if (ignorables != null) trimmedAnchors.addAll(ignorables);

        Sphere subtractor = new Sphere(null, getApp());

        double r00 = Math.max(Defaults.MIN_SIZE, r - Defaults.CLEARANCE);

        subtractor.placeAt(c);
        subtractor.setRadius(r00, false);
        subtractor.initialize(Application.getInstance(), getApp());

        trimmedAnchors.add(new ExclusionZone(subtractor, ExclusionType.EXCLUDE));

        double[] bounds = GridBuilder.bounds(c.x, c.y, c.z, r);

        GridBuilder grid = new GridBuilder();
        grid.setBounds(bounds);
        grid.build(partitions, relevantFields, trimmedAnchors, makeUnderlying, subdivResolution, GridBuilder.cellSize(r));

        return grid;
    }

    // Copy of this sphere with its radius grown by the given amount
    public AudioSettings createSphere(double scaleX) {
        double scaling = scaleX * getUnitScale();

        Sphere jack2 = new Sphere(null, getApp());

        jack2.setSize(radius + scaling, true);
        jack2.setTransform(getTransform());
        jack2.initialize(Application.getInstance(), getApp());

        return jack2;
    }

    @Override
    public boolean supportsSampling()
    {
        return false;
    }

    // Scatters random points over the sphere surface, roughly one per spacing squared
    @Override
    public void sample(@NotNull Sampler collector, @Nullable Config dialog, double totalProbeCount) {
        ControlFlags.secondary();
        if (!isDefined()) {
            return;
        }
        double ds = collector.getSpacing();
        double dx = collector.getJitter();
        Random rand = collector.getRandom();

        double a = computeSurfaceArea();
        int pointsPerRay = (int) (a / (ds * ds));

        if (pointsPerRay == 0) {
            return;
        }

        double workIncrement = totalProbeCount / pointsPerRay;
        double work = (dialog != null) ? dialog.getProgress() : 0.0F;
        int currentPercent = (int) (100 * work);

        double pieRI = getDimensionZ(false);

        Point32 centre = getCenterPoint();

        Point32 cPP = new Point32();

        for (int od = 0; od < pointsPerRay; od++) {
            double longitude = rand.nextDouble() * 2. * Math.PI;
            double latitude = (rand.nextDouble() - 0.5) * Math.PI;
            double randR = pieRI + ((rand.nextDouble() - 0.5) * dx);
            Point22 point22 = new Point22(longitude, latitude); // in radians
            MatrixFactory.setDirection(point22.x, point22.y, cPP);
            Vector32 ray3 = new Vector32(cPP);
            ray3.normalize();

            double vX = centre.x + randR * ray3.x;
            double vY = centre.y + randR * ray3.y;
            double vZ = centre.z + randR * ray3.z;
            HitInfo hit = new HitInfoImpl();

            hit.set((float) vX, (float) vY, (float) vZ,
                    getColor() != null ? getColor().getRGB() : 0x00);
            hit.setNormal(VectorUtil.pack(ray3.x, ray3.y, ray3.z, 10));

            collector.add(hit);
            if (dialog != null) {
                work += workIncrement;
                if ((int) (100 * work) > currentPercent) {
                    currentPercent = (int) (100 * work);
                    Config.setProgress(dialog, work);
                }
            }
        }
    }

    @Override
    public int getPickMask() {
        return 2112;
    }

    @Override
    public int getSnapMask() {
        return 2048;
    }

    @Override
    public int getHoverMask() {
        return 2112;
    }

    @Override
    public int getDragMask() {
        return 2048;
    }

}
