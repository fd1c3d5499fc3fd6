/*
 * Models a four-cornered panel that keeps two rectangles: a base rectangle and planar distance
 * field built from the drawing plane in loadSource, and a fitted local frame with thickness-offset
 * vertices that rebuildGeometry derives from the current points. setPlacement snaps the points
 * onto the plane's rectangle and rebuilds, while reset parses a stored corner string into a second
 * frame used by texture baking. Until placed is set, distance, bounds, path and hit queries use
 * the base rectangle and surface rather than the superclass behavior. applyProperties and
 * readLegacy both finish with the same loadSource, rebuildGeometry, reset sequence, and bindOwner
 * writes thickness then the auto-size flag in the order readLegacy reads them.
 */
package unnamed;

import geometry.Point2;
import geometry.Point22;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector3;
import geometry.Vector32;

import annotations.NotNull;
import annotations.Displayed;

import imaging.FilterType;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3f;

/**
 * Much of the behavior branches on comparing getType with entries of the strings table, so the
 * same class draws, sizes and styles several kinds of panel differently.
 */
public class PanelObject extends AbstractShapeObject {

	/**
	 * Returned by getTypeId.
	 */
	public static final int TYPE_ID = 3501;
	/**
	 * Fraction of the largest local bounding-box side that rebuildGeometry stores in labelHeight.
	 */
	private static final float BOUNDS_MARGIN_RATIO = 0.15f;
	/**
	 * Reset to true at the start of applyProperties and cleared only when the second thickness
	 * property carries a non-empty value; persisted by bindOwner and readLegacy.
	 */
	private boolean autoSized = true;
	/**
	 * Multiplier on getSpacing for the offset distance in rebuildGeometry; setPlacement forces it
	 * back to 1.
	 */
	private int thickness = 1;
	/**
	 * Copies of the first four vertices pushed against the fitted normal by spacing times
	 * thickness; cleared and refilled on every rebuild.
	 */
	private List<Point33> offsetVertices = new ArrayList<>();
	private List<Point33> originalVertices = new ArrayList<>(); // original vertices positions (before thickness offset)
	/**
	 * Rectangle from the drawing plane set in loadSource; setPlacement matches the new corners
	 * against it, and it defines bounds, path points and live dimension segments while unplaced.
	 */
	private List<Point33> basePoints = null;
	/**
	 * Distance field through the first three base points, used for distance and hit tests before
	 * placement.
	 */
	private SignedDistanceField surface;
	protected List<Integer> surfaceIndices = null;
	private String label = null;
	private double firstAngle = 0.0;
	private double secondAngle = 0.0;
	/**
	 * Four corners parsed by reset from a stored string, then reprojected and written back by
	 * bakeTexture.
	 */
	private List<Point32> corners = null;
	/**
	 * Orthonormal frame built by reset from the parsed corners, centered on the midpoint of
	 * corners 0 and 2.
	 */
	private Measurement frame = null;
	/**
	 * Filled once by the static block; every key, label and message the class uses is an index
	 * into this array, so indices depend on the order the blocks are read.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[110];
		// The first call fills from slot 0 and returns the next free slot, which the second call
		// continues from, so both together must fit the 110-slot array.
		int count = decodeStrings(decoded, 0, "", 13, 90);
		decodeStrings(decoded, count, "", 21, 20);
		strings = decoded;
	}

	// Each block holds length-prefixed segments; the first segment length is given separately
	private static int decodeStrings(String[] target, int count, String block, int firstLength, int key) {
		int length = block.length();
		int segmentLength = firstLength;
		int position = -1;
		// Position starts at -1 and is incremented at the top of each pass, which both starts the
		// first segment at 0 and skips the length character read at the bottom of the loop.
		while (true) {
			position++;
			if (block.isEmpty()) return count;
			char[] chars = block.substring(position, position + segmentLength).toCharArray();
			int i = 0;
			do {
				// Each character is XORed with the key combined with a per-position mask, so
				// applying the same key and masks again restores the input.
				chars[i] = (char) (chars[i] ^ (key ^ stringMask(i)));
				i++;
			} while (i < chars.length);
			target[count++] = new String(chars).intern();
			position += segmentLength;
			if (position >= length) {
				return count;
			}
			// The character just after a segment holds the next segment's length; for a first
			// length of 3, chars 0 to 2 form the first segment, char 3 holds the next length, and
			// that segment starts at 4.
			segmentLength = block.charAt(position);
		}
	}

	/**
	 * Picks one of seven fixed values by index modulo 7, so positions 0, 7 and 14 share the same
	 * mask.
	 */
	private static int stringMask(int index) {
		switch (index % 7) {
			case 0:
				return 12;
			case 1:
				return 117;
			case 2:
				return 58;
			case 3:
				return 115;
			case 4:
				return 74;
			case 5:
				return 66;
			default:
				return 116;
		}
	}

	public PanelObject() {}

	public PanelObject(Application bus, App project) {
		super(bus, project);
	}

	@Override
	public void initialize(Application bus, App project) {
		super.initialize(bus, project);
	}

	@Override
	public void loadSource(Accessory connector) {
		super.loadSource(connector);
		// Without source properties no metadata name or base rectangle is built, leaving
		// basePoints and surface as they were.
		if (properties == null) {
			return;
		}
		String metadataName = (String) properties.get(strings[35]);
		// Make sure the object name is set from its metadata
		if (getName() == null || getName().isEmpty()) {
			setName(metadataName, false);
		}

		// Stored separately so getName can fall back to it when the labels list is empty.
		this.label = metadataName;
		if (this.plane != null) {
			// The base rectangle starts at the plane origin with the current box size, and its
			// first three corners span the distance field, whose indices are then cached for
			// classifyHit.
			basePoints = this.plane.getRectangle(0.0, 0.0, 0.0, boxWidth, boxHeight);
			surface = new PlanarDistanceField(basePoints.get(0), basePoints.get(1), basePoints.get(2));
			surfaceIndices = surface.getIndices(true);
		}
	}

	public SignedDistanceField getSurface() {
		return surface;
	}

	@Override
	public void reset() {
		// Angles, corners and frame are cleared first, so an object without points ends with no
		// corner frame.
		super.reset();
		firstAngle = 0.0;
		secondAngle = 0.0;
		corners = null;
		frame = null;
		if (!hasPoints()) {
			return;
		}
		String cornersString = (String) properties.get(strings[37]);
		corners = new ArrayList<>();
		// The corner string must hold at least twelve space-separated numbers; each triple a b c
		// becomes the point (-a, c, b), the inverse of how bakeTexture writes corners.
		String[] vertex = cornersString.trim().split(" ");
		int index = 0;
		corners.add(new Point32(-Double.parseDouble(vertex[index].trim()), Double.parseDouble(vertex[index + 2].trim()),
				Double.parseDouble(vertex[index + 1].trim())));
		index += 3;
		corners.add(new Point32(-Double.parseDouble(vertex[index].trim()), Double.parseDouble(vertex[index + 2].trim()),
				Double.parseDouble(vertex[index + 1].trim())));
		index += 3;
		corners.add(new Point32(-Double.parseDouble(vertex[index].trim()), Double.parseDouble(vertex[index + 2].trim()),
				Double.parseDouble(vertex[index + 1].trim())));
		index += 3;
		corners.add(new Point32(-Double.parseDouble(vertex[index].trim()), Double.parseDouble(vertex[index + 2].trim()),
				Double.parseDouble(vertex[index + 1].trim())));
		index += 3;
		// firstAngle and secondAngle hold the lengths of the edges 0 to 1 and 1 to 2, which
		// computeState passes to the panel validity test.
		this.firstAngle = MathUtil.distance(corners.get(0), corners.get(1));
		this.secondAngle = MathUtil.distance(corners.get(1), corners.get(2));

		// Compute the frame from the stored corners
		frame = new Measurement();

		Vector3 v1 = new Vector3(corners.get(1).x - corners.get(0).x, corners.get(1).y - corners.get(0).y,
				corners.get(1).z - corners.get(0).z);
		v1.normalize();
		Vector3 v2 = new Vector3(corners.get(2).x - corners.get(1).x, corners.get(2).y - corners.get(1).y,
				corners.get(2).z - corners.get(1).z);
		v2.normalize();
		// Crossing twice removes from the second edge any part along the first, so the axes stay
		// perpendicular even when the stored corners are not a true rectangle.
		Vector3 v3 = MathUtil.cross(MathUtil.cross(v1, v2), v1);
		frame.setAxes(v1, v3);
		// The midpoint of the diagonal from corner 0 to corner 2 is the center of the quad.
		frame.setOrigin((Tuple3d) MathUtil.midpoint(new Point32(corners.get(0)), new Point32(corners.get(2))));
	}

	@Override
	public PropertyMap getDimensionValues() {
		PropertyMap map = new PropertyMap();

		// Shared dimension entries are written first; the entries below add to or override them.
		fillDimensions(map, -1, getUnitScale(), this.plane, boxWidth, boxHeight, this.fitPlane,
				getApp());

		if (this.fitPlane != null) {
			// The panel's width and height vectors are turned from the fitted frame into global
			// directions and then measured in the drawing plane.
			Vector3 widthDir = this.fitPlane.directionToGlobal(boxWidth, 0.0, 0.0);
			Vector3 heightDir = this.fitPlane.directionToGlobal(0.0, boxHeight, 0.0);

			double widthAngle = this.plane.measureLength(widthDir.x, widthDir.y, widthDir.z);
			double heightAngle = this.plane.measureLength(heightDir.x, heightDir.y, heightDir.z);

			map.put(Formatter.buildKey(strings[46], -1, -1, false, false, false, false, false),
					widthAngle);

			map.put(Formatter.buildKey(strings[70], -1, -1, false, false, false, false, false),
					heightAngle);
		}

		String objType = getType();
		// A nested panel of the same type as its parent also gets sizes relative to the parent's
		// measurement, anchors and second frame.
		if (strings[53].equals(objType)) {
			AbstractShapeObject parent = AppSettings.findParent(this);
			if (parent != null && parent instanceof PanelObject && strings[53].equals(parent.getType())) {
				PanelObject parentPanel = (PanelObject) parent;
				PropertyMap sizesMap = GeometryUtil2.windowSizeProperties(this.plane, parentPanel.getMeasurement(), this.fitPlane,
					parentPanel.getMeasurementAt(1), boxWidth, boxHeight, parentPanel.getAnchorX(), parentPanel.getAnchorY(),
					getApp());
				if (sizesMap != null) {
					map.putAll(sizesMap);
				}
			}
		}

		return map;
	}

	@Override
	public int computeState() {
		// With no points, mode 0 counts as valid (1) and any other mode as -1; with points, 0
		// means the size and edge-length check failed.
		if (!hasPoints()) {
			if (getMode() == 0) {
				return 1;
			}

			return -1;
		}

		if (!Tester.isValidPanel(boxWidth, boxHeight, firstAngle, secondAngle,
				AppSettings.shapeTolerance)) {
			return 0;
		}

		return 1;
	}

	@Override
	public void setPlacement(Measurement frame, double boxWidth, double boxHeight) {
		// Only a four-corner base rectangle can be matched; anything else leaves the points
		// unchanged.
		if (basePoints.size() != 4) {
			return;
		}

		// The anchors are used as the new rectangle's side lengths.
		double minXY = this.getAnchorX();
		double minHV = this.getAnchorY();

		List<Point33> transformed = frame.getRectangle(0, 0, 0, minXY, minHV);
		int bestStart = 0;
		// For a square every rotation keeps the sides matched, so all four start corners are
		// scored by mean squared distance to the base corners.
		if (minXY == minHV) {
			// Mean squared distance for each possible start corner
			double[] errors = new double[4];
			for (int i = 0; i < 4; i++) {
				errors[i] = 0.0;
				for (int j = 0; j < 4; j++) {
					double distance = MathUtil.distance(transformed.get((i + j) % 4),
							basePoints.get(j));
					errors[i] += distance * distance;
				}
				errors[i] /= 4.0;
			}

			// Find the winning start point:
			double min = errors[bestStart];
			// Strict comparison keeps the earliest minimum: errors of 3.0, 0.5, 2.0 and 0.5 pick
			// start corner 1.
			for (int i = 1; i < 4; i++) {
				if (errors[i] < min) {
					bestStart = i;
					min = errors[i];
				}
			}

		} else {
			// Sides differ, so only start corners 0 and 2 are compared
			double[] errors = new double[2];
			// Offsets 0 and 2 are half-turns, which keep width and height on the same axes; the
			// rotations by one corner would swap them.
			for (int i = 0; i < 2; i++) {
				errors[i] = 0.0;
				for (int j = 0; j < 4; j++) {
					double distance = MathUtil.distance(transformed.get((j + 2 * i) % 4),
							basePoints.get(j));
					errors[i] += distance * distance;
				}
				errors[i] /= 4.0;
			}

			if (errors[1] < errors[0]) {
				bestStart = 2;
			}
		}

		// Set the new base points
		this.points = new ArrayList<>();

		// The points are rotated so the best-matching corner comes first; with bestStart 2 the
		// order is 2, 3, 0, 1.
		for (int i = 0; i < 4; i++) {
			this.points.add(transformed.get((i + bestStart) % 4));
		}

		this.thickness = 1;

		// Rebuild to compute local frame and mesh
		rebuildGeometry();

		// Captured after the rebuild so the stored bounds reflect the new geometry.
		lastBounds = bounds;

		// From here on distance, bounds, path and hit queries use the superclass rather than the
		// base rectangle.
		placed = true;

		notifyChanged(true);
	}

	@Override
	public List<Point33> getOutlinePoints() {
		return basePoints;
	}

	@Override
	public List<Point33> getVertices() {
		return this.points;
	}

	@Override
	public boolean canEditSelection(Settings2 settings, Validator view) {
		if (isLocked()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean handleMouseEdit(Settings2 settings, Validator view, UiEvent dragEvent, int startX, int startY,
						  Point32 startLocation, boolean corners, ImageItem mgr) {
		SkeletonJoint handles = new SkeletonJoint(view);
		int selectedDrawingHandle = handles.primary;

		Measurement plane;

		// When the handles are attached to this object their frame is used; otherwise the fitted
		// frame is.
		if (handles.isAttached()) {
			plane = handles.frameOf(this);
		} else {
			plane = this.fitPlane;
		}

		// The near and far points of the pick ray between the drag start and the current mouse
		// position are the two inputs to applyEdit.
		PickRay pickRay = new PickRay(view, new Point22(startX, startY), new Point22(dragEvent.x, dragEvent.y),
			getApp());
		Point32 intersectionA = pickRay.nearPoint();
		Point32 intersectionB = pickRay.farPoint();

		List<Point33> eventList = this.points;

		// Without a settings target no edit is attempted and nothing is rebuilt.
		if ((settings != null ? settings.getTarget() : null) == null) {
			return false;
		}

		Point32 objStart = plane.toLocal(intersectionA);
		Point32 objEnd = plane.toLocal(intersectionB);
		Vector3 objVector = plane.directionToGlobal(objEnd.x - objStart.x, objEnd.y - objStart.y, 0.0);

		boolean result;
		// Handle 2 never snaps; any other handle snaps only when the current tool has snapping on.
		switch (selectedDrawingHandle) {
			default:
				if (settings.getTool() != null && settings.getTool().snap) {
					result = applyEdit(settings, plane, intersectionA, intersectionB, true);
				} else {
					result = applyEdit(settings, plane, intersectionA, intersectionB, false);
				}
				break;
			case 2:
				result = applyEdit(settings, plane, intersectionA, intersectionB, false);
				break;
		}

		// After a successful edit the bounds are invalidated and refreshed before the rebuild so
		// the geometry uses the moved points.
		if (result) {
			invalidateBounds();
			refreshBounds();
			rebuildGeometry();
		}

		return result;
	}

	private void initFrame() {
		this.fitPlane = new Measurement();
	}


	@Override
	public void rebuildGeometry() {
		// fitPlane is cleared and rebuilt here, so with fewer than four points, or with degenerate
		// edge directions, it stays null and callers such as cornerAt and bakeTexture return
		// early.
		super.rebuildGeometry();
		offsetVertices.clear();
		originalVertices.clear();
		this.fitPlane = null;

		double spacing = getSpacing();
		if (this.points != null && this.points.size() > 3) {
			List<Point33> points = new ArrayList<>();
			points.add(vertexAt(0));
			points.add(vertexAt(1));
			points.add(vertexAt(2));
			Vector3 triangleNormal = NormalUtil.normalOf(points); // Use the first 3 vertices to produce the local frame
			// The normal of the first three vertices becomes the offset direction.
			Vector32 triangleNormalZDirection = (triangleNormal != null) ? new Vector32(triangleNormal) : null;

			// Make sure triangleNormal is in the same direction from z axis
			if (MathUtil.dot((Vector3f) triangleNormalZDirection, (Vector3f) this.plane.getAxisZ()) < 0.0) {
				triangleNormalZDirection.negate();
			}

			Vector32 locXDirection = MathUtil.direction(vertexAt(0), vertexAt(1));
			Vector32 locYDirection = MathUtil.direction(vertexAt(1), vertexAt(2));

			// Create offset points
			double thicknessSpacing = spacing * this.thickness;
			// Each vertex moves against the normal by spacing times thickness; a spacing of 0.01
			// with thickness 3 moves it 0.03.
			for (int i = 0; i < 4; i++) {
				offsetVertices.add(new Point33((float) (vertexAt(i).x - thicknessSpacing * triangleNormalZDirection.x),
											  (float) (vertexAt(i).y - thicknessSpacing * triangleNormalZDirection.y),
											  (float) (vertexAt(i).z - thicknessSpacing * triangleNormalZDirection.z)));
			}

			for (int i = 0; i < 4; i++) {
				originalVertices.add(new Point33(vertexAt(i).x, vertexAt(i).y, vertexAt(i).z));
			}

			if (locXDirection != null && locYDirection != null) {
				// Check if directions are consistent with the drawing plane
				Vector32 dx1 = this.plane.getAxisX();
				Vector32 dx = this.plane.getAxisY();
				// Both axes are negated together when either opposes the plane's axes, which keeps
				// their cross product, and so the frame's handedness, unchanged.
				if (MathUtil.dot((Vector3f) locXDirection, (Vector3f) dx1) < 0.0
						|| MathUtil.dot((Vector3f) locYDirection, (Vector3f) dx) < 0.0) {
					locXDirection.negate();
					locYDirection.negate();
				}

				// Create the local frame from the first three points
				initFrame();
				this.fitPlane.setAxes(locXDirection, locYDirection);
				// The frame origin is the midpoint of the diagonal from vertex 0 to vertex 2.
				this.fitPlane.setOrigin((Tuple3f) MathUtil.midpoint(vertexAt(0), vertexAt(2)));

				// Find the local bounding box of the localFrame
				double minX = Double.POSITIVE_INFINITY;
				double minY = Double.POSITIVE_INFINITY;
				double minZ = Double.POSITIVE_INFINITY;
				double maxX = Double.NEGATIVE_INFINITY;
				double maxY = Double.NEGATIVE_INFINITY;
				double maxZ = Double.NEGATIVE_INFINITY;

				// The bounding box is taken over all points in the fitted frame's local
				// coordinates.
				for (Point33 point : this.points) {
					Point33 transformedPoint = this.fitPlane.toLocal(point);

					if (transformedPoint.x < minX) {
						minX = transformedPoint.x;
					}

					if (transformedPoint.y < minY) {
						minY = transformedPoint.y;
					}

					if (transformedPoint.z < minZ) {
						minZ = transformedPoint.z;
					}

					if (transformedPoint.x > maxX) {
						maxX = transformedPoint.x;
					}

					if (transformedPoint.y > maxY) {
						maxY = transformedPoint.y;
					}

					if (transformedPoint.z > maxZ) {
						maxZ = transformedPoint.z;
					}
				}

				// Scaled largest side of the local bounding box
				labelHeight = ((float) Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ))) * BOUNDS_MARGIN_RATIO;
			}
			updateDisplay();
		}
	}

	@Override
	public void addToScene(BranchGroup branchGroup, Validator validator, SceneContext context) {
		// Scene building uses the live-dimension setting for the 2D mesh and does not fake UVs, so
		// fill and outline follow the object's style.
		buildScene(branchGroup, validator, AppSettings.hasLiveDimensions, true, true, true, false, false, true);
		addSelection(branchGroup, validator);
	}

	private boolean buildScene(BranchGroup bg, Validator view, boolean generate2DMesh, boolean generate3DMesh, boolean generateMesh, boolean triangulatedMesh, boolean fakeUV, boolean noForceFaces, boolean generateTexture) {
		// Faking UVs turns off both planar meshes regardless of the fill and outline settings.
		boolean planarMesh = (fakeUV) ? false : isFilled();
		boolean planarOutlineMesh = (fakeUV) ? false : isOutlined();
		// The document key is passed only when faces are forced and a view exists; otherwise an
		// empty key is sent.
		String documentID = (!noForceFaces && view != null) ? keyOf(view.getDocument()) : "";

		return GeometryUtil2.buildPanelScene(bg, this.plane, this.fitPlane,
				boxWidth, boxHeight, boxDepth, boxWidth, boxHeight, boxDepth, view, generate2DMesh,
				generate3DMesh, generateMesh, triangulatedMesh, getAppearance(), documentID,
				generateTexture, planarMesh, planarOutlineMesh, getSegmentCount(true),
				getPositionAttr(), getSelectedIndex(), getType(), thickness);
	}

	/**
	 * Returns the fitted rectangle's corners in order around the center: for a 2 by 1 box, corner
	 * 2 is local (1, 0.5, 0) converted to world coordinates.
	 */
	private Point32 cornerAt(int cornerIndex)
	{
		if (this.fitPlane == null) {
			return null;
		}

		if (cornerIndex == 0) {
			return this.fitPlane.toWorld(-0.5 * boxWidth, -0.5 * boxHeight, 0);
		}
		if (cornerIndex == 1) {
			return this.fitPlane.toWorld(0.5 * boxWidth, -0.5 * boxHeight, 0);
		}
		if (cornerIndex == 2) {
			return this.fitPlane.toWorld(0.5 * boxWidth, 0.5 * boxHeight, 0);
		}
		if (cornerIndex == 3) {
			return this.fitPlane.toWorld(-0.5 * boxWidth, 0.5 * boxHeight, 0);
		}
		return null;
	}

	@Override
	public void drawSelection(Validator view, Graphics2D g) {
		drawBase(view, g);
		AppContext context = AppContext.get();

		// Done with main paint, add other drawing elements:
		Color cornerColor = Validator.colorForRole(ColorRole.SELECTED_VERTEX,
				"", getPositionAttr(), null, view);

		Settings2 settings = Settings2.getInstance();
		// Corners are converted to world points once and used for all vertex, edge and pick
		// drawing below.
		List<Point32> points = toWorldPoints(this.points);

		if (!CollectionUtils.isEmpty(points) && this.plane != null) {
			SkeletonJoint handles = new SkeletonJoint(view);
			int drawingState = handles.primary;

			if (handles.isAttached()) {
				// Render drawing elements for move mode
				for (int i = 0; i < points.size(); i++) {
					// The selected vertex is drawn at size 12 with the mid-alpha composite, every
					// other one at 6 with the high-alpha composite.
					int cornerSize = (i == getSelectedIndex()) ? 12
							: 6;
					Composite corner = (i == getSelectedIndex()) ? AppearanceFactory.midAlphaComposite
							: AppearanceFactory.highAlphaComposite;
					Painter.drawVertex(points.get(i), cornerSize, view,
							g, getPositionAttr(),
							cornerColor, true, true, corner);
				}
				// Modify mode, so render edges and delta
				switch (drawingState) {
					case 1:
						if (!settings.hidden) {
							// The strings[53] type draws only its first edge; other types draw
							// each edge in turn.
							if (strings[53].equals(getType())) {
								Painter.drawEdge(points.get(0), points.get(1), 0.01,
										Color.white, view, g);
							} else {
								// Render the lines
								for (int i = 0; i < points.size(); i++) { // Only render the closed edge if we
									// have a quad
									if (i < points.size() - 1
											|| points.size() == 4) {
										Painter.drawEdge(points.get(i),
												points.get((i + 1)
														% this.points
														.size()),
												0.01, Color.white, view,
												g);
									}
								}
							}
							if (getHoverIndex() != -1) {
								Painter.drawMarker(pointAt(getHoverIndex()), null, context.getFormat(),
										roleColor(ColorRole.SELECTED), view, g);
							}

							if (this.plane != null && AppSettings.hasLiveDimensions) {
								for (int i = 0; i < this.points.size(); i++) {
									// The strings[53] type shows offsets only for corners 0 and 1;
									// others show all corners.
									if (!strings[53].equals(getType()) || i == 0 || i == 1) {
										Point32 corner = cornerAt(i);
										Point33 baseCorner = basePoints.get(i);
										// Each fitted corner is flattened onto the drawing plane
										// (local z 0) before the cyan segment to its base corner
										// is drawn.
										Point32 offset = this.plane.toLocal(corner);
										Point32 newCorner = this.plane.toWorld(offset.x,
												offset.y, 0);
										drawSegment(new Point33(newCorner),
												baseCorner, this.plane, view,
												g, Color.cyan);
									}
								}

								// For placed non-strings[53] panels with at least three points, a
								// segment also joins the flattened center of the points to the
								// center of the base rectangle.
								if (basePoints != null && placed
										&& this.points.size() > 2 && !strings[53].equals(getType())) {
									Point33 verticesSum = MathUtil.midpoint(this.points.get(0), this.points.get(2));
									Point33 basePointsSum = MathUtil.midpoint(basePoints.get(0), basePoints.get(2));
									// Display Geometric center
									Point32 transformedVerticesSum = this.plane.toLocal(new Point32(verticesSum));
									transformedVerticesSum = this.plane.toWorld(
											transformedVerticesSum.x, transformedVerticesSum.y, 0);
									drawSegment(new Point33(transformedVerticesSum), basePointsSum, this.plane, view, g,
											Color.cyan);
								}
							}
						}

						drawOutline(view, g);
						break;

					case 2:
						if (!settings.hidden && this.plane != null
								&& AppSettings.hasLiveDimensions) {

							// Builds the box spanned by the fitted rectangle in drawing-plane
							// coordinates; its vertical edges show the panel's depth.
							ElementBuilder hitBound = ElementBuilder.create(this.fitPlane, this.plane,
									boxWidth,
									boxHeight);

							if (ElementBuilder.isValid(hitBound)) {
								double xMin = hitBound.getMin().x;
								double yMin = hitBound.getMin().y;
								double zMin = hitBound.getMin().z;
								double xMax = hitBound.getMax().x;
								double yMax = hitBound.getMax().y;
								double zMax = hitBound.getMax().z;

								// Other types get all four vertical edges; the strings[53] type
								// only the two on the diagonal from min to max.
								if (!strings[53].equals(getType())) {
									drawSegment(new Point33(this.plane.toWorld(xMin,
													yMin,
													zMin)),
											new Point33(this.plane.toWorld(xMin,
													yMin,
													zMax)),
											this.plane, view, g,
											Color.cyan);
									drawSegment(new Point33(this.plane.toWorld(xMin,
													yMax,
													zMin)),
											new Point33(this.plane.toWorld(xMin,
													yMax,
													zMax)),
											this.plane, view, g,
											Color.cyan);
									drawSegment(new Point33(this.plane.toWorld(xMax,
													yMax,
													zMin)),
											new Point33(this.plane.toWorld(xMax,
													yMax,
													zMax)),
											this.plane, view, g,
											Color.cyan);
									drawSegment(new Point33(this.plane.toWorld(xMax,
													yMin,
													zMin)),
											new Point33(this.plane.toWorld(xMax,
													yMin,
													zMax)),
											this.plane, view, g,
											Color.cyan);
								} else {
									drawSegment(new Point33(this.plane.toWorld(xMin, yMin,
													zMin)),
											new Point33(this.plane.toWorld(xMin, yMin,
													zMax)),
											this.plane, view, g,
											Color.cyan);
									drawSegment(new Point33(this.plane.toWorld(xMax, yMax,
													zMin)),
											new Point33(this.plane.toWorld(xMax, yMax,
													zMax)),
											this.plane, view, g,
											Color.cyan);
								}
							}
						}
						drawOutline(view, g);
						break;

					default:
						drawOutline(view, g);
						break;
				}

				// General drawing mode, no handles visible
			} else {
				// Without attached handles, vertices and edges are drawn only when more than one
				// object is in a multi-selection; the outline is drawn in every case.
				if (isMultiSelect() && getSelectionCount() > 1) {
					for (int i = 0; i < points.size(); i++) {
						int cornerSize = (i == getSelectedIndex()) ? 12
								: 6;
						Composite corner = (i == getSelectedIndex()) ? AppearanceFactory.midAlphaComposite
								: AppearanceFactory.highAlphaComposite;
						Painter.drawVertex(points.get(i), cornerSize, view,
								g, getPositionAttr(),
								cornerColor, true, true, corner);

						// Render the lines; only render the closed edge if we have a quad
						if (!settings.hidden && (i < points.size() - 1
								|| points.size() == 4)) {
							Painter.drawEdge(points.get(i), points.get((i + 1)
									% this.points.size()), 0.01,
									Color.white, view, g);
						}
					}

					if (!settings.hidden && getHoverIndex() != -1) {
						Painter.drawMarker(pointAt(getHoverIndex()), null, context.getFormat(),
								roleColor(ColorRole.SELECTED), view, g);
					}
				}
				drawOutline(view, g);
			}
		} else {
			drawOutline(view, g);
		}
	}

	@Override
	public List<String> getInfoLines() {
		List<String> info = super.getInfoLines();

		int intThickness = this.thickness;
		info.add(strings[88] + intThickness);

		String autoSizedStr = (autoSized) ? "" : "";
		info.add(strings[83] + autoSizedStr);

		return info;
	}

	@Override
	public void applyProperties(List<String> elements, Batch batch) {
		// The superclass applies its properties first; autoSized is then reset so it is true
		// unless the list clears it.
		super.applyProperties(elements, batch);

		// Default setting
		autoSized = true;
		for (String next : elements) {
			// Each element is split into a name and a value; an element without a separator, or
			// with more than one, yields an empty value.
			String[] splits = next.split(strings[62]);
			String propertyName = splits[0];
			String propertyValue = (splits.length == 2) ? splits[1] : "";
			if (propertyName.equals(strings[19])) {
				// Integer.parseInt throws on a blank or non-numeric value here, unlike the branch
				// below.
				this.thickness = Integer.parseInt(propertyValue.trim());
			} else if (propertyName.equals(strings[107])) {
				int thicknessInt;
				// An empty value keeps auto-sizing and leaves thickness as it was; any other value
				// turns auto-sizing off and becomes the thickness.
				if (propertyValue.trim().equals("")) {
					autoSized = true;
					continue;
				} else {
					autoSized = false;
				}
				thicknessInt = Integer.parseInt(propertyValue.trim());
				this.thickness = thicknessInt;
			}
		}
		// The order matters: loadSource rebuilds the base rectangle from the plane,
		// rebuildGeometry refits the frame and offsets with the new thickness, and reset parses
		// the corner string again.
		loadSource((Accessory) null);
		rebuildGeometry();
		reset();
	}

	@Override
	public int getTypeId() {
		return TYPE_ID;
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		// If not a flat panel, it may not use the surface
		if (placed) {
			return super.distanceTo(x, y, z);
		} else if (surface != null && surface.isValid()) {
			return surface.valueAt(x, y, z);
		} else {
			// Infinity keeps an unplaced panel without a valid surface from ever being the nearest
			// candidate.
			return Double.POSITIVE_INFINITY;
		}
	}

	@Override
	public ElementBuilder getSelectionBounds() {
		// Placed panels with points are bounded by their points; otherwise by the base rectangle.
		if (placed && !CollectionUtils.isEmpty(this.points)) {
			return hitTester.hitTest(this.points);
		}
		// Otherwise the base points define the bounds
		return hitTester.hitTest(basePoints);
	}

	@Override
	public List<Point32> getPathPoints(Point32 outsidePoint) {
		if (placed) {
			return super.getPathPoints(outsidePoint);
		}

		// Unplaced panels offer their base rectangle corners as the path, ignoring the outside
		// point.
		List<Point32> corners = new ArrayList<>();
		for (Point33 corner : basePoints) {
			corners.add(new Point32(corner));
		}
		return corners;
	}

	@Override
	public boolean containsHit(ElementBuilder includes) {
		ContainmentResult result = classifyHit(includes);
		// Both full and partial inclusion count as a hit.
		if (result == ContainmentResult.INCLUDED || result == ContainmentResult.PARTIALLY) {
			return true;
		}
		return false;
	}

	@Override
	public ContainmentResult classifyHit(ElementBuilder includes) {
		if (placed) {
			return super.classifyHit(includes);
		}

		if (surface != null && surface.isValid()) {
			ContainmentResult result = includes.classify(surface,
					surfaceIndices, null);
			// Any overlap with the surface is reported as partial, never as full inclusion.
			if (result == ContainmentResult.INCLUDED || result == ContainmentResult.PARTIALLY) {
				// If any part is on the panel, the panel part of that element
				return ContainmentResult.PARTIALLY;
			}
		}
		// Also returned when the surface is missing or invalid.
		return ContainmentResult.EXCLUDED;
	}

	@Override
	public String getName() {
		// The first label wins; otherwise the metadata name from loadSource; otherwise an empty
		// string, never null.
		if (CollectionUtils.isEmpty(labels)) {
			return (this.label != null) ? this.label : "";
		} else {
			return labels.get(0);
		}
	}

	// Returns the first corner status that is not 1
	@Override
	public int getMinimumVersion() {
		// Ten keys are checked in a fixed order; the first value other than 1 is returned, and 1
		// only when every key gives 1.
		int cornerIndex = versionFor(Formatter.prefixName(strings[49]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = versionFor(Formatter.prefixName(strings[96]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = versionFor(Formatter.prefixName(strings[89]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = versionFor(Formatter.prefixName(strings[43]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = versionFor(Formatter.prefixName(strings[94]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = versionFor(Formatter.prefixName(strings[30]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = versionFor(Formatter.prefixName(strings[91]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = versionFor(Formatter.prefixName(strings[8]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = versionFor(Formatter.prefixName(strings[102]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = versionFor(Formatter.prefixName(strings[76]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		return 1;
	}

	@Override
	@Displayed
	public String getDisplayName() {
		String type = getType();
		// Only two types get their own display name; all others use the superclass name.
		if (type.equals(strings[53])) {
			return strings[48];
		}
		if (type.equals(strings[2])) {
			return strings[50];
		}
		return super.getDisplayName();
	}

	@Override
	@Displayed
	public String getDescription() {
		String type = getType();
		if (type.equals(strings[2])) {
			return Messages.get(strings[108]);
		}
		if (type.equals(strings[53])) {
			return Messages.get(strings[25]);
		}
		return Messages.get(strings[59]);
	}



	@Override
	public PropertyMap addStyleProperties(String code, PropertyMap defaults) {
		PropertyMap map = super.addStyleProperties(code, defaults);

		// The style entry from the superclass map is changed in place, so the returned map carries
		// the changes.
		ShapeStyle drawingAttributes = (ShapeStyle) map.get(strings[79]);
		// The strings[53] type takes the secondary settings: filled, not outlined, transparent,
		// and returns before the group-based repeats below.
		if (getType().equals(strings[53])) {
			drawingAttributes.setRepeatX(AppSettings.secondaryRepeatX);
			drawingAttributes.setRepeatY(AppSettings.secondaryRepeatY);
			drawingAttributes.setOffsetX(AppSettings.secondaryOffsetX);
			drawingAttributes.setOffsetY(AppSettings.secondaryOffsetY);

			drawingAttributes.fill = true;
			drawingAttributes.outline = false;

			drawingAttributes.shadingMode = 2;
			drawingAttributes.filterType = FilterType.STANDARD;
			drawingAttributes.transparent = true;
			// Double-sidedness comes from settings only when the object itself is double-sided;
			// otherwise it is forced off.
			drawingAttributes.doubleSided = isDoubleSided() ? AppSettings.secondaryDoubleSided : false;
			drawingAttributes.ambient = AppSettings.secondaryAmbient;
			drawingAttributes.diffuse = AppSettings.secondaryDiffuse;
			drawingAttributes.specular = AppSettings.secondarySpecular;
			return map;
		}

		drawingAttributes.setOffsetX(AppSettings.defaultOffsetX);
		drawingAttributes.setOffsetY(AppSettings.defaultOffsetY);
		drawingAttributes.setRepeatX(AppSettings.defaultRepeatX);
		drawingAttributes.setRepeatY(AppSettings.defaultRepeatY);

		// Set the UV repeats to the correct size by fetching the bounding box:
		double repeatX, repeatY;

		// The repeats are taken from the bounds of every object in the same cached group, but only
		// when all of them are coplanar panels.
		String groupId = lookupProperty(strings[24]);
		if (groupId != null) {
			List<AbstractShapeObject> group = // Use the object cache:
					AppSettings.getCachedObjects(groupId);
			if (group != null) {
				// Take a bounding box of all the components and set their repeat from it
				boolean allMatching = true;

				ElementBuilder bounds = new ElementBuilder();
				for (AbstractShapeObject child : group) {
					// This object is compared with no coplanarity test; any other member that is
					// not a panel, or not coplanar within tolerance, stops the loop and the
					// default repeats stay.
					if (!(child instanceof PanelObject) || (child != this
							&& !((PanelObject) child).getMeasurement().isCoplanar(this.plane, AppSettings.planeTolerance, 0.05))) {
						allMatching = false;
						break;
					}
					for (Point33 corner : ((PanelObject) child).getOutlinePoints()) {
						bounds.extend(this.plane.toLocal(corner));
					}
				}

				if (allMatching && bounds.isValid()) {
					// Repeats scale with the group size: group bounds 3 wide over a box width of 1
					// give a repeat of 3, never lower than the default.
					repeatX = bounds.getWidth() / boxWidth;
					repeatY = bounds.lengthY() / boxHeight;
					drawingAttributes.setRepeatX(Math.max(repeatX, AppSettings.defaultRepeatX));
					drawingAttributes.setRepeatY(Math.max(repeatY, AppSettings.defaultRepeatY));
				}
			}
		}

		drawingAttributes.bumpScale = 0.0;
		drawingAttributes.fill = false;
		drawingAttributes.outline = true;
		drawingAttributes.shadingMode = 3;
		drawingAttributes.filterType = FilterType.STANDARD;
		drawingAttributes.doubleSided = isDoubleSided() ? AppSettings.defaultDoubleSided : false;
		drawingAttributes.ambient = AppSettings.defaultAmbient;
		drawingAttributes.diffuse = AppSettings.defaultDiffuse;
		drawingAttributes.specular = AppSettings.defaultSpecular;

		return map;
	}


	/*
	 * Refits the panel to the current plane.
	 */
	@Override
	public boolean tryFinishCreation() {
		// Always reports success; setPlacement itself returns early when the base rectangle lacks
		// four corners.
		setPlacement(getMeasurement(), getAnchorX(), getAnchorY());
		return true;
	}

	@Override
	public int findVertexAt(int x, int y, Validator view, Point32 intersection, double threshold) {
		// Empty or missing points return -1, the value used for no hit.
		if (CollectionUtils.isEmpty(this.points)) {
			return -1;
		}
		return PickUtil.pickPoint(x, y, toWorldPoints(this.points),
				null, true, view, threshold);
	}

	@Override
	public int findEdgeAt(int x, int y, Validator view, Point32 intersection, double threshold) {
		if (CollectionUtils.isEmpty(this.points)) {
			return -1;
		}
		return PickUtil.pickEdge(x, y, toWorldPoints(this.points),
				null, view, threshold);
	}

	@Override
	public PropertyMap saveState() {
		PropertyMap map = super.saveState();
		if (this.points == null) {
			return map;
		}

		// Each vertex is copied through vertexAt into a new point, so later edits do not change
		// the saved state.
		List<Point33> points = new ArrayList<>();
		for (int i = 0; i < this.points.size(); i++) {
			points.add(new Point33(vertexAt(i)));
		}
		map.put(strings[63], points);
		return map;
	}

	@Override
	public void restoreState(DataStore map, Transform transform) {
		// The saved corners are transformed before use; when none are stored the object is left
		// unchanged.
		List<Point33> corners = GeometryUtil2
				.transformPoints((List<?>) map.get(strings[101]), transform);
		if (corners == null) {
			return;
		}

		this.points = corners;
		// Bounds are refreshed before the rebuild and invalidated after it, as handleMouseEdit
		// does in the reverse order.
		refreshBounds();
		rebuildGeometry();
		invalidateBounds();
	}

	@Override
	public void bindOwner(@NotNull Owner owner) {
		super.bindOwner(owner);
		try {
			// Thickness then the auto-size flag are appended after the superclass data; readLegacy
			// reads them in this order, so both must change together.
			owner.getStream().writeInt(thickness);
			owner.getStream().writeBoolean(autoSized);
		} catch (IOException e) {
			// A write failure is logged and rethrown unchecked, so the caller sees it.
			AppLog.logger.error(AppLog.describe(e));
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean readLegacy(DataInputStream stream, String path, String encoding) {
		// The superclass result is ignored; success depends only on reading the two extra fields
		// and rebuilding.
		super.readLegacy(stream, path, encoding);

		String fileName = (path != null) ? path : strings[29];
		String lowerCaseName = fileName.trim().toLowerCase();

		try {
			thickness = stream.readInt();
			autoSized = stream.readBoolean();

			// take offset thickness into account
			loadSource((Accessory) null); // Attach to connector
			rebuildGeometry();
			reset();
			return true;
		} catch (Exception e1) {
			AppLog.logger.debug(AppLog.describe(e1));
			return false;
		}
	}






	@Override
	public Map<EntrySource, String> getPropertyNames() {
		// Adds the center, three axis directions and box sizes to the superclass names, each under
		// its own key.
		Map<EntrySource, String> fields = super.getPropertyNames();
		fields.put(PositionAttr.CENTER_X, strings[31]);
		fields.put(PositionAttr.CENTER_Y, strings[4]);
		fields.put(PositionAttr.CENTER_Z, strings[1]);
		fields.put(PropertyId.DIR_X_X, strings[81]);
		fields.put(PropertyId.DIR_X_Y, strings[78]);
		fields.put(PropertyId.DIR_X_Z, strings[61]);
		fields.put(PropertyId.DIR_Y_X, strings[6]);
		fields.put(PropertyId.DIR_Y_Y, strings[7]);
		fields.put(PropertyId.DIR_Y_Z, strings[9]);
		fields.put(PropertyId.DIR_Z_X, strings[41]);
		fields.put(PropertyId.DIR_Z_Y, strings[69]);
		fields.put(PropertyId.DIR_Z_Z, strings[39]);
		fields.put(PropertyId.WIDTH, strings[56]);
		fields.put(PropertyId.DEPTH, strings[55]);
		fields.put(PropertyId.HEIGHT, strings[106]);
		return fields;
	}

	@Override
	public Map<EntrySource, String> getPropertyValues() {
		Map<EntrySource, String> fields = super.getPropertyValues();
		// Values are filled only when a second measurement exists; the center and axes are
		// converted to scene coordinates for the current format, the sizes are written as stored.
		Measurement plane = getMeasurementAt(1);
		if (plane != null) {
			Point33 pos = plane.getCenter();
			App p = getApp();
			FileFormat origin = AppContext.get().getFormat();
			Point32 viewPos = ConfigKey.toScenePoint(pos.toDoublePoint(), p, origin);
			Vector32 jDir = plane.getAxisX();
			Vector32 sDir = plane.getAxisY();
			Vector32 aDir = plane.getAxisZ();
			Vector3 viewJDir = ConfigKey.toSceneVector(jDir.toDoubleVector(), p, origin);
			Vector3 viewSDir = ConfigKey.toSceneVector(sDir.toDoubleVector(), p, origin);
			Vector3 viewADir = ConfigKey.toSceneVector(aDir.toDoubleVector(), p, origin);
			ExportUtil.putFormatted(PositionAttr.CENTER_X, viewPos.x, fields);
			ExportUtil.putFormatted(PositionAttr.CENTER_Y, viewPos.y, fields);
			ExportUtil.putFormatted(PositionAttr.CENTER_Z, viewPos.z, fields);
			ExportUtil.putFormatted(PropertyId.DIR_X_X, viewJDir.x, fields);
			ExportUtil.putFormatted(PropertyId.DIR_X_Y, viewJDir.y, fields);
			ExportUtil.putFormatted(PropertyId.DIR_X_Z, viewJDir.z, fields);
			ExportUtil.putFormatted(PropertyId.DIR_Y_X, viewSDir.x, fields);
			ExportUtil.putFormatted(PropertyId.DIR_Y_Y, viewSDir.y, fields);
			ExportUtil.putFormatted(PropertyId.DIR_Y_Z, viewSDir.z, fields);
			ExportUtil.putFormatted(PropertyId.DIR_Z_X, viewADir.x, fields);
			ExportUtil.putFormatted(PropertyId.DIR_Z_Y, viewADir.y, fields);
			ExportUtil.putFormatted(PropertyId.DIR_Z_Z, viewADir.z, fields);
			ExportUtil.putFormatted(PropertyId.WIDTH, boxWidth, fields);
			ExportUtil.putFormatted(PropertyId.HEIGHT, boxHeight, fields);
			ExportUtil.putFormatted(PropertyId.DEPTH, boxDepth, fields);
		}
		return fields;
	}

	@Override
	public boolean bakeTexture() {
		String type = getType();
		// Only two panel types can bake a texture; all others return false.
		if (!(strings[2].equals(type) || strings[53].equals(type))) {
			return false;
		}

		if (!hasImage() || this.fitPlane == null) {
			return false;
		}

		Dimensions imageSize = getDimensions();
		if (imageSize == null) {
			return false;
		}
		Measurement newPlane = getMeasurement();

		BufferedImage image = getImageItem(0).getImage();
		if (image == null) {
			return false;
		}

		// The scale relates the stored width to the image's pixel width.
		double scale = imageSize.width / image.getWidth();
		if (!applyImageTexture(image, scale, newPlane, this.fitPlane, this.points,
				boxWidth, this.boxHeight, type)) {
			return false;
		}

		// In mode 1 with stored corners and properties, the corners are reprojected from the
		// fitted plane onto the current plane, keeping their edge lengths.
		if (corners != null && properties != null && getMode() == 1) {
			Point32 localOrigin = this.fitPlane.getOrigin().toPoint();
			Vector3 localNormal = this.fitPlane.getNormal().toVector();
			Vector3 newNormal = newPlane.getNormal().toVector();

			List<Point33> projected = new ArrayList<>();
			for (Point32 point : corners) {
				projected.add(new Point33(point));
			}

			// Update corners with new plane projections
			GeometryUtil2.projectCorners(localNormal, localOrigin, newNormal, projected, firstAngle,
					this.secondAngle, 0.0);

			corners.clear();
			for (Point33 point : projected) {
				corners.add(new Point32(point));
			}

			// Store corners
			double decimals = 1000.0;
			String cornerString = "";
			for (Point32 point : corners) {
				// Coordinates are rounded to three decimals, so 1.23456 becomes 1.235.
				double x = Math.round(point.x * decimals) / decimals;
				double y = Math.round(point.y * decimals) / decimals;
				double z = Math.round(point.z * decimals) / decimals;
				// Each point (x, y, z) is written as -x z y, which reset parses back to (x, y, z).
				String corner = (-x) + " " + z + " " + y;
				if (cornerString.equals("")) {
					cornerString = corner;
				} else {
					cornerString += " " + corner;
				}
			}
			properties.put(strings[95], cornerString);
			// Update corners, angles
			reset();
		}
		// Reached also when the corner branch is skipped; the bounds and geometry are rebuilt
		// after every successful texture application.
		refreshBounds();
		rebuildGeometry();
		return true;
	}

	private static boolean applyImageTexture(BufferedImage image, double scaleX, Measurement newPlane,
											 Measurement oldPlane, List<Point33> outline, double panelWidth, double panelHeight,
											 String type) {
		if (oldPlane == null || newPlane == null || outline == null || image == null) {
			return false;
		}

		double maxW = panelWidth;
		double maxH = panelHeight;

		Point22 gridLocation = null;
		Point22 repeatVector = null;

		// The strings[42] type places the grid outside the panel by frame width and margin and
		// repeats at half size plus frame width; other types use no repeat vector.
		if (strings[42].equals(type)) {
			gridLocation = new Point22(0.5 * maxW + AppSettings.frameWidth + AppSettings.frameMargin,
					0.5 * maxH + AppSettings.frameWidth + AppSettings.frameMargin);
			repeatVector = new Point22(0.5 * maxW + AppSettings.frameWidth, 0.5 * maxH + AppSettings.frameWidth);
		} else {
			// Other types need room for the inset on both sides: an inset of 0.05 needs each side
			// at least 0.1, so a width of 0.08 fails.
			if (maxW < 2 * AppSettings.panelInset) {
				return false;
			}
			if (maxH < 2 * AppSettings.panelInset) {
				return false;
			}
			gridLocation = new Point22(0.5 * maxW - AppSettings.panelInset, 0.5 * maxH - AppSettings.panelInset);
		}

		return GeometryUtil2.applyTexture(image, scaleX, newPlane, AppSettings.textureResolution, oldPlane,
				outline, maxW, maxH, 0.0, gridLocation, repeatVector);
	}

	@Override
	@Deprecated
	public String getTypeName() {
		String genericType = this.getType();
		// A strings[53] panel without a parent keeps its type; a nested one reports strings[73].
		if (strings[53].equals(genericType)) {
			return (AppSettings.findParent(this) == null) ? genericType
																: strings[73];
		}
		return genericType;
	}

	@Override
	public String getSizeLabel() {
		String genericType = getTypeName();
		if (genericType.equals(strings[93])) {
			return strings[47];
		}
		if (genericType.equals(strings[2])) {
			String dimensions = "";
			// A square strings[2] panel is labeled by its side in thousandths, truncated: 0.6
			// gives 600.
			if (boxWidth == boxHeight) {
				dimensions = "" + String.valueOf(
					(int) Math.max(boxWidth * 1000, boxHeight * 1000));
				return dimensions;
			}
			// A non-square one is labeled by its shorter side with a strings[14] prefix: 0.5 by
			// 0.25 gives the prefix plus 250.
			dimensions = String.valueOf(
					(int) Math.min(boxWidth * 1000, boxHeight * 1000));
			dimensions = strings[14] + dimensions;
			return dimensions;
		}
		if (genericType.equals(strings[53])) {
			return strings[51];
		}
		return "";
	}

	@Override
	public Stream<EntrySource> streamPropertyKeys() {
		// All keys including this class's keys
		return Stream.concat(super.streamPropertyKeys(), Stream.of(PropertyId.values()));
	}

	@Override
	public Object getProperty(EntrySource key) {
		// Keys of this class's own type are logged as errors and return null; all other keys go to
		// the superclass.
		PropertyId ourKey = key.unwrap(PropertyId.class);
		if (ourKey == null) {
			return super.getProperty(key);
		}
		AppLog.logger.error(strings[36] + this.getClass().getSimpleName()
									+ strings[27] + key + "");
		return null;
	}

	@Override
	public boolean setProperty(EntrySource key, Object value, boolean noFit) {
		// As in getProperty, keys of this class's type are logged and refused with false.
		PropertyId ourKey = key.unwrap(PropertyId.class);
		if (ourKey == null) {
			return super.setProperty(key, value, noFit);
		}

		AppLog.logger.error(strings[52] + this.getClass().getSimpleName()
				+ strings[45] + key + "");
		return false;
	}

	@Override
	public List<Pair<String, String>> getInfoPairs(String formatType) {
		List<Pair<String, String>> info = new ArrayList<>();

		info.add(new Pair<>(strings[92], getTextureName()));

		List<String> metadataKeys = new ArrayList<>();
		metadataKeys.add(strings[109]);
		metadataKeys.add(strings[104]);

		// A missing metadata value is shown as an empty string.
		for (String key : metadataKeys) {
			String value = lookupProperty(key);
			info.add(
				new Pair<String, String>(key, (value != null) ? value : ""));
		}

		info.add(new Pair<>(strings[103], getFontName()));
		info.add(new Pair<>(strings[72], getFontSize()));

		String shell = "";
		String type = getType();
		if (type.equals(strings[33])) {
			// Sizes are multiplied by 1000 and truncated to int, so 1.2345 becomes 1234.
			shell = ((int) (1000 * boxWidth)) + ""
												+ (int) (1000 * boxHeight); // Sizes in mm
		} else if (type.equals(strings[53])) {
			shell = ((int) (1000 * boxWidth)) + ""
												+ (int) (1000 * boxHeight) + ""
												+ (int) (1000 * boxDepth);
		}
		info.add(new Pair<>(strings[22], shell));

		String propertyValue = formatRange(strings[99]);
		info.add(new Pair<>(strings[17], propertyValue));

		String detailType = getType();
		// The strings[53] and strings[2] types each add their own set of formatted ranges; other
		// types end after the shared rows.
		if (detailType.equals(strings[53])) {
			info.add(
					new Pair<>(strings[13], formatRange(strings[21])));
			info.add(new Pair<>(strings[16],
					formatRange(strings[60])));
			info.add(new Pair<>(strings[10],
					formatRange(strings[23])));
			info.add(new Pair<>(strings[11],
					formatRange(strings[38])));

			info.add(new Pair<>(strings[28], formatRange(strings[5])));
			info.add(new Pair<>(strings[57], formatRange(strings[26])));
			info.add(new Pair<>(strings[40], formatRange(strings[12])));
			info.add(new Pair<>(strings[34], formatRange(strings[77])));
			info.add(new Pair<>(strings[18], formatRange(strings[98])));
			info.add(new Pair<>(strings[90], formatRange(strings[3])));
			info.add(new Pair<>(strings[68], formatRange(strings[85])));
			info.add(new Pair<>(strings[71], formatRange(strings[32])));
			info.add(new Pair<>(strings[97], formatRange(strings[87])));
		} else if (detailType.equals(strings[2])) {
			info.add(
					new Pair<>(strings[86], formatRange(strings[66])));
			info.add(new Pair<>(strings[54], formatRange(strings[84])));
			info.add(new Pair<>(strings[44], formatRange(strings[0])));

			info.add(new Pair<>(strings[74], formatRange(strings[82])));
			info.add(new Pair<>(strings[80], formatRange(strings[20])));
			info.add(new Pair<>(strings[64], formatRange(strings[105])));

			info.add(new Pair<>(strings[100], formatRange(strings[67])));
			info.add(new Pair<>(strings[75], formatRange(strings[65])));
			info.add(new Pair<>(strings[58], formatRange(strings[15])));
		}

		return info;
	}

}
