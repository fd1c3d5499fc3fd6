package unnamed;

import geometry.Measurement;
import geometry.Matrix4;
import geometry.Point2;
import geometry.Point2d2;
import geometry.Point32;
import geometry.Vec3;
import geometry.Vector3;
import geometry.Direction;

import annotations.NotNull;
import annotations.Stable;

import pointcloud.FilterQuality;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class QuadPanel extends AbstractShape {
  private boolean unitFlag = true;
  private int subdivisions = 1;
  private List<Measurement> offsetVertices = new ArrayList<>();
  private List<Measurement> baseVertices = new ArrayList<>();
  private static final float THICKNESS_RATIO = 0.15F;
  private List<Measurement> boundaryPoints = null;
  private ShapeMesh surface;
  protected List<Integer> edgeIndices = null;
  private String label = null;
  private double firstAngle = 0.0D;
  private double secondAngle = 0.0D;
  private List<Point32> cornerPoints = null;
  private Frame2 localFrame = null;
  public static final int KIND_ID = 3501;
  private static final String[] STRINGS;

  static {
    String[] table = new String[110];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = '\r';
    int position = -1;
    int key = 19;
    // Two packed literals, each cut into length-prefixed segments and XOR-decoded with its own key
    while (true) {
      char[] chars = packed.substring(++position, position + segmentLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 24;
            break;
          case 1:
            mask = 94;
            break;
          case 2:
            mask = 104;
            break;
          case 3:
            mask = 120;
            break;
          case 4:
            mask = 90;
            break;
          case 5:
            mask = 109;
            break;
          default:
            mask = 112;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      table[count++] = new String(chars).intern();
      if ((position += segmentLength) < packedLength) {
        segmentLength = packed.charAt(position);
        continue;
      }
      if (key != 19)
        break;
      packed = "";
      packedLength = packed.length();
      segmentLength = '\u000e';
      position = -1;
      key = 69;
    }
    STRINGS = table;
  }

  public QuadPanel() {}

  public QuadPanel(Application app, Project project) {
    super(app, project);
  }

  @Override
  public void init(Application app, Project project) {
    super.init(app, project);
  }

  @Override
  public void applyProperties(DataSource props) {
    super.applyProperties(props);
    if (this.metadata == null)
      return; 
    String loadedLabel = (String)this.metadata.get(STRINGS[85]);
    if (getLabel() == null || getLabel().isEmpty())
      setName(loadedLabel, false); 
    this.label = loadedLabel;
    if (this.plane != null) {
      this.boundaryPoints = this.plane.sampleCorners(0.0D, 0.0D, 0.0D, this.width, this.height);
      this.surface = new PlaneMesh(this.boundaryPoints.get(0), this.boundaryPoints.get(1), this.boundaryPoints.get(2));
      this.edgeIndices = this.surface.computeEdges(true);
    } 
  }

  public ShapeMesh getSurface() {
    return this.surface;
  }

  @Override
  public void parseCorners() {
    super.parseCorners();
    this.firstAngle = 0.0D;
    this.secondAngle = 0.0D;
    this.cornerPoints = null;
    this.localFrame = null;
    if (!hasCorners())
      return; 
    String storedAttribute = (String)this.attributes.get(STRINGS[43]);
    this.cornerPoints = new ArrayList<>();
    String[] parts = storedAttribute.trim().split(" ");
    this.cornerPoints.add(new Point32(-Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[1].trim())));
    this.cornerPoints.add(new Point32(-Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[5].trim()), Double.parseDouble(parts[4].trim())));
    this.cornerPoints.add(new Point32(-Double.parseDouble(parts[6].trim()), Double.parseDouble(parts[8].trim()), Double.parseDouble(parts[7].trim())));
    this.cornerPoints.add(new Point32(-Double.parseDouble(parts[9].trim()), Double.parseDouble(parts[11].trim()), Double.parseDouble(parts[10].trim())));
    this.firstAngle = VectorMath.distance((Point2)this.cornerPoints.get(0), (Point2)this.cornerPoints.get(1));
    this.secondAngle = VectorMath.distance((Point2)this.cornerPoints.get(1), (Point2)this.cornerPoints.get(2));
    this.localFrame = new Frame2();
    Vec3 vector1 = new Vec3(this.cornerPoints.get(1).x - this.cornerPoints.get(0).x, this.cornerPoints.get(1).y - this.cornerPoints.get(0).y, this.cornerPoints.get(1).z - this.cornerPoints.get(0).z);
    vector1.normalize();
    Vec3 vector2 = new Vec3(this.cornerPoints.get(2).x - this.cornerPoints.get(1).x, this.cornerPoints.get(2).y - this.cornerPoints.get(1).y, this.cornerPoints.get(2).z - this.cornerPoints.get(1).z);
    vector2.normalize();
    Vec3 vector3 = VectorMath.cross(VectorMath.cross(vector1, vector2), vector1);
    this.localFrame.setAxes(vector1, vector3, false, false);
    this.localFrame.setOrigin((Tuple3d)VectorMath.midpoint(new Point32(this.cornerPoints.get(0)), new Point32(this.cornerPoints.get(2))));
  }

  @Override
  public PropertyMap buildReport() {
    PropertyMap properties = new PropertyMap();
    addToMap(properties, -1, getKind(), this.plane, this.width, this.height, this.frame, getProject());
    if (this.frame != null) {
      Vec3 leftCorner2 = this.frame.toLocal(this.width, 0.0D, 0.0D);
      Vec3 leftCorner3 = this.frame.toLocal(0.0D, this.height, 0.0D);
      double actualWidth = this.plane.distance(leftCorner2.x, leftCorner2.y, leftCorner2.z);
      double actualHeight = this.plane.distance(leftCorner3.x, leftCorner3.y, leftCorner3.z);
      properties.put(MapLabel.buildKey(STRINGS[55], -1, -1, false, false, false, false, false), Double.valueOf(actualWidth));
      properties.put(MapLabel.buildKey(STRINGS[91], -1, -1, false, false, false, false, false), Double.valueOf(actualHeight));
    } 
    if (STRINGS[5].equals(getKind())) {
      AbstractShape shape = StatusChecks.findPairedJoint(this);
      if (shape != null && shape instanceof QuadPanel && STRINGS[5].equals(shape.getKind())) {
        QuadPanel quad2 = (QuadPanel)shape;
        PropertyMap quadData = OutlineUtil.combine(this.plane, quad2.getPlane(), this.frame, quad2.frameAt(1), this.width, this.height, quad2.getWidthFactor(), quad2.getHeightFactor(), getProject());
        if (quadData != null)
          properties.putAll(quadData); 
      } 
    } 
    return properties;
  }

  @Override
  public int validationState() {
    if (!hasCorners()) {
      if (cornerCount() == 0)
        return 1; 
      return -1;
    } 
    boolean withinAngles = AngleChecks.isWithinAngles(this.width, this.height, this.firstAngle, this.secondAngle, StatusChecks.tolerance);
    return withinAngles ? 1 : 0;
  }

  @Override
  public void fitVertices(Frame2 frame, double length, double angle) {
    int i;
    if (this.boundaryPoints.size() != 4)
      return; 
    double widthFactor = getWidthFactor();
    double heightFactor = getHeightFactor();
    List<Measurement> worldCorners = frame.sampleCorners(0.0D, 0.0D, 0.0D, widthFactor, heightFactor);
    int startingVertex = 0;
    if (widthFactor == heightFactor) {
      double[] errors = new double[4];
      int n;
      for (n = 0; n < 4; n++) {
        errors[n] = 0.0D;
        for (int s = 0; s < 4; s++) {
          double distance = VectorMath.distance((Point2)worldCorners.get((s + n) % 4), (Point2)this.boundaryPoints.get(s));
          errors[n] = errors[n] + distance * distance;
        } 
        errors[n] = errors[n] / 4.0D;
      } 
      n = 0;
      double minimumError = errors[n];
      for (int k = 1; k < 4; k++) {
        if (errors[k] < minimumError) {
          n = k;
          minimumError = errors[k];
        } 
      } 
      startingVertex = n;
    } else {
      double[] errors = new double[2];
      int s;
      for (s = 0; s < 2; s++) {
        errors[s] = 0.0D;
        for (int n = 0; n < 4; n++) {
          double distance = VectorMath.distance((Point2)worldCorners.get((n + 2 * s) % 4), (Point2)this.boundaryPoints.get(n));
          errors[s] = errors[s] + distance * distance;
        } 
        errors[s] = errors[s] / 4.0D;
      } 
      startingVertex = 0;
      if (errors[1] < errors[0])
        startingVertex = 2; 
    } 
    this.vertices = new ArrayList<>();
    for (i = 0; i < 4; i++)
      this.vertices.add(worldCorners.get((i + startingVertex) % 4)); 
    this.subdivisions = 1;
    rebuildGeometry();
    this.state = this.defaultState;
    this.finished = true;
    markDirty(true);
  }

  @Override
  public List<Measurement> getBoundaryPoints() {
    return this.boundaryPoints;
  }

  @Override
  public List<Measurement> getVertices() {
    return this.vertices;
  }

  @Override
  public boolean canEdit(ViewState state, Viewport vp) {
    if (isLocked())
      return false; 
    return true;
  }

  @Override
  public boolean handleDrag(ViewState state, Viewport vp, PointerEvent event, int startX, int startY, Point32 hit, boolean isDragging, BaseScan scan) {
    ViewMode viewMode = new ViewMode(vp);
    int operationMode = viewMode.mode;
    Frame2 activeFrame = viewMode.isAttached() ? viewMode.frameOf(this) : this.frame;
    Ray pickRay = new Ray(vp, new Point2d2(startX, startY), new Point2d2(event.x, event.y), getProject());
    Point32 rayStart = pickRay.getStart();
    Point32 rayEnd = pickRay.getEnd();
    List<Measurement> liveVertices = this.vertices;
    if (((state != null) ? state.getActivePlane() : null) == null)
      return false; 
    Point32 dragStart = activeFrame.toLocal(rayStart);
    Point32 dragEnd = activeFrame.toLocal(rayEnd);
    Vec3 pointerShift = activeFrame.toLocal(dragEnd.x - dragStart.x, dragEnd.y - dragStart.y, 0.0D);
    boolean handled = false;
    switch (operationMode) {
      case 2:
        handled = dragCheck(state, activeFrame, rayStart, rayEnd, false);
        break;
      default:
        handled = dragCheck(state, activeFrame, rayStart, rayEnd, (state.getOptions() != null && state.getOptions().snapEnabled));
        break;
    } 
    if (handled) {
      fireChanged();
      clearCache();
      rebuildGeometry();
    } 
    return handled;
  }

  private void resetFrame() {
    this.frame = new Frame2();
  }

  @Override
  public void rebuildGeometry() {
    super.rebuildGeometry();
    this.offsetVertices.clear();
    this.baseVertices.clear();
    this.frame = null;
    double unitSize = getUnitSize();
    if (this.vertices == null || this.vertices.size() <= 3)
      return; 
    List<Measurement> samplePoints = new ArrayList<>();
    samplePoints.add(vertexAt(0));
    samplePoints.add(vertexAt(1));
    samplePoints.add(vertexAt(2));
    Vec3 fittedNormal = Normals.fit(samplePoints);
    Vector3 outlineNormal = (fittedNormal != null) ? new Vector3(fittedNormal) : null;
    if (VectorMath.dot((Direction)outlineNormal, (Direction)this.plane.getAxisZ()) < 0.0D)
      outlineNormal.negate(); 
    Vector3 leftEdge = VectorMath.crossVector(vertexAt(0), vertexAt(1));
    Vector3 topEdge = VectorMath.crossVector(vertexAt(1), vertexAt(2));
    double normalOffset = unitSize * this.subdivisions;
    for (int i = 0; i < 4; i++)
      this.offsetVertices.add(new Measurement((float)(vertexAt(i).x - normalOffset * outlineNormal.x), (float)(vertexAt(i).y - normalOffset * outlineNormal.y), (float)(vertexAt(i).z - normalOffset * outlineNormal.z))); 
    for (int j = 0; j < 4; j++)
      this.baseVertices.add(new Measurement(vertexAt(j).x, vertexAt(j).y, vertexAt(j).z)); 
    if (leftEdge != null && topEdge != null) {
      Vector3 previousNormal = this.plane.getAxisX();
      Vector3 previousUp = this.plane.getAxisY();
      if (VectorMath.dot((Direction)leftEdge, (Direction)previousNormal) < 0.0D || VectorMath.dot((Direction)topEdge, (Direction)previousUp) < 0.0D) {
        leftEdge.negate();
        topEdge.negate();
      } 
      resetFrame();
      this.frame.setAxes(leftEdge, topEdge, false, false);
      this.frame.setOrigin((Tuple3f)VectorMath.midpoint(vertexAt(0), vertexAt(2)));
      double minX = Double.POSITIVE_INFINITY;
      double minY = Double.POSITIVE_INFINITY;
      double minZ = Double.POSITIVE_INFINITY;
      double maxX = Double.NEGATIVE_INFINITY;
      double maxY = Double.NEGATIVE_INFINITY;
      double maxZ = Double.NEGATIVE_INFINITY;
      for (Measurement vertex : this.vertices) {
        Measurement local = this.frame.toLocal(vertex);
        if (local.x < minX)
          minX = local.x; 
        if (local.y < minY)
          minY = local.y; 
        if (local.z < minZ)
          minZ = local.z; 
        if (local.x > maxX)
          maxX = local.x; 
        if (local.y > maxY)
          maxY = local.y; 
        if (local.z > maxZ)
          maxZ = local.z; 
      } 
      double extent = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
      this.extent = THICKNESS_RATIO * (float)extent;
    } 
    finishUpdate();
  }

  @Override
  public void addToScene(BranchGroup sceneRoot, Viewport vp, RenderContext rctx) {
    boolean anyVisible = buildScene(sceneRoot, vp, StatusChecks.debugEnabled, true, true, true, false, false, true);
    addOverlay(sceneRoot, vp);
  }

  private boolean buildScene(BranchGroup sceneRoot, Viewport vp, boolean drawEdges, boolean drawExtra, boolean drawLabels, boolean drawGrips, boolean showSelection, boolean debugOverlay, boolean includeGeometry) {
    boolean leftVisible = showSelection ? false : isFlatA();
    boolean rightVisible = showSelection ? false : isFlatB();
    String identifier = (debugOverlay || vp == null) ? "" : describe(vp.getDisplayMode());
    return OutlineUtil.render(sceneRoot, this.plane, this.frame, this.width, this.height, this.depth, this.width, this.height, this.depth, vp, drawEdges, drawExtra, drawLabels, drawGrips, getLabelTexture(), identifier, includeGeometry, leftVisible, rightVisible, getOffsets(true), getMaterialKey(), getFocusIndex(), getKind(), this.subdivisions);
  }

  private Point32 getCornerPoint(int cornerIndex) {
    if (this.frame == null)
      return null; 
    switch (cornerIndex) {
      case 0:
        return this.frame.toWorld(-0.5D * this.width, -0.5D * this.height, 0.0D);
      case 1:
        return this.frame.toWorld(0.5D * this.width, -0.5D * this.height, 0.0D);
      case 2:
        return this.frame.toWorld(0.5D * this.width, 0.5D * this.height, 0.0D);
      case 3:
        return this.frame.toWorld(-0.5D * this.width, 0.5D * this.height, 0.0D);
    } 
    return null;
  }

  @Override
  public void drawOverlay(Viewport vp, Graphics2D g2) {
    drawBase(vp, g2);
    AppContext app = AppContext.current();
    Color drawColor = Viewport.colorOf(ColorRole.SELECTED_VERTEX, "", getMaterialKey(), null, vp);
    ViewState state = ViewState.current();
    List<Point32> strip = toPoints(this.vertices);
    if (CollectionUtils.isEmpty(strip) || this.plane == null) {
      drawExtras(vp, g2);
      return;
    } 
    ViewMode viewMode = new ViewMode(vp);
    int interaction = viewMode.mode;
    if (viewMode.isAttached()) {
      for (int i = 0; i < strip.size(); i++) {
        int baseSize = (i == getFocusIndex()) ? 12 : 6;
        Composite highlight = (i == getFocusIndex()) ? AppearanceFactory.focusComposite : AppearanceFactory.normalComposite;
        IconLoader2.drawHandle(strip.get(i), baseSize, vp, g2, getMaterialKey(), drawColor, true, true, highlight);
      }  
      switch (interaction) {
        case 1:
          if (state.suppressed)
            break; 
          if (STRINGS[5].equals(getKind())) {
            IconLoader2.drawSegment(strip.get(0), strip.get(1), 0.01D, Color.white, vp, g2);
          } else {
            for (int corner = 0; corner < strip.size(); corner++) {
              if (corner < strip.size() - 1 || strip.size() == 4)
                IconLoader2.drawSegment(strip.get(corner), strip.get((corner + 1) % this.vertices.size()), 0.01D, Color.white, vp, g2); 
            } 
          } 
          if (getSelectedIndex() != -1)
            IconLoader2.drawMarker(pointAt(getSelectedIndex()), null, app.settings(), getColor(ColorRole.SELECTED), vp, g2); 
          if (this.plane != null && StatusChecks.debugEnabled) {
            for (int corner = 0; corner < this.vertices.size(); corner++) {
              if (!STRINGS[5].equals(getKind()) || corner == 0 || corner == 1) {
                Point32 cornerWorld = getCornerPoint(corner);
                Measurement vertex = this.boundaryPoints.get(corner);
                Point32 localPoint = this.plane.toLocal(cornerWorld);
                Point32 projected = this.plane.toWorld(localPoint.x, localPoint.y, 0.0D);
                drawLine(new Measurement(projected), vertex, this.plane, vp, g2, Color.cyan);
              } 
            }  
            if (this.boundaryPoints != null && this.finished && this.vertices.size() > 2 && !STRINGS[5].equals(getKind())) {
              Measurement outlineCenter = VectorMath.midpoint(this.vertices.get(0), this.vertices.get(2));
              Measurement planeCenter = VectorMath.midpoint(this.boundaryPoints.get(0), this.boundaryPoints.get(2));
              Point32 localPoint = this.plane.toLocal(new Point32(outlineCenter));
              Point32 projected = this.plane.toWorld(localPoint.x, localPoint.y, 0.0D);
              drawLine(new Measurement(projected), planeCenter, this.plane, vp, g2, Color.cyan);
            } 
          } 
          break;
        case 2:
          if (state.suppressed)
            break; 
          if (this.plane != null && StatusChecks.debugEnabled) {
            Bounds2 bounds = Bounds2.fromFrame(this.frame, this.plane, this.width, this.height);
            if (Bounds2.isSet(bounds)) {
              double minX = bounds.getMin().x;
              double minY = bounds.getMin().y;
              double minZ = bounds.getMin().z;
              double maxX = bounds.getMax().x;
              double maxY = bounds.getMax().y;
              double maxZ = bounds.getMax().z;
              if (!STRINGS[5].equals(getKind())) {
                Point32 p1 = this.plane.toWorld(minX, minY, minZ);
                Point32 p2 = this.plane.toWorld(minX, minY, maxZ);
                drawLine(new Measurement(p1), new Measurement(p2), this.plane, vp, g2, Color.cyan);
                p1 = this.plane.toWorld(minX, maxY, minZ);
                p2 = this.plane.toWorld(minX, maxY, maxZ);
                drawLine(new Measurement(p1), new Measurement(p2), this.plane, vp, g2, Color.cyan);
                p1 = this.plane.toWorld(maxX, maxY, minZ);
                p2 = this.plane.toWorld(maxX, maxY, maxZ);
                drawLine(new Measurement(p1), new Measurement(p2), this.plane, vp, g2, Color.cyan);
                p1 = this.plane.toWorld(maxX, minY, minZ);
                p2 = this.plane.toWorld(maxX, minY, maxZ);
                drawLine(new Measurement(p1), new Measurement(p2), this.plane, vp, g2, Color.cyan);
                break;
              } 
              Point32 p3 = this.plane.toWorld(minX, minY, minZ);
              Point32 p4 = this.plane.toWorld(minX, minY, maxZ);
              drawLine(new Measurement(p3), new Measurement(p4), this.plane, vp, g2, Color.cyan);
              p3 = this.plane.toWorld(maxX, maxY, minZ);
              p4 = this.plane.toWorld(maxX, maxY, maxZ);
              drawLine(new Measurement(p3), new Measurement(p4), this.plane, vp, g2, Color.cyan);
            } 
          } 
          break;
        default:
          break;
      } 
      drawExtras(vp, g2);
      return;
    } 
    if (isClosed() && getSelectionCount() > 1) {
      for (int i = 0; i < strip.size(); i++) {
        int baseSize = (i == getFocusIndex()) ? 12 : 6;
        Composite highlight = (i == getFocusIndex()) ? AppearanceFactory.focusComposite : AppearanceFactory.normalComposite;
        IconLoader2.drawHandle(strip.get(i), baseSize, vp, g2, getMaterialKey(), drawColor, true, true, highlight);
        if (!state.suppressed && (i < strip.size() - 1 || strip.size() == 4))
          IconLoader2.drawSegment(strip.get(i), strip.get((i + 1) % this.vertices.size()), 0.01D, Color.white, vp, g2); 
      }  
      if (!state.suppressed && getSelectedIndex() != -1)
        IconLoader2.drawMarker(pointAt(getSelectedIndex()), null, app.settings(), getColor(ColorRole.SELECTED), vp, g2); 
    } 
    drawExtras(vp, g2);
  }

  @Override
  public List<String> getInfoLines() {
    List<String> lines = super.getInfoLines();
    int subd = this.subdivisions;
    lines.add(STRINGS[12] + subd);
    String unitString = this.unitFlag ? "" : "";
    lines.add(STRINGS[51] + unitString);
    return lines;
  }

  @Override
  public void parseProperties(List<String> props, Bundle bundle) {
    super.parseProperties(props, bundle);
    this.unitFlag = true;
    for (String entry : props) {
      String[] parts = entry.split(STRINGS[30]);
      String key = parts[0];
      String value = (parts.length == 2) ? parts[1] : "";
      String str2;
      // A unit entry with a value also carries the subdivision count, so it ends in the parse below as the count's key does
      switch ((str2 = key).hashCode()) {
        case 520412328:
          if (!str2.equals(STRINGS[79]))
            continue;
          if (value.trim().equals("")) {
            this.unitFlag = true;
            continue;
          } 
          this.unitFlag = false;
          break;
        case -1852620283:
          if (!str2.equals(STRINGS[19]))
            continue; 
          break;
        default:
          continue;
      } 
      this.subdivisions = Integer.parseInt(value.trim());
    } 
    applyProperties(null);
    rebuildGeometry();
    parseCorners();
  }

  @Override
  public int getTypeId() {
    return 3501;
  }

  @Override
  public double signedDistance(double x, double y, double z) {
    if (this.finished)
      return super.signedDistance(x, y, z); 
    if (this.surface == null || !this.surface.isValid())
      return Double.POSITIVE_INFINITY; 
    return this.surface.evaluate(x, y, z);
  }

  @Override
  public Bounds2 getBounds() {
    if (this.finished && !CollectionUtils.isEmpty(this.vertices))
      return BoundsFactory.fromPoints(this.vertices); 
    return BoundsFactory.fromPoints(this.boundaryPoints);
  }

  @Override
  public List<Point32> getBoundaryVectors(Point32 origin) {
    if (this.finished)
      return super.getBoundaryVectors(origin); 
    List<Point32> outlineVectors = new ArrayList<>();
    for (Measurement boundaryPoint : this.boundaryPoints)
      outlineVectors.add(new Point32(boundaryPoint)); 
    return outlineVectors;
  }

  @Override
  public boolean intersects(Bounds2 bounds) {
    Containment overlap = classify(bounds);
    if (overlap == Containment.INCLUDED || overlap == Containment.PARTIALLY)
      return true; 
    return false;
  }

  @Override
  public Containment classify(Bounds2 bounds) {
    if (this.finished)
      return super.classify(bounds); 
    if (this.surface == null || !this.surface.isValid())
      return Containment.EXCLUDED; 
    Containment relation = bounds.testAgainst(this.surface, this.edgeIndices, null);
    if (relation == Containment.INCLUDED || relation == Containment.PARTIALLY)
      return Containment.PARTIALLY; 
    return Containment.EXCLUDED;
  }

  @Override
  public String getLabel() {
    if (CollectionUtils.isEmpty(this.names))
      return (this.label != null) ? this.label : ""; 
    return this.names.get(0);
  }

  @Override
  public int resolveFaceIndex() {
    int result = faceStatus(MapLabel.normalizeName(STRINGS[36]));
    if (result != 1)
      return result; 
    result = faceStatus(MapLabel.normalizeName(STRINGS[67]));
    if (result != 1)
      return result; 
    result = faceStatus(MapLabel.normalizeName(STRINGS[4]));
    if (result != 1)
      return result; 
    result = faceStatus(MapLabel.normalizeName(STRINGS[86]));
    if (result != 1)
      return result; 
    result = faceStatus(MapLabel.normalizeName(STRINGS[62]));
    if (result != 1)
      return result; 
    result = faceStatus(MapLabel.normalizeName(STRINGS[107]));
    if (result != 1)
      return result; 
    result = faceStatus(MapLabel.normalizeName(STRINGS[63]));
    if (result != 1)
      return result; 
    result = faceStatus(MapLabel.normalizeName(STRINGS[41]));
    if (result != 1)
      return result; 
    result = faceStatus(MapLabel.normalizeName(STRINGS[42]));
    if (result != 1)
      return result; 
    result = faceStatus(MapLabel.normalizeName(STRINGS[78]));
    if (result != 1)
      return result; 
    return 1;
  }

  @Override
  @Stable
  public String getTypeName() {
    String str;
    switch ((str = getKind()).hashCode()) {
      case 2507666:
        if (str.equals(STRINGS[5]))
          return STRINGS[17]; 
        break;
      case 93087508:
        if (str.equals(STRINGS[47]))
          return STRINGS[90]; 
        break;
    } 
    return super.getTypeName();
  }

  @Override
  @Stable
  public String getDisplayName() {
    String str;
    switch ((str = getKind()).hashCode()) {
      case 2507666:
        if (str.equals(STRINGS[5]))
          return Messages.get(STRINGS[10], new Object[0]); 
        break;
      case 93087508:
        if (str.equals(STRINGS[47]))
          return Messages.get(STRINGS[106], new Object[0]); 
        break;
    } 
    return Messages.get(STRINGS[64], new Object[0]);
  }

  @Override
  public PropertyMap addProperties(String templateKey, PropertyMap fallback) {
    PropertyMap result = super.addProperties(templateKey, fallback);
    StyleSettings attrs = (StyleSettings)result.get(STRINGS[84]);
    if (getKind().equals(STRINGS[5])) {
      attrs.setScaleU(StatusChecks.jointScaleU);
      attrs.setScaleV(StatusChecks.jointScaleV);
      attrs.setShiftU(StatusChecks.jointShiftU);
      attrs.setShiftV(StatusChecks.jointShiftV);
      attrs.fillEnabled = true;
      attrs.strokeEnabled = false;
      attrs.mode = 2;
      attrs.filter = FilterQuality.STANDARD;
      attrs.shadowed = true;
      attrs.hasOutline = isAligned() ? StatusChecks.jointOutline : false;
      attrs.outlineWidthA = StatusChecks.jointOutlineWidthA;
      attrs.outlineWidthB = StatusChecks.jointOutlineWidthB;
      attrs.outlineWidthC = StatusChecks.jointOutlineWidthC;
      return result;
    } 
    attrs.setShiftU(StatusChecks.panelShiftU);
    attrs.setShiftV(StatusChecks.panelShiftV);
    attrs.setScaleU(StatusChecks.panelScaleU);
    attrs.setScaleV(StatusChecks.panelScaleV);
    String chainJointId = (String)getStoredValue(STRINGS[74]);
    if (chainJointId != null) {
      List<AbstractShape> chainJoints = StatusChecks.findJointsByName(chainJointId);
      if (chainJoints != null) {
        boolean compatible = true;
        Bounds2 chainBounds = new Bounds2();
        for (AbstractShape obj : chainJoints) {
          if (!(obj instanceof QuadPanel)) {
            compatible = false;
            break;
          } 
          if (obj != this && !((QuadPanel)obj).getPlane().isSimilar(this.plane, StatusChecks.planeTolerance, 0.05D)) {
            compatible = false;
            break;
          } 
          for (Measurement point : ((QuadPanel)obj).getBoundaryPoints())
            chainBounds.include(this.plane.toLocal(point)); 
        } 
        if (compatible && chainBounds.isValid()) {
          double rawU = 2.0D * chainBounds.getWidth();
          double rawV = 2.0D * chainBounds.getHeight();
          attrs.setScaleU(Math.max(rawU / this.width, StatusChecks.panelScaleU));
          attrs.setScaleV(Math.max(rawV / this.height, StatusChecks.panelScaleV));
        } 
      } 
    } 
    attrs.offsetY = 0.0D;
    attrs.fillEnabled = false;
    attrs.strokeEnabled = true;
    attrs.mode = 3;
    attrs.filter = FilterQuality.STANDARD;
    attrs.hasOutline = isAligned() ? StatusChecks.panelOutline : false;
    attrs.outlineWidthA = StatusChecks.panelOutlineWidthA;
    attrs.outlineWidthB = StatusChecks.panelOutlineWidthB;
    attrs.outlineWidthC = StatusChecks.panelOutlineWidthC;
    return result;
  }

  @Override
  public boolean refit() {
    fitVertices(getFrame(), getWidthFactor(), getHeightFactor());
    return true;
  }

  @Override
  public int hitTestVertex(int x, int y, Viewport vp, Point32 selectionOrigin, double selectionRadius) {
    if (CollectionUtils.isEmpty(this.vertices))
      return -1; 
    return HitTester.findVertex(x, y, toPoints(this.vertices), null, true, vp, selectionRadius);
  }

  @Override
  public int hitTestEdge(int x, int y, Viewport vp, Point32 selectionOrigin, double selectionRadius) {
    if (CollectionUtils.isEmpty(this.vertices))
      return -1; 
    return HitTester.findEdge(x, y, toPoints(this.vertices), null, vp, selectionRadius);
  }

  @Override
  public PropertyMap collectPointData() {
    PropertyMap combinedProperties = super.collectPointData();
    if (this.vertices == null)
      return combinedProperties; 
    List<Measurement> pointList = new ArrayList<>();
    for (int i = 0; i < this.vertices.size(); i++)
      pointList.add(new Measurement(vertexAt(i))); 
    combinedProperties.put(STRINGS[61], pointList);
    return combinedProperties;
  }

  @Override
  public void loadFromData(StateStore props, Matrix4 xform) {
    List<Measurement> transformedPoints = OutlineUtil.loadList((List)props.get(STRINGS[98]), xform);
    if (transformedPoints == null)
      return; 
    this.vertices = transformedPoints;
    clearCache();
    rebuildGeometry();
    fireChanged();
  }

  @Override
  public void writeState(@NotNull Callback2 out) {
    super.writeState(out);
    try {
      out.getStream().writeInt(this.subdivisions);
      out.getStream().writeBoolean(this.unitFlag);
    } catch (Exception ex) {
      Log.logger.error(Log.stackTrace(ex));
    } 
  }

  @Override
  public boolean readState(DataInputStream source, String projectId, String report) {
    super.readState(source, projectId, report);
    String version = (projectId != null) ? projectId : STRINGS[68];
    version.trim().toLowerCase();
    try {
      this.subdivisions = source.readInt();
      this.unitFlag = source.readBoolean();
      applyProperties(null);
      rebuildGeometry();
      parseCorners();
    } catch (Exception ex) {
      Log.logger.debug(Log.stackTrace(ex));
      return false;
    } 
    return true;
  }

  @Override
  public Map<Action2, String> getAttributeLabels() {
    Map<Action2, String> labels = super.getAttributeLabels();
    labels.put(PositionProperty.CENTER_X, STRINGS[82]);
    labels.put(PositionProperty.CENTER_Y, STRINGS[89]);
    labels.put(PositionProperty.CENTER_Z, STRINGS[23]);
    labels.put(FrameField.DIR_X_X, STRINGS[21]);
    labels.put(FrameField.DIR_X_Y, STRINGS[53]);
    labels.put(FrameField.DIR_X_Z, STRINGS[44]);
    labels.put(FrameField.DIR_Y_X, STRINGS[99]);
    labels.put(FrameField.DIR_Y_Y, STRINGS[57]);
    labels.put(FrameField.DIR_Y_Z, STRINGS[18]);
    labels.put(FrameField.DIR_Z_X, STRINGS[81]);
    labels.put(FrameField.DIR_Z_Y, STRINGS[35]);
    labels.put(FrameField.DIR_Z_Z, STRINGS[2]);
    labels.put(FrameField.WIDTH, STRINGS[31]);
    labels.put(FrameField.DEPTH, STRINGS[24]);
    labels.put(FrameField.HEIGHT, STRINGS[46]);
    return labels;
  }

  @Override
  public Map<Action2, String> getPlaneProperties() {
    Map<Action2, String> properties = super.getPlaneProperties();
    Frame2 planeFrame = frameAt(1);
    if (planeFrame != null) {
      Measurement center = planeFrame.getOrigin();
      Project source = getProject();
      Settings output = AppContext.current().settings();
      Point32 displayCenter = Calculator.convert(center.toPoint(), source, output);
      Vector3 xAxis = planeFrame.getAxisX();
      Vector3 yAxis = planeFrame.getAxisY();
      Vector3 zAxis = planeFrame.getAxisZ();
      Vec3 displayXAxis = Calculator.convert(xAxis.toVec3(), source, output);
      Vec3 displayYAxis = Calculator.convert(yAxis.toVec3(), source, output);
      Vec3 displayZAxis = Calculator.convert(zAxis.toVec3(), source, output);
      ReportFormat.putFormatted(PositionProperty.CENTER_X, Double.valueOf(displayCenter.x), properties);
      ReportFormat.putFormatted(PositionProperty.CENTER_Y, Double.valueOf(displayCenter.y), properties);
      ReportFormat.putFormatted(PositionProperty.CENTER_Z, Double.valueOf(displayCenter.z), properties);
      ReportFormat.putFormatted(FrameField.DIR_X_X, Double.valueOf(displayXAxis.x), properties);
      ReportFormat.putFormatted(FrameField.DIR_X_Y, Double.valueOf(displayXAxis.y), properties);
      ReportFormat.putFormatted(FrameField.DIR_X_Z, Double.valueOf(displayXAxis.z), properties);
      ReportFormat.putFormatted(FrameField.DIR_Y_X, Double.valueOf(displayYAxis.x), properties);
      ReportFormat.putFormatted(FrameField.DIR_Y_Y, Double.valueOf(displayYAxis.y), properties);
      ReportFormat.putFormatted(FrameField.DIR_Y_Z, Double.valueOf(displayYAxis.z), properties);
      ReportFormat.putFormatted(FrameField.DIR_Z_X, Double.valueOf(displayZAxis.x), properties);
      ReportFormat.putFormatted(FrameField.DIR_Z_Y, Double.valueOf(displayZAxis.y), properties);
      ReportFormat.putFormatted(FrameField.DIR_Z_Z, Double.valueOf(displayZAxis.z), properties);
      ReportFormat.putFormatted(FrameField.WIDTH, Double.valueOf(this.width), properties);
      ReportFormat.putFormatted(FrameField.HEIGHT, Double.valueOf(this.height), properties);
      ReportFormat.putFormatted(FrameField.DEPTH, Double.valueOf(this.thickness), properties);
    } 
    return properties;
  }

  @Override
  public boolean applyGeometry() {
    String kind = getKind();
    if (!STRINGS[47].equals(kind) && !STRINGS[5].equals(kind))
      return false; 
    if (!isImageReady())
      return false; 
    if (this.frame == null)
      return false; 
    Size imageSize = getImageSize();
    if (imageSize == null)
      return false; 
    Frame2 sourceFrame = getFrame();
    BufferedImage bitmap = layerAt(0).getImage();
    if (bitmap == null)
      return false; 
    int imageWidth = bitmap.getWidth();
    if (!fitImageInto(bitmap, imageSize.scale / imageWidth, sourceFrame, this.frame, this.vertices, this.width, this.height, kind))
      return false; 
    if (this.cornerPoints != null && this.attributes != null && cornerCount() == 1) {
      Point32 planeOrigin = this.frame.getCenter();
      Vec3 uframeNormal = this.frame.getNormal();
      Vec3 vframeNormal = sourceFrame.getNormal();
      List<Measurement> unProjectedPoints = new ArrayList<>();
      for (Point32 point : this.cornerPoints)
        unProjectedPoints.add(new Measurement(point)); 
      OutlineUtil.fillPath(uframeNormal, planeOrigin, vframeNormal, unProjectedPoints, this.firstAngle, this.secondAngle, 0.0D);
      this.cornerPoints.clear();
      for (Measurement measurement : unProjectedPoints)
        this.cornerPoints.add(new Point32(measurement)); 
      double truncFactor = 1000.0D;
      String cornerString = "";
      for (Point32 cornerPoint : this.cornerPoints) {
        double px = Math.round(cornerPoint.x * truncFactor) / truncFactor;
        double py = Math.round(cornerPoint.y * truncFactor) / truncFactor;
        String coordinateString = (-px) + " " + Math.round(cornerPoint.z * truncFactor) / truncFactor + " " + py;
        if (cornerString.equals("")) {
          cornerString = coordinateString;
          continue;
        } 
        cornerString = cornerString + " " + coordinateString;
      } 
      this.attributes.put(STRINGS[54], cornerString);
      parseCorners();
    } 
    clearCache();
    rebuildGeometry();
    return true;
  }

  private static boolean fitImageInto(BufferedImage sourceImage, double sourceDpi, Frame2 sourceFrame, Frame2 targetFrame, List<Measurement> boundaryPoints, double width, double height, String insetMode) {
    if (targetFrame == null || sourceFrame == null || boundaryPoints == null || sourceImage == null)
      return false; 
    String inset = insetMode;
    double widthA = width;
    double heightA = height;
    Point2d2 startA = null;
    Point2d2 startB = null;
    if (STRINGS[5].equals(inset)) {
      startA = new Point2d2(0.5D * widthA + StatusChecks.jointMargin + StatusChecks.jointGap, 0.5D * heightA + StatusChecks.jointMargin + StatusChecks.jointGap);
      startB = new Point2d2(0.5D * widthA + StatusChecks.jointMargin, 0.5D * heightA + StatusChecks.jointMargin);
    } else {
      if (widthA < 2.0D * StatusChecks.panelMargin)
        return false; 
      if (heightA < 2.0D * StatusChecks.panelMargin)
        return false; 
      startA = new Point2d2(0.5D * widthA - StatusChecks.panelMargin, 0.5D * heightA - StatusChecks.panelMargin);
    } 
    return OutlineUtil.fitImage(sourceImage, sourceDpi, sourceFrame, StatusChecks.imageFitMode, targetFrame, boundaryPoints, widthA, heightA, 0.0D, startA, startB);
  }

  @Override
  @Deprecated
  public String getShapeKind() {
    String kind = getKind();
    if (STRINGS[5].equals(kind) && StatusChecks.findPairedJoint(this) != null)
      kind = STRINGS[95]; 
    return kind;
  }

  @Override
  public String getSizeLabel() {
    String str;
    switch ((str = getShapeKind()).hashCode()) {
      case 933019634:
        if (str.equals(STRINGS[73]))
          return STRINGS[96]; 
        break;
      case 2507666:
        if (str.equals(STRINGS[6]))
          return STRINGS[29]; 
        break;
      case 93087508:
        if (str.equals(STRINGS[60])) {
          String str2 = "";
          if (this.width == this.height) {
            String value = String.valueOf((int)Math.max(this.width * 1000.0D, this.height * 1000.0D));
            return "" + value;
          } 
          String first = String.valueOf((int)Math.min(this.width * 1000.0D, this.height * 1000.0D));
          return STRINGS[97] + first;
        } 
        break;
    } 
    return "";
  }

  @Override
  public Stream<Action2> getAllAttributes() {
    return Stream.concat(super.getAllAttributes(), Stream.of(FrameField.values()));
  }

  @Override
  public Object getAttribute(Action2 field) {
    FrameField frameField = field.as(FrameField.class);
    if (frameField == null)
      return super.getAttribute(field); 
    switch (frameField) {
      default:
        Log.logger.error(STRINGS[104] + getClass().getSimpleName() + STRINGS[37] + String.valueOf(field) + "");
        return null;
    } 
  }

  @Override
  public boolean setAttribute(Action2 field, Object value, boolean updateSelection) {
    FrameField frameField = field.as(FrameField.class);
    if (frameField == null)
      return super.setAttribute(field, value, updateSelection); 
    switch (frameField) {
      default:
        Log.logger.error(STRINGS[9] + getClass().getSimpleName() + STRINGS[28] + String.valueOf(field) + "");
        return false;
    } 
  }

  @Override
  public List<Pair<String, String>> getPropertyPairs(String lineEnding) {
    List<Pair<String, String>> pairs = new ArrayList<>();
    pairs.add(new Pair(STRINGS[39], getLabelText()));
    List<String> startsWithList = new ArrayList<>();
    startsWithList.add(STRINGS[83]);
    startsWithList.add(STRINGS[69]);
    for (String startsWith : startsWithList) {
      String str = startsWith;
      String value = findValue(startsWith);
      if (value == null)
        value = ""; 
      pairs.add(new Pair(str, value));
    } 
    pairs.add(new Pair(STRINGS[16], getExtraA()));
    pairs.add(new Pair(STRINGS[20], getExtraB()));
    String str2, value2 = "";
    switch ((str2 = getKind()).hashCode()) {
      case 93087508:
        if (!str2.equals(STRINGS[47]))
          break; 
        value2 = "" + (int)(1000.0D * this.width) + "" + (int)(1000.0D * this.height);
      case 2507666:
        if (!str2.equals(STRINGS[5]))
          break; 
        value2 = "" + (int)(1000.0D * this.width) + "" + (int)(1000.0D * this.height) + "" + (int)(1000.0D * this.depth);
    } 
    pairs.add(new Pair(STRINGS[65], value2));
    pairs.add(new Pair(STRINGS[48], resolveName(STRINGS[87])));
    switch ((str2 = getKind()).hashCode()) {
      case 93087508:
        if (!str2.equals(STRINGS[47]))
          break; 
        pairs.add(new Pair(STRINGS[15], resolveName(STRINGS[49])));
        pairs.add(new Pair(STRINGS[103], resolveName(STRINGS[0])));
        pairs.add(new Pair(STRINGS[50], resolveName(STRINGS[8])));
        pairs.add(new Pair(STRINGS[101], resolveName(STRINGS[100])));
        pairs.add(new Pair(STRINGS[92], resolveName(STRINGS[27])));
        pairs.add(new Pair(STRINGS[38], resolveName(STRINGS[13])));
        pairs.add(new Pair(STRINGS[108], resolveName(STRINGS[33])));
        pairs.add(new Pair(STRINGS[72], resolveName(STRINGS[75])));
        pairs.add(new Pair(STRINGS[1], resolveName(STRINGS[70])));
      case 2507666:
        if (!str2.equals(STRINGS[5]))
          break; 
        pairs.add(new Pair(STRINGS[34], resolveName(STRINGS[22])));
        pairs.add(new Pair(STRINGS[80], resolveName(STRINGS[52])));
        pairs.add(new Pair(STRINGS[76], resolveName(STRINGS[88])));
        pairs.add(new Pair(STRINGS[93], resolveName(STRINGS[94])));
        pairs.add(new Pair(STRINGS[40], resolveName(STRINGS[58])));
        pairs.add(new Pair(STRINGS[26], resolveName(STRINGS[77])));
        pairs.add(new Pair(STRINGS[59], resolveName(STRINGS[3])));
        pairs.add(new Pair(STRINGS[11], resolveName(STRINGS[45])));
        pairs.add(new Pair(STRINGS[32], resolveName(STRINGS[66])));
        pairs.add(new Pair(STRINGS[102], resolveName(STRINGS[71])));
        pairs.add(new Pair(STRINGS[109], resolveName(STRINGS[56])));
        pairs.add(new Pair(STRINGS[105], resolveName(STRINGS[7])));
        pairs.add(new Pair(STRINGS[25], resolveName(STRINGS[14])));
    } 
    return pairs;
  }
}
