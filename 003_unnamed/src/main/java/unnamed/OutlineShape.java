/*
 * Turns a rectangle of the shape's frame into an eight-point outline and keeps the meshes derived
 * from it, for drawing, hit tests, region checks and property reports. loadData builds the base
 * outline and base mesh from the stored frame, width, height and anchor. applyTransform, refit,
 * loadState and fitToImage replace the control points and then call updateGeometry. updateGeometry
 * clears and then rebuilds the fitted depth frame, the offset outline, the offset mesh and the
 * inner mesh from those control points. Most readers use the offset data when it exists and fall
 * back to the base data otherwise, so updateGeometry has to run after every change to the control
 * points.
 */
package unnamed;

import annotation.NotNull;
import annotation.Stable;

import geometry.Measurement;
import geometry.Point2d2;
import geometry.Point32;
import geometry.Transform;
import geometry.Vec3;
import geometry.Vector3;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;

/**
 * An outline shape.
 */
public class OutlineShape extends AbstractShape {
  /** The unique identifier for this type */
  public static final int TYPE_ID = 3505;

  /** The ratio of the largest extent used for the margin. */
  private static final float OFFSET_RATIO = 0.15f;

  /** The tolerance used when building outlines. */
  private static final double TOLERANCE = 0.04;

  /** The base outline */
  private List<Measurement> baseOutline = null;

  /** The outline */
  private List<Measurement> outline = null;

  /** The mesh of the outline. */
  private ShapeMesh baseShape;

  /** The mesh faces indices at the base level. */
  protected List<Integer> baseIndices = null;

  /**
   * The outline computed from the control points, if any. It is used instead of the outline.
   */
  private List<Measurement> offsetOutline = null;

  /** The mesh of the offset outline. */
  private ShapeMesh offsetShape;

  /** The mesh faces indices at the "current" level. */
  protected List<Integer> offsetIndices = null;

  /** The label, if any. */
  private String label = null;

  /** The inner shape. */
  private ShapeMesh innerShape;

  /**
   * Lookup table read only at fixed positions, for keys, labels and messages; the static
   * initializer below fills it once, in order.
   */
  private static final String[] STRINGS;

  // Decodes the string table.
  static {
    // Reads length-prefixed chunks: the first length is the initial chunkLength, and each later
    // length is the character that follows the previous chunk; each decoded chunk is interned and
    // stored at the next table index.
    String[] table = new String[62];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\b';
    int pos = -1;
    int key = 102;
    boolean lastPart = false;

    while (true) {
      pos++;
      if (data.isEmpty()) break;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;

      do {
        int mask;

        // The mask cycles through seven values by character position, and each character is XORed
        // with the segment key combined with that mask.
        switch (i % 7) {
          case 0:
            mask = 88;
            break;
          case 1:
            mask = 82;
            break;
          case 2:
            mask = 94;
            break;
          case 3:
            mask = 12;
            break;
          case 4:
            mask = 75;
            break;
          case 5:
            mask = 97;
            break;
          default:
            mask = 113;
            break;
        }

        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);

      table[count++] = new String(chars).intern();
      pos += chunkLength;

      // A length character remaining inside the segment means another chunk follows; otherwise the
      // loop switches once to the second segment, with its own key and first length, and stops
      // after that segment ends.
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }

      if (lastPart) {
        break;
      }

      data = "";
      dataLength = data.length();
      chunkLength = '\t';
      pos = -1;
      key = 115;
      lastPart = true;
    }

    STRINGS = table;
  }

  /**
   * Constructor for unmarshalling only.
   */
  public OutlineShape() {
    super();
  }

  /**
   * Constructor.
   *
   * @param app     The application.
   * @param project The project.
   */
  public OutlineShape(Application app, Project project) {
    super(app, project);
  }

  @Override
  public void loadData(DataSource src) {
    // Does nothing beyond the superclass unless both a source and a frame exist; updateGeometry
    // and refreshFrom call this with a null argument to rebuild from the current frame.
    super.loadData(src);

    if (source != null && frame != null) {
      String label = (String) source.get(STRINGS[24]);

      // The stored label becomes the name only when no name is set yet, so a name chosen by the
      // user is kept.
      if (getName() == null || getName().isEmpty()) {
        setName(label, false);
      }

      this.label = label;
      // The base rectangle is kept separately from the eight-point outline, because paint draws
      // guides from each control point to the base point with the same index.
      baseOutline = OutlineUtil.createRectangle(frame, width, height, TOLERANCE);
      outline = computeOutline(frame, width, height, TOLERANCE, anchor, false);
      baseShape = new MeshShape(outline, false);
      // The face indices are kept with the base mesh so that classify can test regions against
      // this mesh.
      baseIndices = baseShape.getFaceIndices(true);
    }
  }

  @Override
  public String getSummary() {
    return getTypeName();
  }

  public FaceShape createFaceShape() {
    // Uses the outline fitted from the control points when there is one; fewer than three points
    // cannot form a face, so null is returned.
    List<Measurement> outline = offsetOutline != null ? offsetOutline : this.outline;
    if (CollectionUtils.isEmpty(outline) || outline.size() < 3) return null;

    GeometryBuilder geom = new GeometryBuilder(null);
    geom.series = Arrays.asList(new PointSeries(outline));
    return geom.build(true, null, null, true, false);
  }

  /**
   * Computes the eight-point outline based on a rectangle.
   *
   * @param frame      The frame, or {@code null} to keep local coordinates.
   * @param width      The width of the rectangle.
   * @param height     The height of the rectangle.
   * @param tolerance  The tolerance.
   * @param offset     The offset along the axes.
   * @param isInternal {@code true} for the inset variant.
   * @return List of points or {@code null} if bad shape.
   */
  private static List<Measurement> computeOutline(Frame2 frame, double width, double height,
                                                  double tolerance, double offset, boolean isInternal) {
    // Builds a local rectangle, moves three of its corners along the axes by the offset, and finds
    // two far corners by intersecting axis lines. Example with offset 1.0 and the outer variant:
    // edgeOffset is 0.3 and useOffset stays 1.0.
    Vector3 dirX = VectorMath.unitX();
    Vector3 dirY = VectorMath.unitY();
    List<Measurement> box = OutlineUtil.createRectangle(null, width, height, tolerance);
    Measurement maxY = OutlineUtil.firstCorner(box);
    Measurement maxX = OutlineUtil.secondCorner(box);
    Measurement minY = OutlineUtil.thirdCorner(box);
    Measurement minX = OutlineUtil.fourthCorner(box);
    // With offset 1.0, edgeOffset is 0.3; the inset variant moves its corners by this amount.
    double edgeOffset = 0.3 * offset;

    if (isInternal) {
      // In the inset variant the two upper corners rise by a fifth of the height, e.g. 0.4 for a
      // height of 2, and the lower ones rise by edgeOffset.
      maxY.y += 0.2 * height;
      maxX.y += 0.2 * height;
      minX.y += edgeOffset;
      minY.y += edgeOffset;

      maxY.x -= edgeOffset;
      maxX.x += edgeOffset;
      minX.x -= edgeOffset;
      minY.x += edgeOffset;
    }

    // The inset variant moves its corners less: offset 1.0 gives 1.0 - 2 * 0.3 = 0.4.
    double useOffset = isInternal ? offset - 2 * edgeOffset : offset;

    Measurement upperRight = VectorMath.translate(maxY, dirX, -useOffset);
    Measurement upperLeft = VectorMath.translate(maxX, dirX, useOffset);
    Measurement lowerLeft = VectorMath.translate(minX, dirY, useOffset);
    // The first far corner lies where the vertical line through upperRight meets the horizontal
    // line through lowerLeft; if the intersection yields nothing, the whole outline is rejected
    // with null.
    Point32 far = VectorMath.intersect(upperRight, dirY, lowerLeft, dirX, false);
    if (far == null) return null;
    Measurement farUpperRight = new Measurement(far);
    far = VectorMath.intersect(upperLeft, dirY, lowerLeft, dirX, false);
    Measurement farUpperLeft = new Measurement(far);
    List<Measurement> outline = new ArrayList<>();

    // The points are added in a fixed order around the shape and are mapped to world space only
    // when a frame is given.
    outline.add(frame != null ? frame.toWorld(maxY) : maxY);
    outline.add(frame != null ? frame.toWorld(upperRight) : upperRight);
    outline.add(frame != null ? frame.toWorld(farUpperRight) : farUpperRight);
    outline.add(frame != null ? frame.toWorld(farUpperLeft) : farUpperLeft);
    outline.add(frame != null ? frame.toWorld(upperLeft) : upperLeft);
    outline.add(frame != null ? frame.toWorld(maxX) : maxX);
    outline.add(frame != null ? frame.toWorld(minY) : minY);
    outline.add(frame != null ? frame.toWorld(minX) : minX);

    return outline;
  }

  @Override
  public PropertyMap getAttributes() {
    PropertyMap attrs = new PropertyMap();

    // The frame attributes come first; the two measured values below are added only when a fitted
    // depth frame exists.
    addFrameAttributes(attrs, -1, getStyle(), frame, width, height, depth, getProject());

    if (depth != null) {
      // The second vector uses the height plus the build tolerance, e.g. 2.0 gives 2.04.
      double depthMax = height + TOLERANCE;

      Vec3 endMax = depth.vector(width, 0.0, 0.0);
      Vec3 topMax = depth.vector(0.0, depthMax, 0.0);
      double frontArea = frame.measure(endMax.x, endMax.y, endMax.z);
      double sideArea = frame.measure(topMax.x, topMax.y, topMax.z);

      attrs.put(MapLabel.buildKey(STRINGS[26], -1, -1, false, false, false, false, false), frontArea);
      attrs.put(MapLabel.buildKey(STRINGS[59], -1, -1, false, false, false, false, false), sideArea);
    }

    return attrs;
  }

  @Override
  public void applyTransform(Frame2 src, double width, double depth) {
    if (src != null && frame != null) {
      // Works on a copy, so flipping it leaves the caller's frame as it was.
      Frame2 dst = new Frame2(src);

      // A negative dot product means the normals point in opposite directions; flipping keeps the
      // new rectangle on the same side as the shape's own frame.
      if (VectorMath.dot(frame.getNormal(), dst.getNormal()) < 0) {
        dst.flip();
      }

      // The new control points are a rectangle of width by depth in the adjusted frame;
      // updateGeometry then rebuilds every derived outline and mesh from them.
      controlPoints = OutlineUtil.createRectangle(dst, width, depth, TOLERANCE);

      updateGeometry();
      // Records that the geometry matches the current version and marks the shape as adjusted, so
      // getBounds switches to the offset outline.
      lastVersion = version;
      adjusted = true;
      setModified(true);
    }
  }

  @Override
  public List<Measurement> getOutline() {
    return outline;
  }

  @Override
  public List<Measurement> getOffsetOutline() {
    return offsetOutline;
  }

  @Override
  public boolean isEditable(SessionState session, Viewport vp) {
    // Only a lock stops editing; the session and viewport are not checked.
    if (isLocked()) return false;

    return true;
  }

  @Override
  public boolean handlePress(SessionState session, Viewport vp, PointerEvent evt, int px, int py,
                             Point32 planeCoords, boolean askFirst, BaseScan scan) {
    boolean result = false;
    SkeletonJoint joint = new SkeletonJoint(vp);
    int mode = joint.primary;
    // Drags happen in the attached joint's frame when there is one, and otherwise in the frame
    // fitted from the control points.
    Frame2 frame = joint.isAttached() ? joint.frameOf(this) : depth;
    Ray r = new Ray(vp, new Point2d2(px, py), new Point2d2(evt.pressX, evt.pressY), getProject());
    Point32 origin = r.getOrigin();
    Point32 dir = r.getDirection();
    Object target = session != null ? session.getTarget() : null;

    if (target != null) {
      // Mode 2 always drags without curves; every other mode allows curves only when the session
      // preferences enable them.
      switch (mode) {
        case 2:
          result = dragHandle(session, frame, origin, dir, false);
          break;

        default:
          boolean allowCurves = session.getPreferences() != null && session.getPreferences().allowCurves;
          result = dragHandle(session, frame, origin, dir, allowCurves);
      }

      // Only a drag that actually changed something triggers the notify, invalidate and rebuild
      // sequence.
      if (result) {
        notifyChanged();
        invalidate();
        updateGeometry();
      }
    }

    return result;
  }

  @Override
  public void updateGeometry() {
    super.updateGeometry();
    // Every derived field is cleared first, so fewer than four control points, or a failed fit,
    // leave all of them null and callers fall back to the base data.
    depth = null;
    offsetOutline = null;
    offsetShape = null;
    offsetIndices = null;
    innerShape = null;

    if (controlPoints != null && controlPoints.size() > 3) {
      depth = OutlineUtil.fitFrame(controlPoints, TOLERANCE);
      // A missing frame is rebuilt from the current state before its normal is used for the
      // orientation check.
      if (frame == null) loadData((DataSource) null);

      // Flips the fitted frame when it faces away from the shape's frame, so both outlines are
      // built on the same side.
      if (VectorMath.dot(frame.getNormal(), depth.getNormal()) < 0) {
        depth.flip();
      }

      double minX, minY, minZ, maxX, maxY, maxZ;
      minX = minY = minZ = Double.POSITIVE_INFINITY;
      maxX = maxY = maxZ = Double.NEGATIVE_INFINITY;

      // Collects the bounding box of the control points in the fitted frame's local coordinates;
      // this box is used only for the margin.
      for (Measurement rawPt : controlPoints) {
        Measurement pt = depth.toLocal(rawPt);

        if (pt.x < minX) minX = pt.x;
        if (pt.y < minY) minY = pt.y;
        if (pt.z < minZ) minZ = pt.z;
        if (pt.x > maxX) maxX = pt.x;
        if (pt.y > maxY) maxY = pt.y;
        if (pt.z > maxZ) maxZ = pt.z;
      }

      // Both outlines use the stored width, height and anchor, placed in the fitted frame; the
      // second call builds the inset variant for the inner mesh that fitToImage uses.
      offsetOutline = computeOutline(depth, width, height, TOLERANCE, anchor, false);
      offsetShape = new MeshShape(offsetOutline, false);
      offsetIndices = offsetShape.getFaceIndices(true);

      List<Measurement> outline = computeOutline(depth, width, height, TOLERANCE, anchor, true);
      innerShape = new MeshShape(outline, false);

      // The margin is 15% of the largest local extent; for example, extents of 2, 1 and 0 give
      // 0.15 * 2 = 0.3.
      margin = OFFSET_RATIO * (float) Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
      updateBounds();
    }
  }

  @Override
  public void addToScene(BranchGroup root, Viewport vp, RenderContext context) {
    int lod = getLevelOfDetail(true);
    boolean constant = isConstantColor();
    boolean simple = isSimplified();

    // Passes both the offset outline and the base outline, together with the level of detail and
    // the color and simplification flags read above.
    OutlineUtil.addOutlineToScene(root, getOffsetOutline(), getOutline(),
        frame, vp, StatusChecks.showGuides, false, false,
        true, getTransparency(), "", true, constant, simple, lod, getShapeMode(), -1);

    addLabels(root, vp);
  }

  @Override
  public void paint(Viewport vp, Graphics2D g) {
    AppContext2 app = AppContext2.getInstance();
    Color color = Viewport.colorFor(ColorRole.SELECTED_VERTEX, "", getShapeMode(), null, vp);
    SessionState session = SessionState.current();
    // Handles are drawn at the control points; without them or without a frame, only the underlay
    // and overlay are painted.
    List<Point32> marks = toPoints(controlPoints);
    paintUnderlay(vp, g);

    if (CollectionUtils.isEmpty(marks) || frame == null) {
      paintOverlay(vp, g);
      return;
    }

    SkeletonJoint joint = new SkeletonJoint(vp);
    int mode = joint.primary;

    // Without an attached joint, handles appear only while the shape is selected along with
    // others, and the mode guides are skipped.
    if (!joint.isAttached()) {
      if (isSelected() && getSelectionCount() > 1) {

        for (int i = 0; i < marks.size(); i++) {
          boolean isStart = i == getActiveIndex();
          int size = isStart ? 12 : 6;
          Composite composite = isStart ? AppearanceFactory.activeComposite : AppearanceFactory.normalComposite;
          IconLoader2.drawHandle(marks.get(i), size, vp, g, getShapeMode(), color, true, true, composite);

          // Draws the edge from each point to the next; the closing edge from the last point back
          // to the first is drawn only when there are exactly four points. Four points give 0-1,
          // 1-2, 2-3 and 3-0; three give only 0-1 and 1-2.
          if (!session.previewMode && (i < marks.size() - 1 || marks.size() == 4)) {
            IconLoader2.drawLine(marks.get(i), marks.get((i + 1) % controlPoints.size()), 0.01, Color.white, vp, g);
          }
        }

        if (!session.previewMode && getHoverIndex() != -1) {
          IconLoader2.drawHighlight(getHandle(getHoverIndex()), null, app.getSettings(),
              getRoleColor(ColorRole.SELECTED), vp, g);
        }
      }

      paintOverlay(vp, g);
      return;
    }

    // Draw the handles, the active one larger
    for (int i = 0; i < marks.size(); i++) {
      // The active handle is drawn at 12 pixels with the active composite; every other handle is
      // drawn at 6.
      int size = i != getActiveIndex() ? 6 : 12;
      Composite composite = i != getActiveIndex() ? AppearanceFactory.normalComposite : AppearanceFactory.activeComposite;
      IconLoader2.drawHandle(marks.get(i), size, vp, g, getShapeMode(), color, true, true, composite);
    }

    // Draw the guides of the current mode
    switch (mode) {
      case 1:
        if (!session.previewMode) {
          for (int i = 0; i < marks.size(); i++) {
            if (i < marks.size() - 1 || marks.size() == 4) {
              IconLoader2.drawLine(marks.get(i), marks.get((i + 1) % controlPoints.size()), 0.01, Color.white, vp, g);
            }
          }

          if (getHoverIndex() != -1) {
            IconLoader2.drawHighlight(getHandle(getHoverIndex()), null, app.getSettings(),
                getRoleColor(ColorRole.SELECTED), vp, g);
          }

          if (frame != null && StatusChecks.showGuides) {
            // Each control point is projected onto the frame plane at z = 0, and a guide is drawn
            // to the base outline point with the same index.
            for (int i = 0; i < controlPoints.size(); i++) {
              Measurement raw = controlPoints.get(i);
              Measurement outline = baseOutline.get(i);
              Measurement pt = frame.toLocal(raw);
              pt = frame.floatPoint(pt.x, pt.y, 0f);
              drawGuide(new Measurement(pt), outline, frame, vp, g, Color.cyan);
            }

            if (baseOutline != null && adjusted && controlPoints.size() > 2) {
              // Points 0 and 2 are treated as opposite corners, so their midpoint is the center; a
              // center guide is drawn only after an adjustment.
              Measurement rawCenter = VectorMath.midpoint(controlPoints.get(0), controlPoints.get(2));
              Measurement outlineCenter = VectorMath.midpoint(baseOutline.get(0), baseOutline.get(2));
              Point32 centerPt = frame.toLocalPoint(new Point32(rawCenter));
              centerPt = frame.worldPoint(centerPt.x, centerPt.y, 0.0);
              drawGuide(new Measurement(centerPt), outlineCenter, frame, vp, g, Color.cyan);
            }
          }
        }

        break;

      case 2:
        if (!session.previewMode && frame != null && StatusChecks.showGuides) {
          // Builds a box from the fitted frame, the shape's frame, the width and the height, and
          // draws its four vertical edges from minZ to maxZ at the corners (minX,minY),
          // (minX,maxY), (maxX,maxY) and (maxX,minY).
          Bounds2 tempBox = Bounds2.fromFrame(depth, frame, width, height);

          if (Bounds2.isValid(tempBox)) {
            double minX = tempBox.getMin().x;
            double minY = tempBox.getMin().y;
            double minZ = tempBox.getMin().z;
            double maxX = tempBox.getMax().x;
            double maxY = tempBox.getMax().y;
            double maxZ = tempBox.getMax().z;
            Point32 lower = frame.worldPoint(minX, minY, minZ);
            Point32 upper = frame.worldPoint(minX, minY, maxZ);
            drawGuide(new Measurement(lower), new Measurement(upper),
                frame, vp, g, Color.cyan);
            lower = frame.worldPoint(minX, maxY, minZ);
            upper = frame.worldPoint(minX, maxY, maxZ);
            drawGuide(new Measurement(lower), new Measurement(upper),
                frame, vp, g, Color.cyan);
            lower = frame.worldPoint(maxX, maxY, minZ);
            upper = frame.worldPoint(maxX, maxY, maxZ);
            drawGuide(new Measurement(lower), new Measurement(upper),
                frame, vp, g, Color.cyan);
            lower = frame.worldPoint(maxX, minY, minZ);
            upper = frame.worldPoint(maxX, minY, maxZ);
            drawGuide(new Measurement(lower), new Measurement(upper),
                frame, vp, g, Color.cyan);
          }
        }

        break;
    }

    paintOverlay(vp, g);
  }

  @Override
  public List<String> getLinkedNames() {
    return super.getLinkedNames();
  }

  @Override
  public void refreshFrom(List<String> src, Bundle cache) {
    super.refreshFrom(src, cache);
    // Reload, rebuild and refresh must run in this order: the geometry depends on the reloaded
    // frame, and the view depends on the geometry.
    loadData((DataSource) null);
    updateGeometry();
    refreshView();
  }

  @Override
  public int getTypeId() {
    return TYPE_ID;
  }

  @Override
  public double distanceTo(double x, double y, double z) {
    // Uses the mesh fitted from the control points when there is one, then the base mesh; with
    // neither, the distance is positive infinity, so this shape never comes out nearest.
    ShapeMesh use = offsetShape != null ? offsetShape : baseShape;
    return use != null ? use.distance(x, y, z) : Double.POSITIVE_INFINITY;
  }

  @Override
  public Bounds2 getBounds() {
    // The offset outline decides the bounds only once the shape is adjusted and that outline has
    // points.
    if (adjusted && !CollectionUtils.isEmpty(offsetOutline)) return BoundsFactory.fromPoints(offsetOutline);

    return BoundsFactory.fromPoints(outline);
  }

  @Override
  public List<Point32> getVertices(Point32 anchor0) {
    // The anchor argument is not used; a new list of points is returned, or null when both
    // outlines are empty.
    List<Measurement> points = !CollectionUtils.isEmpty(offsetOutline) ? offsetOutline : outline;

    if (CollectionUtils.isEmpty(points)) {
      return null;
    }

    List<Point32> vertices = new ArrayList<>();

    for(Measurement pt : points) {
      Point32 vertex = new Point32(pt);
      vertices.add(vertex);
    }

    return vertices;
  }

  @Override
  public boolean isInside(Bounds2 region) {
    Containment c = classify(region);
    // classify returns only PARTIALLY or EXCLUDED, so this is true whenever the region overlaps
    // the mesh at all.
    return c == Containment.INCLUDED || c == Containment.PARTIALLY;
  }

  @Override
  public Containment classify(Bounds2 region) {
    // Tests against the offset mesh when there is one, because its indices match it; a missing or
    // invalid mesh is treated as EXCLUDED.
    ShapeMesh shape = baseShape;
    List<Integer> indices = baseIndices;

    if (offsetShape != null) {
      shape = offsetShape;
      indices = offsetIndices;
    }

    if (shape == null || !shape.isValid()) {
      return Containment.EXCLUDED;
    }

    Containment intersection = region.classifyAgainst(shape, indices, null);

    // Full inclusion is reported as PARTIALLY as well, so callers never receive INCLUDED from this
    // method.
    if(intersection == Containment.INCLUDED || intersection == Containment.PARTIALLY) {
      return Containment.PARTIALLY;
    }

    return Containment.EXCLUDED;
  }

  @Override
  public String getName() {
    // The first stored name comes first, then the label, then an empty string; the result is never
    // null.
    return CollectionUtils.isEmpty(names) ? (label != null ? label : "") : names.get(0);
  }

  @Override
  public int getPriority() {
    int p;
    // Checks six names in a fixed order and returns the first priority other than 1; 1 is the
    // default when none differs.
    p = priorityOf(MapLabel.normalizeName(STRINGS[25]));
    if (p != 1) return p;
    p = priorityOf(MapLabel.normalizeName(STRINGS[22]));
    if (p != 1) return p;
    p = priorityOf(MapLabel.normalizeName(STRINGS[32]));
    if (p != 1) return p;
    p = priorityOf(MapLabel.normalizeName(STRINGS[29]));
    if (p != 1) return p;
    p = priorityOf(MapLabel.normalizeName(STRINGS[31]));
    if (p != 1) return p;
    p = priorityOf(MapLabel.normalizeName(STRINGS[47]));
    if (p != 1) return p;
    return 1;
  }

  @Stable
  @Override
  public String getTypeName() {
    return STRINGS[23];
  }

  @Stable
  @Override
  public String getDisplayName() {
    return Messages.get(STRINGS[50], new Object[0]);
  }

  @Override
  public PropertyMap configureProps(String key, PropertyMap attrs) {
    PropertyMap props = super.configureProps(key, attrs);
    // The line style found under this key is overwritten with the global colors and widths, drawn
    // closed and visible in three passes with no offset.
    StyleSettings line = (StyleSettings) props.get(STRINGS[5]);
    line.setPrimaryColor(StatusChecks.primaryColor);
    line.setSecondaryColor(StatusChecks.secondaryColor);
    line.setPrimaryWidth(StatusChecks.primaryWidth);
    line.setSecondaryWidth(StatusChecks.secondaryWidth);
    line.offset = 0.0;
    line.closed = true;
    line.visible = true;
    line.passCount = 3;
    line.quality = rendering.FilterQuality.STANDARD;
    // Texturing follows the global switch only for textured shapes, and is off otherwise.
    line.textureEnabled = isTextured() ? StatusChecks.texturesEnabled : false;
    line.textureMode = StatusChecks.textureMode;
    line.textureWrap = StatusChecks.textureWrap;
    line.textureFilter = StatusChecks.textureFilter;
    return props;
  }

  @Override
  public boolean refit() {
    // Refitting works only when the base outline has exactly four points, and it needs a previous
    // frame to copy.
    if (baseOutline.size() != 4) {
      return false;
    }

    Frame2 src = getPreviousFrame();
    if (src == null) return false;
    Frame2 dst = new Frame2(src);

    if (VectorMath.dot(frame.getNormal(), dst.getNormal()) < 0) {
      dst.flip();
    }

    // The rectangle is rebuilt from the current scale factors; unlike applyTransform, this method
    // calls updateGeometry before recording the version.
    controlPoints = OutlineUtil.createRectangle(dst, getScaleX(), getScaleY(), TOLERANCE);
    adjusted = true;
    updateGeometry();
    lastVersion = version;
    setModified(true);
    return true;
  }

  @Override
  public int hitTestVertex(int px, int py, Viewport vp, Point32 hit, double tolerance) {
    // With no control points there is nothing to hit, and -1 means no vertex was found;
    // hitTestEdge uses the same convention for edges.
    if (CollectionUtils.isEmpty(controlPoints)) {
      return -1;
    }

    return HitTester.findVertex(px, py, toPoints(controlPoints), null, true, vp, tolerance);
  }

  @Override
  public int hitTestEdge(int px, int py, Viewport vp, Point32 hit, double tolerance) {
    if (CollectionUtils.isEmpty(controlPoints)) {
      return -1;
    }

    return HitTester.findEdge(px, py, toPoints(controlPoints), null, vp, tolerance);
  }

  @Override
  public PropertyMap getGeometryProps() {
    PropertyMap result = super.getGeometryProps();
    if (controlPoints == null) return result;
    List<Measurement> points = new ArrayList<>();

    // Each point is read through getPoint, not from the list directly, and copied before it is
    // stored.
    for(int i = 0; i < controlPoints.size(); i++) {
      points.add(new Measurement(getPoint(i)));
    }

    result.put(STRINGS[4], points);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void loadState(StateStore src, Transform xform) {
    List<Measurement> verts = (List<Measurement>) src.get(STRINGS[37]);
    // The stored vertices are transformed first; a null result leaves the current control points
    // unchanged.
    verts = OutlineUtil.transform(verts, xform);
    if (verts == null) return;
    controlPoints = verts;
    // After new control points are set, the cached state is invalidated and the geometry is
    // rebuilt before listeners are notified.
    invalidate();
    updateGeometry();
    notifyChanged();
  }

  @Override
  public void applySettings(@NotNull Callback2 action) {
    super.applySettings(action);
  }

  @Override
  public boolean readFrom(DataInputStream in, String root, String rel) {
    return super.readFrom(in, root, rel);
  }

  @Override
  public Map<Action2, String> getPropertyNames() {
    Map<Action2, String> map = super.getPropertyNames();
    map.put(PositionProperty.CENTER_X, STRINGS[56]);
    map.put(PositionProperty.CENTER_Y, STRINGS[27]);
    map.put(PositionProperty.CENTER_Z, STRINGS[34]);
    map.put(ShapeProperty.DIR_X_X, STRINGS[46]);
    map.put(ShapeProperty.DIR_X_Y, STRINGS[61]);
    map.put(ShapeProperty.DIR_X_Z, STRINGS[28]);
    map.put(ShapeProperty.DIR_Y_X, STRINGS[55]);
    map.put(ShapeProperty.DIR_Y_Y, STRINGS[6]);
    map.put(ShapeProperty.DIR_Y_Z, STRINGS[41]);
    map.put(ShapeProperty.DIR_Z_X, STRINGS[36]);
    map.put(ShapeProperty.DIR_Z_Y, STRINGS[45]);
    map.put(ShapeProperty.DIR_Z_Z, STRINGS[19]);
    map.put(ShapeProperty.WIDTH, STRINGS[42]);
    map.put(ShapeProperty.DEPTH, STRINGS[30]);
    map.put(ShapeProperty.HEIGHT, STRINGS[18]);
    return map;
  }

  @Override
  public Map<Action2, String> getPropertyValues() {
    Map<Action2, String> map = super.getPropertyValues();
    // Reports nothing extra when getFrame(1) gives no frame.
    Frame2 frame = getFrame(1);

    if (frame != null) {
      Measurement center = frame.getOrigin();
      Project project = getProject();
      Settings settings = AppContext2.getInstance().getSettings();
      // The center and the three axes are converted to display coordinates and then stored with
      // the report formatting, along with the width, height and depth extent.
      Point32 displayCenter = CoordinateConverter.toDisplayPoint(center.toPoint(), project, settings);
      Vector3 dx = frame.getXAxis();
      Vector3 dy = frame.getYAxis();
      Vector3 dz = frame.getNormal();
      Vec3 unitDx = CoordinateConverter.toDisplayVector(dx.toVec3(), project, settings);
      Vec3 unitDy = CoordinateConverter.toDisplayVector(dy.toVec3(), project, settings);
      Vec3 unitDz = CoordinateConverter.toDisplayVector(dz.toVec3(), project, settings);
      ReportFormat.putFormatted(PositionProperty.CENTER_X, displayCenter.x, map);
      ReportFormat.putFormatted(PositionProperty.CENTER_Y, displayCenter.y, map);
      ReportFormat.putFormatted(PositionProperty.CENTER_Z, displayCenter.z, map);
      ReportFormat.putFormatted(ShapeProperty.DIR_X_X, unitDx.x, map);
      ReportFormat.putFormatted(ShapeProperty.DIR_X_Y, unitDx.y, map);
      ReportFormat.putFormatted(ShapeProperty.DIR_X_Z, unitDx.z, map);
      ReportFormat.putFormatted(ShapeProperty.DIR_Y_X, unitDy.x, map);
      ReportFormat.putFormatted(ShapeProperty.DIR_Y_Y, unitDy.y, map);
      ReportFormat.putFormatted(ShapeProperty.DIR_Y_Z, unitDy.z, map);
      ReportFormat.putFormatted(ShapeProperty.DIR_Z_X, unitDz.x, map);
      ReportFormat.putFormatted(ShapeProperty.DIR_Z_Y, unitDz.y, map);
      ReportFormat.putFormatted(ShapeProperty.DIR_Z_Z, unitDz.z, map);
      ReportFormat.putFormatted(ShapeProperty.WIDTH, width, map);
      ReportFormat.putFormatted(ShapeProperty.HEIGHT, height, map);
      ReportFormat.putFormatted(ShapeProperty.DEPTH, depthExtent, map);
    }

    return map;
  }

  @Override
  public Stream<Action2> getPropertyStream() {
    // Adds every ShapeProperty value to the superclass keys.
    return Stream.concat(super.getPropertyStream(), Stream.of(ShapeProperty.values()));
  }

  @Override
  public Object getProperty(Action2 key) {
    // Only keys outside ShapeProperty are passed to the superclass; ShapeProperty keys are logged
    // as errors and give null here, and false in setProperty.
    ShapeProperty shapeProp = key.as(ShapeProperty.class);

    if (shapeProp == null) {
      return super.getProperty(key);
    }

    Log.logger.error(STRINGS[9] + getClass().getSimpleName() + STRINGS[48] + key + "");
    return null;
  }

  @Override
  public boolean setProperty(Action2 key, Object prop, boolean isFinal) {
    ShapeProperty shapeProp = key.as(ShapeProperty.class);

    if (shapeProp == null) {
      return super.setProperty(key, prop, isFinal);
    }

    Log.logger.error(STRINGS[40] + getClass().getSimpleName() + STRINGS[53] + key + "");
    return false;
  }

  @Override
  public List<Pair<String, String>> getInfoRows(String filter) {
    List<Pair<String, String>> rows = new ArrayList<>();

    rows.add(new Pair<>(STRINGS[38], getFrameInfo()));

    for (String key : Arrays.asList(STRINGS[15], STRINGS[39])) {
      String val = getTag(key);
      rows.add(new Pair<>(key, val != null ? val : ""));
    }

    rows.add(new Pair<>(STRINGS[57], getPrimaryInfo()));
    rows.add(new Pair<>(STRINGS[51], getSecondaryInfo()));

    // Width and height are multiplied by 1000 and truncated by the int cast, e.g. 1.2345 becomes
    // 1234 and 0.5 becomes 500.
    int roundedW = (int)(width * 1000);
    int roundedH = (int)(height * 1000);
    rows.add(new Pair<>(STRINGS[1], String.valueOf(roundedW) + roundedH));
    rows.add(new Pair<>(STRINGS[54], getResource(STRINGS[17])));
    rows.add(new Pair<>(STRINGS[20], getResource(STRINGS[52])));
    rows.add(new Pair<>(STRINGS[8], getResource(STRINGS[3])));
    rows.add(new Pair<>(STRINGS[33], getResource(STRINGS[10])));
    rows.add(new Pair<>(STRINGS[13], getResource(STRINGS[16])));
    rows.add(new Pair<>(STRINGS[60], getResource(STRINGS[58])));
    rows.add(new Pair<>(STRINGS[14], getResource(STRINGS[11])));

    // Each of these three rows is added only while its feature is enabled for this shape.
    if (StatusChecks.isFeatureEnabled(STRINGS[0], this)) {
      rows.add(new Pair<>(STRINGS[7], getResource(STRINGS[49])));
    }

    if (StatusChecks.isFeatureEnabled(STRINGS[35], this)) {
      rows.add(new Pair<>(STRINGS[21], getResource(STRINGS[2])));
    }

    if (StatusChecks.isFeatureEnabled(STRINGS[12], this)) {
      rows.add(new Pair<>(STRINGS[44], getResource(STRINGS[43])));
    }

    return rows;
  }

  @Override
  public boolean fitToImage() {
    // Needs an image, a fitted depth frame, an inner mesh, an image size and a readable texture
    // image, and returns false as soon as any of them is missing.
    if (!hasImage()) return false;
    if (depth == null) return false;
    if (innerShape == null) return false;
    Size size = getImageSize();
    if (size == null) return false;
    Frame2 src = getPreviousFrame();
    BufferedImage image = getTexture(0).getImage();
    if (image == null) return false;

    // Size units per image pixel.
    int actualW = image.getWidth();
    // Model units per image pixel: a span of 2.0 over 400 pixels gives 0.005.
    double scaleW = size.span / actualW;
    Frame2 oframe = innerShape.getFrame();
    // A point is rejected only when it lies within the plane tolerance of the inner mesh's plane
    // and also inside that mesh; points off the plane are always accepted.
    Predicate<Point32> disallowed = pt -> {
      if (Math.abs(oframe.signedDistance(pt)) > StatusChecks.planeTolerance) return false;
      return innerShape.contains(pt.x, pt.y, pt.z);
    };
    // The fit works on the control points together with the previous and fitted frames; if it
    // fails, the method returns false before any rebuild or state change.
    boolean ok = OutlineUtil.fitPointsToImage(image, scaleW, src, depth, controlPoints, width, height, TOLERANCE, disallowed);
    if (!ok) return false;
    // After a successful fit the geometry is rebuilt, the version is recorded, the shape is marked
    // adjusted and modified, and the cache is invalidated.
    updateGeometry();
    lastVersion = version;
    adjusted = true;
    setModified(true);
    invalidate();
    return true;
  }
}
