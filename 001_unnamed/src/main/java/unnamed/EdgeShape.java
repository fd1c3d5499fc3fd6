package unnamed;

import geometry.Vector32;
import geometry.Point2;

import annotations.NotNull;
import annotations.Displayed;

import imaging.FilterType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Tuple3d;

public class EdgeShape extends AbstractShapeObject {
    public static final int TYPE_ID = 3503;
    public static final int SEGMENTS = 32;
    public static final double HANDLE_RADIUS = 0.05;
    private Sphere anchorSphere;
    private Sphere centerSphere;
    private List<geometry.Point33> meshVertices = new ArrayList<geometry.Point33>();
    private static final String[] STRINGS;

    static {
        String[] table = new String[60];
        int count = 0;
        // two encoded blocks, each chunk preceded by its length
        String data = "";
        int length = data.length();
        char chunkLength = '\t';
        int pos = -1;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            table[count++] = decode(data.substring(pos, pos + chunkLength), 8);
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        data = "";
        length = data.length();
        chunkLength = '\u0006';
        pos = -1;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            table[count++] = decode(data.substring(pos, pos + chunkLength), 36);
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        STRINGS = table;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 40;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public List<geometry.Point33> getWireVertices() {
        return this.wireVertices;
    }

    public List<geometry.Point33> getMeshVertices() {
        return this.meshVertices;
    }

    private List<geometry.Point33> wireVertices = new ArrayList<geometry.Point33>();



    public EdgeShape() {
        super();
        this.baseState = 1;
    }
    public EdgeShape(Application eventBus, App app) {
        super(eventBus, app);
        this.baseState = 1;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    @Displayed
    public String getTypeName() {
        return STRINGS[0xB];
    }

    @Displayed
    @Override
    public String getDescription() {
        return Messages.format(STRINGS[2]);
    }
    @Override
    public PropertyMap addStyleProperties(String n, PropertyMap e) {
        PropertyMap m = super.addStyleProperties(n, e);

        ShapeStyle ss = (ShapeStyle) m.get(STRINGS[0x33]);
        ss.setStrokeColor(AppSettings.strokeColor);
        ss.setFillColor(AppSettings.fillColor);
        ss.setSelectedStrokeColor(AppSettings.selectedStrokeColor);
        ss.setSelectedFillColor(AppSettings.selectedFillColor);
        ss.opacity = 0.0D;
        ss.fill = false;
        ss.outline = true;
        ss.strokeWidth = 3;
        ss.filterType = FilterType.STANDARD;
        ss.labelVisible = (supportsLabels() ? AppSettings.labelsVisible : false);
        ss.labelFont = AppSettings.labelFont;
        ss.labelColor = AppSettings.labelColor;
        ss.labelBackground = AppSettings.labelBackground;
        return m;
    }

    @Override
    public void loadSource(Accessory dv) {
        super.loadSource(dv);

        if (this.properties == null) {
            return;
        }

        String rwa = (String) this.properties.get(STRINGS[0x24]);
        if (getLabelText() == null || getLabelText().isEmpty()) {
            applyLabel(rwa, false);
        }

        if (getMeasurement() == null) {
            return;
        }

        this.anchorSphere = new Sphere(null, getApp());
        this.anchorSphere.setRadius(0.05D, false);
        this.anchorSphere.setCenter(getOrigin(), false);
        this.anchorSphere.setOpacity(0.5F, false);
        this.anchorSphere.update();
    }

    @Override
    public PropertyMap getDimensionValues() {
        PropertyMap ds = new PropertyMap();
        fillDimensions(ds, -1, getUnitScale(), this.plane, this.boxWidth, this.boxHeight, this.fitPlane, getApp());
        return ds;
    }

    @Override
    public boolean handleMouseEdit(Settings2 uf, Validator vi, UiEvent same, int saveName, int mousex, geometry.Point32 end, boolean preserveParent, ImageItem rotationAngle) {
        boolean fu = false;
        if(this.fitPlane == null) {
            return false;
        }
        PropertyMap ds;
        if(uf != null) {
            ds = uf.getProperties();
        } else {
            return fu;
        }
        if(ds == null) {
            return false;
        }

        SkeletonJoint evl = new SkeletonJoint(vi);
        Measurement u;
        if(evl.isAttached()) {
            u = evl.frameOf(this);
        } else {
            u = (Measurement) ds.get(STRINGS[0x13]);
        }
        if(u == null) {
            u = new Measurement(this.fitPlane);
            ds.put(STRINGS[0x13], u);
        }

        PickRay start = new PickRay(vi, new geometry.Point22(saveName, mousex), new geometry.Point22(same.pressX, same.pressY), getApp());
        geometry.Point32 vb = start.referenceOrigin;
        geometry.Point32 c = start.origin;

        geometry.Point32 j = MathUtil.intersect(c, start.direction, new geometry.Point32(u.getOrigin()), new geometry.Vector3(u.getNormal()));
        if(j == null) {
            return false;
        }
        geometry.Point32 base = MathUtil.intersect(vb, start.referenceDirection, new geometry.Point32(u.getOrigin()), new geometry.Vector3(u.getNormal()));
        if(base == null) {
            return false;
        }
        geometry.Direction d = MathUtil.difference(base, j);
        this.fitPlane.moveTo((Tuple3d)MathUtil.offset(base, d, 1.0));
        fu = true;
        if(fu) {
            notifyChanged();
            invalidate();
            rebuildGeometry();
        }
        return fu;
    }

    @Override
    public void rebuildGeometry() {
        super.rebuildGeometry();

        if(this.plane == null) {
            return;
        }

        this.wireVertices = Arrays.asList(ShapeFactory.circlePoints(this.plane, 0.05D, 32));

        if(this.fitPlane == null) {
            return;
        }

        this.points = new ArrayList<>();
        this.points.add(this.fitPlane.getCenter());
        setDirty(true);
        this.meshVertices = Arrays.asList(ShapeFactory.circlePoints(this.fitPlane, 0.05D, 32));

        if(this.centerSphere == null) {
            this.centerSphere = new Sphere(null, getApp());
        }
        this.centerSphere.setRadius(0.05D, false);
        this.centerSphere.setCenter(new geometry.Point32(this.fitPlane.getCenter()), false);
        this.centerSphere.setOpacity(0.5F, false);
        this.centerSphere.update();

        labelHeight = 1.1F * (float)Math.max(this.boxWidth, this.boxHeight);
        refreshBounds();
    }

    @Override
    public void addToScene(BranchGroup bg, Validator res, SceneContext collisionContext) {

        buildScene(bg, res, AppSettings.showGuides, true,true, true, false, false, true);
        addSelection(bg, res);
    }

    private boolean buildScene(BranchGroup bg, Validator res, boolean bDrawShadow, boolean bReselectText, boolean bDrawWireFrame, boolean bDrawBackface, boolean bDrawXrays, boolean bDrawText, boolean bDrawRayHits)
    {
        boolean nbrComponentType = (ControlFlags.primary() != 0);
        boolean bSelected = !bDrawXrays && getSelectedIndex() != -1;
        boolean bVertex = !bDrawXrays && getHoverIndex() != -1;
        String lang = !bDrawText && res != null ? keyOf(res.getDocument()) : "";

        if (this.plane == null) {
            return false;
        }

        boolean bGeometryAdded = false;
        ColorRole eStyleSheetType = ColorRole.UNSELECTED;

        if (bSelected) {
            eStyleSheetType = ColorRole.SELECTED;
        }
        // hovering overrides the selection only when the draw flag is set
        if (bVertex && (!bSelected || nbrComponentType)) {
            eStyleSheetType = ColorRole.HOVERED;
        }

        String c = STRINGS[0x12];
        if(getRenderMode() == 1) {
            c = STRINGS[0x32];
        }
        Color af = Validator.colorForRole(ColorRole.UNSELECTED, c, getPositionAttr(), null, res);
        if (this.fitPlane != null) {
            Appearance polyFaceAppearance = null;

            if (bSelected) {
                Appearance l = Validator.createAppearance(eStyleSheetType, c, lang, false, null, getPositionAttr(), res, false);
                LineAttributes lat = l.getLineAttributes();
                float lfLineWidth = lat != null ? lat.getLineWidth() : 3.0F;
                Shape3D fB = LineBuilder.createLines(this.meshVertices, true, getTransform(), 0F,  AppearanceFactory.toVectorCopy(af), lfLineWidth, 0);
                if (fB != null) {
                    fB.setCapability(12);
                    bg.addChild(fB);
                    bGeometryAdded = true;
                    if (nbrComponentType) {

                        polyFaceAppearance = Validator.createAppearance(eStyleSheetType, c, lang, false, null, getPositionAttr(), res, bDrawRayHits);
                        bg.addChild(SphereGeometry.create(this.centerSphere.getCenter(), this.centerSphere.getRadius(false), polyFaceAppearance, getTransform(), null));
                        bGeometryAdded = true;
                    }
                }
            } else {

                polyFaceAppearance = Validator.createAppearance(eStyleSheetType, c, lang, false, null, getPositionAttr(), res, bDrawRayHits);
                bg.addChild(SphereGeometry.create(this.centerSphere.getCenter(), this.centerSphere.getRadius(false), polyFaceAppearance, getTransform(), null));
                bGeometryAdded = true;
            }
        }

        if (bDrawShadow) {
            if (bReselectText) {
                GeometryUtil2.addMarker(bg, res, this.plane, 0.03, 1, STRINGS[0x28], getPositionAttr(), bSelected, bVertex, lang);
            }

            if (this.fitPlane == null) {
                Appearance polyFaceAppearance = Validator.createAppearance(eStyleSheetType, STRINGS[0x15], lang, false, null, getPositionAttr(), res, bDrawRayHits);
                bg.addChild(SphereGeometry.create(this.anchorSphere.getCenter(), this.anchorSphere.getRadius(false), polyFaceAppearance, getTransform(), null));
            }
            String eType = STRINGS[0x1E];
            boolean zbFlag = false;

            if (bSelected || bVertex) {
                eType = STRINGS[0x1F];
                zbFlag = true;
            }

            LineBuilder.addLines(bg, this.wireVertices, getPositionAttr(), eType, true, true, 0.0F, zbFlag, res, bSelected, bVertex, false, lang);
            bGeometryAdded = true;
        }
        return bGeometryAdded;
    }

    @Override
    public void drawSelection(Validator vi, Graphics2D g2d)
    {
        drawOutline(vi, g2d);

        Settings2 uf = Settings2.getInstance();

        Color cColor = Validator.colorForRole(ColorRole.SELECTED_VERTEX, "", getPositionAttr(), null, vi);
        Color lineColor;
        lineColor = Color.DARK_GRAY;
        Validator.colorForRole(ColorRole.UNSELECTED, "", getPositionAttr(), null, vi);
        SkeletonJoint evl = new SkeletonJoint(vi);
        boolean bSelectedVertex = getSelectedIndex() != -1;
        evl.isAttached();
        Color fillColor = lineColor;
        lineColor = Color.WHITE;

        if (bSelectedVertex) {
            lineColor = getPositionAttr();
            fillColor = cColor;
        }

        if (!uf.hidden) {
            Painter.drawVertex(getOrigin(), getSelectedIndex() == 0 ? 12 : 6, vi, g2d, lineColor, fillColor, true, true, AppearanceFactory.midAlphaComposite);
        }

        drawBase(vi, g2d);
    }

    @Override
    public List<String> getInfoLines() {
        List<String> c = super.getInfoLines();
        if (this.fitPlane != null) {
            String eg = this.fitPlane.format();
            c.add(STRINGS[0xF] + eg);
        }
        return c;
    }

    @Override
    public void applyProperties(List<String> list, Batch loadContext) {
        int nbrComponentType = ControlFlags.primary();
        super.applyProperties(list, loadContext);

        Iterator<String> iterator = list.iterator();
        // with the flag cleared values are ignored
        while (iterator.hasNext()) {
            String line = iterator.next();
            String[] tokens = line.split(STRINGS[0x18]);
            String key = tokens[0];
            String value = "";

            if (tokens.length == 2) {
                value = tokens[1];

                if (nbrComponentType == 0) {
                    value = "";
                }
            }

            if (key.equals(STRINGS[0x27])) {
                this.fitPlane = new Measurement();
                this.fitPlane.parse(value.trim());
            }
        }

        loadSource((Accessory) null);
        rebuildGeometry();
        updateDisplay();
    }

    @Override
    public double distanceTo(double x, double y, double zoom) {
        double d = Double.POSITIVE_INFINITY;

        if (this.anchorSphere != null) {
            double ds = this.anchorSphere.distanceTo(x, y, zoom);

            if (Math.abs(ds) < Math.abs(d))
                d = ds;
        }

        if (this.centerSphere != null) {
            double ds = this.centerSphere.distanceTo(x, y, zoom);

            if (Math.abs(ds) < Math.abs(d)) {
                d = ds;
            }
        }

        return d;

    }

    @Override
    public ElementBuilder getBounds() {
        ElementBuilder ht = new ElementBuilder();

        if (this.anchorSphere != null) {
            ElementBuilder htBounds = this.anchorSphere.getBounds();
            if (ElementBuilder.isValid(htBounds)) {
                ht.add(htBounds);
            }
        }

        if (this.centerSphere != null) {
            ElementBuilder htBounds = this.centerSphere.getBounds();
            if (ElementBuilder.isValid(htBounds)) {
                ht.add(htBounds);
            }
        }

        return ht;
    }

    @Override
    public List<geometry.Point32> getPathPoints(geometry.Point32 vb) {
        if (this.centerSphere != null)
            return this.centerSphere.getPathPoints(vb);
        if (this.anchorSphere != null)
            return this.anchorSphere.getPathPoints(vb);
        return null;
    }

    @Override
    public int getMinimumVersion() {
        int fu = versionFor(Formatter.prefixName(STRINGS[0x19]));
        if (fu != 1)
            return fu;
        fu = versionFor(Formatter.prefixName(STRINGS[0x2E]));
        if (fu != 1)
            return fu;
        fu = versionFor(Formatter.prefixName(STRINGS[0x2B]));
        if (fu != 1)
            return fu;
        fu = versionFor(Formatter.prefixName(STRINGS[0x25]));
        if (fu != 1)
            return fu;
        fu = versionFor(Formatter.prefixName(STRINGS[0x3B]));
        if (fu != 1)
            return fu;
        fu = versionFor(Formatter.prefixName(STRINGS[0x10]));
        if (fu != 1)
            return fu;
        fu = versionFor(Formatter.prefixName(STRINGS[0x20]));
        if (fu != 1)
            return fu;
        return 1;
    }

    @Override
    public boolean tryFinishCreation() {
        Measurement ou = this.properties != null ? getMeasurement() : this.plane;
        if (ou == null)
            return false;

        this.fitPlane = new Measurement(ou);
        setDirty(true);
        rebuildGeometry();

        this.lockedState = this.baseState;
        setModified(true);

        return true;
    }

    @Override
    public int findVertexAt(int mx, int my, Validator vi, geometry.Point32 prefer, double d) {
        if (this.fitPlane == null || getApp() == null)
            return -1;

        geometry.Point32 vbView = ConfigKey.toWorld(this.fitPlane.getOrigin(), getApp());

        Pair<Integer, Double> dc = PickUtil.nearest(mx, my, List.of(new geometry.Point33(vbView)), null, vi, d);

        return dc != null ? 0 : -1;
    }

    @Override
    public PropertyMap saveState() {
        PropertyMap s = super.saveState();
        s.put(STRINGS[0x13], new Measurement(this.fitPlane));
        return s;
    }

    @Override
    public void restoreState(DataStore source, geometry.Transform transform) {
        if(transform == null || source == null) {
            return;
        }

        if(this.fitPlane == null) {
            return;
        }

        Measurement u = (Measurement) source.get(STRINGS[0x11]);
        if(u == null) {
            return;
        }

        if(source.read(STATE_POINTS) == null) {
            return;
        }

        this.fitPlane.moveTo((Tuple3d)Vectors.transform(new geometry.Point32(u.getOrigin()), transform));
        invalidate();
        rebuildGeometry();
        notifyChanged();
    }

    // ------------------------------
    // Binary persistence
    // ------------------------------

    @Override
    public void bindOwner(@NotNull Owner w) {

        super.bindOwner(w);

        try {
            DataOutputStream dos = w.getStream();

            boolean bCoreExists = this.fitPlane != null;
            dos.writeBoolean(bCoreExists);

            if (bCoreExists) {
                geometry.Matrix4 lineMtx = this.fitPlane.getMatrix();

                MatrixFactory.write(lineMtx, dos);

            }

        } catch (IOException e) {
            AppLog.logger.error(AppLog.describe(e));
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean readLegacy(DataInputStream dis, String sFullPath, String sFileUUID) {
        super.readLegacy(dis, sFullPath, sFileUUID);
        try {
            String sPath = sFullPath != null ? sFullPath : EdgeShape.STRINGS[0xE];
            sPath.trim().toLowerCase();

            boolean bExists = dis.readBoolean();

            if (bExists) {
                geometry.Matrix4 lineMtx = MatrixFactory.read(dis, false);
                this.fitPlane = new Measurement(lineMtx);
            }

            loadSource((Accessory) null);
            rebuildGeometry();
            updateDisplay();

            return true;
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.describe(e));
        }
        return false;
    }

    public geometry.Point33 getCenter() {
        if (this.fitPlane == null) {
            return null;
        }
        return this.fitPlane.getCenter();
    }

    @Override
    public Map<EntrySource, String> getPropertyNames() {
        Map<EntrySource, String> xmlEncoding = super.getPropertyNames();
        xmlEncoding.put(PositionAttr.CENTER_X, STRINGS[0xC]);
        xmlEncoding.put(PositionAttr.CENTER_Y, STRINGS[0x2D]);
        xmlEncoding.put(PositionAttr.CENTER_Z, STRINGS[0xD]);
        xmlEncoding.put(PropertyId.DIR_X_X, STRINGS[0x17]);
        xmlEncoding.put(PropertyId.DIR_X_Y, STRINGS[0x16]);
        xmlEncoding.put(PropertyId.DIR_X_Z, STRINGS[0x2C]);
        xmlEncoding.put(PropertyId.DIR_Y_X, STRINGS[0x38]);
        xmlEncoding.put(PropertyId.DIR_Y_Y, STRINGS[0x3]);
        xmlEncoding.put(PropertyId.DIR_Y_Z, STRINGS[0x39]);
        xmlEncoding.put(PropertyId.DIR_Z_X, STRINGS[0x1]);
        xmlEncoding.put(PropertyId.DIR_Z_Y, STRINGS[0x1D]);
        xmlEncoding.put(PropertyId.DIR_Z_Z, STRINGS[0x14]);
        return xmlEncoding;
    }

    @Override
    public Map<EntrySource, String> getPropertyValues() {
        Map<EntrySource, String> xmlProperties = super.getPropertyValues();

        if (this.fitPlane != null) {
            geometry.Point33 wpWorld = this.fitPlane.getCenter();

            App ev = getApp();
            FileFormat display = AppContext.getInstance().getFormat();

            geometry.Point32 wpScene = ConfigKey.toScenePoint(wpWorld.toPoint(), ev, display);

            Vector32 vx = this.fitPlane.getAxisX();
            Vector32 vy = this.fitPlane.getAxisY();
            Vector32 vz = this.fitPlane.getAxisZ();

            geometry.Vector3 vxScene = ConfigKey.toSceneVector(vx.toVector(), ev, display);
            geometry.Vector3 vyScene = ConfigKey.toSceneVector(vy.toVector(), ev, display);
            geometry.Vector3 vzScene = ConfigKey.toSceneVector(vz.toVector(), ev, display);

            ExportUtil.putFormatted(PositionAttr.CENTER_X, Double.valueOf(wpScene.x), xmlProperties);
            ExportUtil.putFormatted(PositionAttr.CENTER_Y, Double.valueOf(wpScene.y), xmlProperties);
            ExportUtil.putFormatted(PositionAttr.CENTER_Z, Double.valueOf(wpScene.z), xmlProperties);

            ExportUtil.putFormatted(PropertyId.DIR_X_X, Double.valueOf(vxScene.x), xmlProperties);
            ExportUtil.putFormatted(PropertyId.DIR_X_Y, Double.valueOf(vxScene.y), xmlProperties);
            ExportUtil.putFormatted(PropertyId.DIR_X_Z, Double.valueOf(vxScene.z), xmlProperties);

            ExportUtil.putFormatted(PropertyId.DIR_Y_X, Double.valueOf(vyScene.x), xmlProperties);
            ExportUtil.putFormatted(PropertyId.DIR_Y_Y, Double.valueOf(vyScene.y), xmlProperties);
            ExportUtil.putFormatted(PropertyId.DIR_Y_Z, Double.valueOf(vyScene.z), xmlProperties);

            ExportUtil.putFormatted(PropertyId.DIR_Z_X, Double.valueOf(vzScene.x), xmlProperties);
            ExportUtil.putFormatted(PropertyId.DIR_Z_Y, Double.valueOf(vzScene.y), xmlProperties);
            ExportUtil.putFormatted(PropertyId.DIR_Z_Z, Double.valueOf(vzScene.z), xmlProperties);
        }

        return xmlProperties;
    }


    public boolean snapToSurface() {
        if (Settings2.getInstance().getTool() == null || !Settings2.getInstance().getTool().snap)
            return false;

        if (this.fitPlane == null)
            return false;

        boolean fobjects1 = false;

        SurfaceHit prefer = SurfaceHit.find(this.fitPlane.getOrigin(), getApp(), 0.1D, AppContext3.getScene(), 2, null, false, 0, true, true);

        if (prefer != null) {
            if (prefer.normal != null && prefer.deviation < 0.01D) {

                this.fitPlane = this.fitPlane.alignedTo(this.fitPlane.getOrigin(), prefer.normal);

                double fromState = this.fitPlane.signedDistance(prefer.point);

                this.fitPlane.moveTo((Tuple3d) this.fitPlane.toWorld(0.0, 0.0, fromState));

                fobjects1 = true;
            }
        }

        if (!fobjects1) {
            return false;
        }

        invalidate();
        rebuildGeometry();
        return true;
    }

    @Override
	public Stream<EntrySource> streamPropertyKeys()
	{
        return Stream.concat(super.streamPropertyKeys(), Stream.of(PropertyId.values()));
	}
	
	@Override
	public Object getProperty(EntrySource key)
    {
		final PropertyId bindableKey = key.unwrap(PropertyId.class);
		if (bindableKey == null) {
			return super.getProperty(key);
		}
		
		switch (bindableKey) {
			case DIR_X_X:
			case DIR_X_Y:
			case DIR_X_Z:
			case DIR_Y_X:
			case DIR_Y_Y:
			case DIR_Y_Z:
			case DIR_Z_X:
			case DIR_Z_Y:
			case DIR_Z_Z:
			default:
				AppLog.logger.error(STRINGS[4] + getClass().getSimpleName() + STRINGS[0xA] + key + "");
		}
		
		return null;
    }
	
	@Override
	public boolean setProperty(EntrySource key, Object value, boolean flag)
	{
		final PropertyId bindableKey = key.unwrap(PropertyId.class);
		if (bindableKey == null) {
			return super.setProperty(key, value,flag);
		}

		switch (bindableKey) {
			case DIR_X_X:
			case DIR_X_Y:
			case DIR_X_Z:
			case DIR_Y_X:
			case DIR_Y_Y:
			case DIR_Y_Z:
			case DIR_Z_X:
			case DIR_Z_Y:
			case DIR_Z_Z:

			default: break;
		}
		
		AppLog.logger.error(STRINGS[0x21] + getClass().getSimpleName() + STRINGS[7] + key + "");
		return false;
	}

    @Override
    public List<Pair<String, String>> getInfoPairs(String sResBundle) {
        List<Pair<String, String>> fields = new ArrayList<Pair<String, String>>();

        fields.add(new Pair<String, String>(STRINGS[0x35], getTitle()));

        ControlFlags.primary();

        List<String> pairKeys = new ArrayList<String>();
        pairKeys.add(STRINGS[0x34]);
        pairKeys.add(STRINGS[0x36]);

        for (String key : pairKeys) {
            String lits;
            lits = lookupProperty(key);

            fields.add(new Pair<String, String>(key, (lits != null ? lits : "")));
        }

        fields.add(new Pair<String, String>(STRINGS[0x3A], getGroup()));
        fields.add(new Pair<String, String>(STRINGS[0x1B], getCreatedDate()));

        fields.add(new Pair<String, String>(STRINGS[8], getValueText(STRINGS[0x22])));
        fields.add(new Pair<String, String>(STRINGS[0], getValueText(STRINGS[0x1C])));
        fields.add(new Pair<String, String>(STRINGS[9], getValueText(STRINGS[6])));
        fields.add(new Pair<String, String>(STRINGS[0x29], getValueText(STRINGS[0x23])));
        fields.add(new Pair<String, String>(STRINGS[0x2F], getValueText(STRINGS[0x31])));
        fields.add(new Pair<String, String>(STRINGS[0x26], getValueText(STRINGS[0x2A])));
        fields.add(new Pair<String, String>(STRINGS[5], getValueText(STRINGS[0x1A])));
        fields.add(new Pair<String, String>(STRINGS[0x37], getValueText(STRINGS[0x30])));
        return fields;
    }


    @Override
    public HitInfo intersect(geometry.Point32 origin, geometry.Vector3 dir) {
        HitInfo nearest = null;

        if (!isPickingContributor())
            return null;

        if (this.anchorSphere != null) {
            HitInfo hit = this.anchorSphere.intersect(origin, dir);
            if (hit != null) {
                if (nearest == null || MathUtil.distance(origin, hit.getPoint()) < MathUtil.distance(origin, nearest.getPoint())) {
                    nearest = hit;
                }
            }
        }

        if (this.centerSphere != null) {
            HitInfo hit = this.centerSphere.intersect(origin, dir);
            if (hit != null) {
                if (nearest == null || MathUtil.distance(origin, hit.getPoint()) < MathUtil.distance(origin, nearest.getPoint())) {
                    nearest = hit;
                }
            }
        }

        return nearest;
    }

    public void releaseResources(boolean keepConfig) {
        this.centerSphere = null;
        this.meshVertices = null;
        this.fitPlane = null;
    }
}
