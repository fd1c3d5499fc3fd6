package unnamed;

import geometry.Point2;
import geometry.Point22;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class PanelObject extends AbstractShapeObject {

	public static final int TYPE_CODE = 3501;
	private static final float BOUNDS_MARGIN_RATIO = 0.15f;
	private boolean autoSized = true;
	private int thickness = 1;
	private List<Point33> offsetVertices = new ArrayList<>();
	private List<Point33> originalVertices = new ArrayList<>(); // original vertices positions (before thickness offset)
	private List<Point33> basePoints = null;
	private SignedDistanceField surface;
	protected List<Integer> surfaceIndices = null;
	private String label = null;
	private double firstAngle = 0.0;
	private double secondAngle = 0.0;
	private List<Point32> corners = null;
	private Plane frame = null;
	private static final String[] strings;

	static {
		String[] decoded = new String[110];
		int count = decodeStrings(decoded, 0, "", 13, 90);
		decodeStrings(decoded, count, "", 21, 20);
		strings = decoded;
	}

	// Each block holds length-prefixed segments; the first segment length is given separately
	private static int decodeStrings(String[] target, int count, String block, int firstLength, int key) {
		int length = block.length();
		int segmentLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			if (block.isEmpty()) return count;
			char[] chars = block.substring(position, position + segmentLength).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ stringMask(i)));
				i++;
			} while (i < chars.length);
			target[count++] = new String(chars).intern();
			position += segmentLength;
			if (position >= length) {
				return count;
			}
			segmentLength = block.charAt(position);
		}
	}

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
	public void attach(Accessory connector) {
		super.attach(connector);
		if (attributes == null) {
			return;
		}
		String metadataName = (String) attributes.get(strings[35]);
		// Make sure the object name is set from its metadata
		if (getName() == null || getName().isEmpty()) {
			setName(metadataName, false);
		}

		this.label = metadataName;
		if (measurement != null) {
			basePoints = measurement.getRectangle(0.0, 0.0, 0.0, width, height);
			surface = new PlanarDistanceField(basePoints.get(0), basePoints.get(1), basePoints.get(2));
			surfaceIndices = surface.getIndices(true);
		}
	}

	public SignedDistanceField getSurface() {
		return surface;
	}

	@Override
	public void reset() {
		super.reset();
		firstAngle = 0.0;
		secondAngle = 0.0;
		corners = null;
		frame = null;
		if (!hasPoints()) {
			return;
		}
		String cornersString = (String) metadata.get(strings[37]);
		corners = new ArrayList<>();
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
		this.firstAngle = MathUtil.distance((Point2) corners.get(0), (Point2) corners.get(1));
		this.secondAngle = MathUtil.distance((Point2) corners.get(1), (Point2) corners.get(2));

		// Compute the frame from the stored corners
		frame = new Plane();

		Vector3 v1 = new Vector3(corners.get(1).x - corners.get(0).x, corners.get(1).y - corners.get(0).y,
				corners.get(1).z - corners.get(0).z);
		v1.normalize();
		Vector3 v2 = new Vector3(corners.get(2).x - corners.get(1).x, corners.get(2).y - corners.get(1).y,
				corners.get(2).z - corners.get(1).z);
		v2.normalize();
		Vector3 v3 = MathUtil.cross(MathUtil.cross(v1, v2), v1);
		frame.setAxes(v1, v3, false, false);
		frame.setOrigin((Tuple3d) MathUtil.midpoint(new Point32(corners.get(0)), new Point32(corners.get(2))));
	}

	@Override
	public PropertyMap createPropertyMap() {
		PropertyMap map = new PropertyMap();

		addSizeProperties(map, -1, getType(), measurement, width, height, localFrame,
				getProject());

		if (localFrame != null) {
			Vector3 widthDir = localFrame.directionToGlobal(width, 0.0, 0.0);
			Vector3 heightDir = localFrame.directionToGlobal(0.0, height, 0.0);

			double widthAngle = measurement.measureLength(widthDir.x, widthDir.y, widthDir.z);
			double heightAngle = measurement.measureLength(heightDir.x, heightDir.y, heightDir.z);

			map.put(LabelParser.createLabel(strings[46], -1, -1, false, false, false, false, false),
					widthAngle);

			map.put(LabelParser.createLabel(strings[70], -1, -1, false, false, false, false, false),
					heightAngle);
		}

		String objType = getType();
		if (strings[53].equals(objType)) {
			AbstractShapeObject parent = Config3.findParent(this);
			if (parent != null && parent instanceof PanelObject && strings[53].equals(parent.getType())) {
				PanelObject parentPanel = (PanelObject) parent;
				PropertyMap sizesMap = GeometryUtil2.windowSizeProperties(measurement, parentPanel.getMeasurement(), localFrame,
					parentPanel.getFrame(1), width, height, parentPanel.getTargetWidth(), parentPanel.getTargetHeight(),
					getProject());
				if (sizesMap != null) {
					map.putAll(sizesMap);
				}
			}
		}

		return map;
	}

	@Override
	public int computeState() {
		if (!hasPoints()) {
			if (getMode() == 0) {
				return 1;
			}

			return -1;
		}

		if (!Tester.isValidPanel(width, height, firstAngle, secondAngle,
				Config3.shapeTolerance)) {
			return 0;
		}

		return 1;
	}

	@Override
	public void fit(Plane localFrame, double width, double height) {
		if (basePoints.size() != 4) {
			return;
		}

		double minXY = this.getTargetWidth();
		double minHV = this.getTargetHeight();

		List<Point33> transformed = localFrame.getRectangle(0, 0, 0, minXY, minHV);
		int bestStart = 0;
		if (minXY == minHV) {
			// Mean squared distance for each possible start corner
			double[] errors = new double[4];
			for (int i = 0; i < 4; i++) {
				errors[i] = 0.0;
				for (int j = 0; j < 4; j++) {
					double distance = MathUtil.distance(transformed.get((i + j) % 4),
							(Point2) basePoints.get(j));
					errors[i] += distance * distance;
				}
				errors[i] /= 4.0;
			}

			// Find the winning start point:
			double min = errors[bestStart];
			for (int i = 1; i < 4; i++) {
				if (errors[i] < min) {
					bestStart = i;
					min = errors[i];
				}
			}

		} else {
			// Sides differ, so only start corners 0 and 2 are compared
			double[] errors = new double[2];
			for (int i = 0; i < 2; i++) {
				errors[i] = 0.0;
				for (int j = 0; j < 4; j++) {
					double distance = MathUtil.distance(transformed.get((j + 2 * i) % 4),
							(Point2) basePoints.get(j));
					errors[i] += distance * distance;
				}
				errors[i] /= 4.0;
			}

			if (errors[1] < errors[0]) {
				bestStart = 2;
			}
		}

		// Set the new base points
		vertices = new ArrayList<>();

		for (int i = 0; i < 4; i++) {
			vertices.add(transformed.get((i + bestStart) % 4));
		}

		this.thickness = 1;

		// Rebuild to compute local frame and mesh
		rebuild();

		lastBounds = bounds;

		customShape = true;

		updateLayout(true);
	}

	@Override
	public List<Point33> getBasePoints() {
		return basePoints;
	}

	@Override
	public List<Point33> getVertices() {
		return vertices;
	}

	@Override
	public boolean canStart(Settings2 settings, Validator view) {
		if (isLocked()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onDrag(Settings2 settings, Validator view, UiEvent dragEvent, int startX, int startY,
						  Point32 startLocation, boolean localFrame, ImageItem mgr) {
		HandleState handles = new HandleState(view);
		int selectedDrawingHandle = handles.mode;

		Plane plane;

		if (handles.isActive()) {
			plane = handles.frameFor(this);
		} else {
			plane = this.localFrame;
		}

		PickRay pickRay = new PickRay(view, new Point22(startX, startY), new Point22(dragEvent.x, dragEvent.y),
			getProject());
		Point32 intersectionA = pickRay.getStart();
		Point32 intersectionB = pickRay.getEnd();

		List<Point33> eventList = vertices;

		if ((settings != null ? settings.getTarget() : null) == null) {
			return false;
		}

		Point32 objStart = plane.toLocal(intersectionA);
		Point32 objEnd = plane.toLocal(intersectionB);
		Vector3 objVector = plane.directionToGlobal(objEnd.x - objStart.x, objEnd.y - objStart.y, 0.0);

		boolean result;
		switch (selectedDrawingHandle) {
			default:
				if (settings.getSnapSettings() != null && settings.getSnapSettings().enabled) {
					result = dragTo(settings, plane, intersectionA, intersectionB, true);
				} else {
					result = dragTo(settings, plane, intersectionA, intersectionB, false);
				}
				break;
			case 2:
				result = dragTo(settings, plane, intersectionA, intersectionB, false);
				break;
		}

		if (result) {
			clearCache();
			updateBounds();
			rebuild();
		}

		return result;
	}

	private void initFrame() {
		localFrame = new Plane();
	}


	@Override
	public void rebuild() {
		super.rebuild();
		offsetVertices.clear();
		originalVertices.clear();
		localFrame = null;

		double spacing = getSpacing();
		if (vertices != null && vertices.size() > 3) {
			List<Point33> points = new ArrayList<>();
			points.add(vertexAt(0));
			points.add(vertexAt(1));
			points.add(vertexAt(2));
			Vector3 triangleNormal = NormalUtil.normalOf(points); // Use the first 3 vertices to produce the local frame
			Vector32 triangleNormalZDirection = (triangleNormal != null) ? new Vector32(triangleNormal) : null;

			// Make sure triangleNormal is in the same direction from z axis
			if (MathUtil.dot((Vector) triangleNormalZDirection, (Vector) measurement.getZAxis()) < 0.0) {
				triangleNormalZDirection.negate();
			}

			Vector32 locXDirection = MathUtil.direction(vertexAt(0), vertexAt(1));
			Vector32 locYDirection = MathUtil.direction(vertexAt(1), vertexAt(2));

			// Create offset points
			double thicknessSpacing = spacing * this.thickness;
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
				Vector32 dx1 = measurement.getXAxis();
				Vector32 dx = measurement.getYAxis();
				if (MathUtil.dot((Vector) locXDirection, (Vector) dx1) < 0.0
						|| MathUtil.dot((Vector) locYDirection, (Vector) dx) < 0.0) {
					locXDirection.negate();
					locYDirection.negate();
				}

				// Create the local frame from the first three points
				initFrame();
				localFrame.setAxes(locXDirection, locYDirection, false, false);
				localFrame.setOrigin((Tuple3f) MathUtil.midpoint(vertexAt(0), vertexAt(2)));

				// Find the local bounding box of the localFrame
				double minX = Double.POSITIVE_INFINITY;
				double minY = Double.POSITIVE_INFINITY;
				double minZ = Double.POSITIVE_INFINITY;
				double maxX = Double.NEGATIVE_INFINITY;
				double maxY = Double.NEGATIVE_INFINITY;
				double maxZ = Double.NEGATIVE_INFINITY;

				for (Point33 point : vertices) {
					Point33 transformedPoint = localFrame.toLocal(point);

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
				attachRange = ((float) Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ))) * BOUNDS_MARGIN_RATIO;
			}
			finishUpdate();
		}
	}

	@Override
	public void attachScene(BranchGroup branchGroup, Validator validator, SceneContext context) {
		buildScene(branchGroup, validator, Config3.hasLiveDimensions, true, true, true, false, false, true);
		attachChildren(branchGroup, validator);
	}

	private boolean buildScene(BranchGroup bg, Validator view, boolean generate2DMesh, boolean generate3DMesh, boolean generateMesh, boolean triangulatedMesh, boolean fakeUV, boolean noForceFaces, boolean generateTexture) {
		boolean planarMesh = (fakeUV) ? false : hasFill();
		boolean planarOutlineMesh = (fakeUV) ? false : hasStroke();
		String documentID = (!noForceFaces && view != null) ? keyOf(view.getDocument()) : "";

		return GeometryUtil2.buildPanelScene(bg, measurement, localFrame,
				width, height, depth, width, height, depth, view, generate2DMesh,
				generate3DMesh, generateMesh, triangulatedMesh, getAppearance(), documentID,
				generateTexture, planarMesh, planarOutlineMesh, getLineMode(true),
				getPositionAttr(), getSelectedIndex(), getType(), thickness);
	}

	private Point32 cornerAt(int cornerIndex)
	{
		if (localFrame == null) {
			return null;
		}

		if (cornerIndex == 0) {
			return localFrame.toGlobal(-0.5 * width, -0.5 * height, 0);
		}
		if (cornerIndex == 1) {
			return localFrame.toGlobal(0.5 * width, -0.5 * height, 0);
		}
		if (cornerIndex == 2) {
			return localFrame.toGlobal(0.5 * width, 0.5 * height, 0);
		}
		if (cornerIndex == 3) {
			return localFrame.toGlobal(-0.5 * width, 0.5 * height, 0);
		}
		return null;
	}

	@Override
	public void paint(Validator view, Graphics2D g) {
		drawBase(view, g);
		AppContext context = AppContext.get();

		// Done with main paint, add other drawing elements:
		Color cornerColor = Validator.resolveColor(ColorRole.SELECTED_VERTEX,
				"", getPositionAttr(), null, view);

		Settings2 settings = Settings2.getInstance();
		List<Point32> points = offsetPoints(vertices);

		if (!CollectionUtils.isEmpty(points) && measurement != null) {
			HandleState handles = new HandleState(view);
			int drawingState = handles.mode;

			if (handles.isActive()) {
				// Render drawing elements for move mode
				for (int i = 0; i < points.size(); i++) {
					int cornerSize = (i == getSelectedIndex()) ? 12
							: 6;
					Composite corner = (i == getSelectedIndex()) ? AppearanceFactory.selectedComposite
							: AppearanceFactory.normalComposite;
					Painter.drawVertex(points.get(i), cornerSize, view,
							g, getPositionAttr(),
							cornerColor, true, true, corner);
				}
				// Modify mode, so render edges and delta
				switch (drawingState) {
					case 1:
						if (!settings.hideSignsAndDimensions) {
							if (strings[53].equals(getType())) {
								Painter.drawLine(points.get(0), points.get(1), 0.01,
										Color.white, view, g);
							} else {
								// Render the lines
								for (int i = 0; i < points.size(); i++) { // Only render the closed edge if we
									// have a quad
									if (i < points.size() - 1
											|| points.size() == 4) {
										Painter.drawLine(points.get(i),
												points.get((i + 1)
														% vertices
														.size()),
												0.01, Color.white, view,
												g);
									}
								}
							}
							if (getHoverIndex() != -1) {
								Painter.drawHandle(getHandle(getHoverIndex()), null, context.getViewOrigin(),
										getColor(ColorRole.SELECTED), view, g);
							}

							if (measurement != null && Config3.hasLiveDimensions) {
								for (int i = 0; i < vertices.size(); i++) {
									if (!strings[53].equals(getType()) || i == 0 || i == 1) {
										Point32 corner = cornerAt(i);
										Point33 baseCorner = basePoints.get(i);
										Point32 offset = measurement.toLocal(corner);
										Point32 newCorner = measurement.toGlobal(offset.x,
												offset.y, 0);
										drawDimension(new Point33(newCorner),
												baseCorner, measurement, view,
												g, Color.cyan);
									}
								}

								if (basePoints != null && customShape
										&& vertices.size() > 2 && !strings[53].equals(getType())) {
									Point33 verticesSum = MathUtil.midpoint(vertices.get(0), vertices.get(2));
									Point33 basePointsSum = MathUtil.midpoint(basePoints.get(0), basePoints.get(2));
									// Display Geometric center
									Point32 transformedVerticesSum = measurement.toLocal(new Point32(verticesSum));
									transformedVerticesSum = measurement.toGlobal(
											transformedVerticesSum.x, transformedVerticesSum.y, 0);
									drawDimension(new Point33(transformedVerticesSum), basePointsSum, measurement, view, g,
											Color.cyan);
								}
							}
						}

						drawOverlay(view, g);
						break;

					case 2:
						if (!settings.hideSignsAndDimensions && measurement != null
								&& Config3.hasLiveDimensions) {

							ElementBuilder hitBound = ElementBuilder.fromFrame(localFrame, measurement,
									width,
									height);

							if (ElementBuilder.isValid(hitBound)) {
								double xMin = hitBound.getMin().x;
								double yMin = hitBound.getMin().y;
								double zMin = hitBound.getMin().z;
								double xMax = hitBound.getMax().x;
								double yMax = hitBound.getMax().y;
								double zMax = hitBound.getMax().z;

								if (!strings[53].equals(getType())) {
									drawDimension(new Point33(measurement.toGlobal(xMin,
													yMin,
													zMin)),
											new Point33(measurement.toGlobal(xMin,
													yMin,
													zMax)),
											measurement, view, g,
											Color.cyan);
									drawDimension(new Point33(measurement.toGlobal(xMin,
													yMax,
													zMin)),
											new Point33(measurement.toGlobal(xMin,
													yMax,
													zMax)),
											measurement, view, g,
											Color.cyan);
									drawDimension(new Point33(measurement.toGlobal(xMax,
													yMax,
													zMin)),
											new Point33(measurement.toGlobal(xMax,
													yMax,
													zMax)),
											measurement, view, g,
											Color.cyan);
									drawDimension(new Point33(measurement.toGlobal(xMax,
													yMin,
													zMin)),
											new Point33(measurement.toGlobal(xMax,
													yMin,
													zMax)),
											measurement, view, g,
											Color.cyan);
								} else {
									drawDimension(new Point33(measurement.toGlobal(xMin, yMin,
													zMin)),
											new Point33(measurement.toGlobal(xMin, yMin,
													zMax)),
											measurement, view, g,
											Color.cyan);
									drawDimension(new Point33(measurement.toGlobal(xMax, yMax,
													zMin)),
											new Point33(measurement.toGlobal(xMax, yMax,
													zMax)),
											measurement, view, g,
											Color.cyan);
								}
							}
						}
						drawOverlay(view, g);
						break;

					default:
						drawOverlay(view, g);
						break;
				}

				// General drawing mode, no handles visible
			} else {
				if (hasHandles() && handleCount() > 1) {
					for (int i = 0; i < points.size(); i++) {
						int cornerSize = (i == getSelectedIndex()) ? 12
								: 6;
						Composite corner = (i == getSelectedIndex()) ? AppearanceFactory.selectedComposite
								: AppearanceFactory.normalComposite;
						Painter.drawVertex(points.get(i), cornerSize, view,
								g, getPositionAttr(),
								cornerColor, true, true, corner);

						// Render the lines; only render the closed edge if we have a quad
						if (!settings.hideSignsAndDimensions && (i < points.size() - 1
								|| points.size() == 4)) {
							Painter.drawLine(points.get(i), points.get((i + 1)
									% vertices.size()), 0.01,
									Color.white, view, g);
						}
					}

					if (!settings.hideSignsAndDimensions && getHoverIndex() != -1) {
						Painter.drawHandle(getHandle(getHoverIndex()), null, context.getViewOrigin(),
								getColor(ColorRole.SELECTED), view, g);
					}
				}
				drawOverlay(view, g);
			}
		} else {
			drawOverlay(view, g);
		}
	}

	@Override
	public List<String> getInfo() {
		List<String> info = super.getInfo();

		int intThickness = this.thickness;
		info.add(strings[88] + intThickness);

		String autoSizedStr = (autoSized) ? "" : "";
		info.add(strings[83] + autoSizedStr);

		return info;
	}

	@Override
	public void loadFrom(List<String> elements, Batch batch) {
		super.loadFrom(elements, batch);

		// Default setting
		autoSized = true;
		for (String next : elements) {
			String[] splits = next.split(strings[62]);
			String propertyName = splits[0];
			String propertyValue = (splits.length == 2) ? splits[1] : "";
			if (propertyName.equals(strings[19])) {
				this.thickness = Integer.parseInt(propertyValue.trim());
			} else if (propertyName.equals(strings[107])) {
				int thicknessInt;
				if (propertyValue.trim().equals("")) {
					autoSized = true;
				} else {
					autoSized = false;
				}
				thicknessInt = Integer.parseInt(propertyValue.trim());
				this.thickness = thicknessInt;
			}
		}
		attach((Accessory) null);
		rebuild();
		reset();
	}

	@Override
	public int getTypeCode() {
		return TYPE_CODE;
	}

	@Override
	public double signedDistance(double x, double y, double z) {
		// If not a flat panel, it may not use the surface
		if (customShape) {
			return super.signedDistance(x, y, z);
		} else if (surface != null && surface.isValid()) {
			return surface.distance(x, y, z);
		} else {
			return Double.POSITIVE_INFINITY;
		}
	}

	@Override
	public ElementBuilder getHitElement() {
		if (customShape && !CollectionUtils.isEmpty(vertices)) {
			return BoundsFactory.fromPoints(vertices);
		}
		// Otherwise the base points define the bounds
		return BoundsFactory.fromPoints(basePoints);
	}

	@Override
	public List<Point32> cornerPoints(Point32 outsidePoint) {
		if (customShape) {
			return super.cornerPoints(outsidePoint);
		}

		List<Point32> corners = new ArrayList<>();
		for (Point33 corner : basePoints) {
			corners.add(new Point32(corner));
		}
		return corners;
	}

	@Override
	public boolean contains(ElementBuilder includes) {
		ContainmentResult result = containment(includes);
		if (result == ContainmentResult.INCLUDED || result == ContainmentResult.PARTIALLY) {
			return true;
		}
		return false;
	}

	@Override
	public ContainmentResult containment(ElementBuilder includes) {
		if (customShape) {
			return super.containment(includes);
		}

		if (surface != null && surface.isValid()) {
			ContainmentResult result = includes.classify(surface,
					surfaceIndices, null);
			if (result == ContainmentResult.INCLUDED || result == ContainmentResult.PARTIALLY) {
				// If any part is on the panel, the panel part of that element
				return ContainmentResult.PARTIALLY;
			}
		}
		return ContainmentResult.EXCLUDED;
	}

	@Override
	public String getName() {
		if (CollectionUtils.isEmpty(names)) {
			return (this.label != null) ? this.label : "";
		} else {
			return names.get(0);
		}
	}

	// Returns the first corner status that is not 1
	@Override
	public int getCornerIndex() {
		int cornerIndex = cornerStatus(LabelParser.lookup(strings[49]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = cornerStatus(LabelParser.lookup(strings[96]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = cornerStatus(LabelParser.lookup(strings[89]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = cornerStatus(LabelParser.lookup(strings[43]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = cornerStatus(LabelParser.lookup(strings[94]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = cornerStatus(LabelParser.lookup(strings[30]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = cornerStatus(LabelParser.lookup(strings[91]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = cornerStatus(LabelParser.lookup(strings[8]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = cornerStatus(LabelParser.lookup(strings[102]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		cornerIndex = cornerStatus(LabelParser.lookup(strings[76]));
		if (cornerIndex != 1) {
			return cornerIndex;
		}
		return 1;
	}

	@Override
	@Displayed
	public String getDisplayName() {
		String type = getType();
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
	public String getHint() {
		String type = getType();
		if (type.equals(strings[2])) {
			return Messages.get(strings[108], new Object[0]);
		}
		if (type.equals(strings[53])) {
			return Messages.get(strings[25], new Object[0]);
		}
		return Messages.get(strings[59], new Object[0]);
	}



	@Override
	public PropertyMap resolveProperties(String code, PropertyMap defaults) {
		PropertyMap map = super.resolveProperties(code, defaults);

		ShapeStyle drawingAttributes = (ShapeStyle) map.get(strings[79]);
		if (getType().equals(strings[53])) {
			drawingAttributes.setRepeatX(Config3.secondaryRepeatX);
			drawingAttributes.setRepeatY(Config3.secondaryRepeatY);
			drawingAttributes.setOffsetX(Config3.secondaryOffsetX);
			drawingAttributes.setOffsetY(Config3.secondaryOffsetY);

			drawingAttributes.fill = true;
			drawingAttributes.outline = false;

			drawingAttributes.shadingMode = 2;
			drawingAttributes.filterType = FilterType.STANDARD;
			drawingAttributes.transparent = true;
			drawingAttributes.doubleSided = isDoubleSided() ? Config3.secondaryDoubleSided : false;
			drawingAttributes.ambient = Config3.secondaryAmbient;
			drawingAttributes.diffuse = Config3.secondaryDiffuse;
			drawingAttributes.specular = Config3.secondarySpecular;
			return map;
		}

		drawingAttributes.setOffsetX(Config3.defaultOffsetX);
		drawingAttributes.setOffsetY(Config3.defaultOffsetY);
		drawingAttributes.setRepeatX(Config3.defaultRepeatX);
		drawingAttributes.setRepeatY(Config3.defaultRepeatY);

		// Set the UV repeats to the correct size by fetching the bounding box:
		double repeatX, repeatY;

		String groupId = (String) getAttribute(strings[24]);
		if (groupId != null) {
			List<AbstractShapeObject> group = // Use the object cache:
					Config3.getCachedObjects(groupId);
			if (group != null) {
				// Take a bounding box of all the components and set their repeat from it
				boolean allMatching = true;

				ElementBuilder bounds = new ElementBuilder();
				for (AbstractShapeObject child : group) {
					if (!(child instanceof PanelObject) || (child != this
							&& !((PanelObject) child).getMeasurement().isCoplanar(measurement, Config3.planeTolerance, 0.05))) {
						allMatching = false;
						break;
					}
					for (Point33 corner : ((PanelObject) child).getBasePoints()) {
						bounds.extend(measurement.toLocal(corner));
					}
				}

				if (allMatching && bounds.isNotEmpty()) {
					repeatX = 2.0 * bounds.getHalfWidth() / width;
					repeatY = 2.0 * bounds.getHalfHeight() / height;
					drawingAttributes.setRepeatX(Math.max(repeatX, Config3.defaultRepeatX));
					drawingAttributes.setRepeatY(Math.max(repeatY, Config3.defaultRepeatY));
				}
			}
		}

		drawingAttributes.bumpScale = 0.0;
		drawingAttributes.fill = false;
		drawingAttributes.outline = true;
		drawingAttributes.shadingMode = 3;
		drawingAttributes.filterType = FilterType.STANDARD;
		drawingAttributes.doubleSided = isDoubleSided() ? Config3.defaultDoubleSided : false;
		drawingAttributes.ambient = Config3.defaultAmbient;
		drawingAttributes.diffuse = Config3.defaultDiffuse;
		drawingAttributes.specular = Config3.defaultSpecular;

		return map;
	}


	/*
	 * Refits the panel to the current plane.
	 */
	@Override
	public boolean updateShape() {
		fit(getPlane(), getTargetWidth(), getTargetHeight());
		return true;
	}

	@Override
	public int pick(int x, int y, Validator view, Point32 intersection, double threshold) {
		if (CollectionUtils.isEmpty(vertices)) {
			return -1;
		}
		return PickUtil.pickVertex(x, y, offsetPoints(vertices),
				null, true, view, threshold);
	}

	@Override
	public int pickEdge(int x, int y, Validator view, Point32 intersection, double threshold) {
		if (CollectionUtils.isEmpty(vertices)) {
			return -1;
		}
		return PickUtil.pickEdge(x, y, offsetPoints(vertices),
				null, view, threshold);
	}

	@Override
	public PropertyMap getStateMap() {
		PropertyMap map = super.getStateMap();
		if (vertices == null) {
			return map;
		}

		List<Point33> points = new ArrayList<>();
		for (int i = 0; i < vertices.size(); i++) {
			points.add(new Point33(vertexAt(i)));
		}
		map.put(strings[63], points);
		return map;
	}

	@Override
	public void load(DataStore map, Transform transform) {
		List<Point33> corners = GeometryUtil2
				.transformPoints((List<?>) map.get(strings[101]), transform);
		if (corners == null) {
			return;
		}

		vertices = corners;
		updateBounds();
		rebuild();
		clearCache();
	}

	@Override
	public void save(@NotNull Owner owner) {
		super.save(owner);
		try {
			owner.getOutput().writeInt(thickness);
			owner.getOutput().writeBoolean(autoSized);
		} catch (Exception e) {
			AppLog.logger.error(AppLog.describe(e));
		}
	}

	@Override
	public boolean load(DataInputStream stream, String path, String encoding) {
		super.load(stream, path, encoding);

		String fileName = (path != null) ? path : strings[29];
		String lowerCaseName = fileName.trim().toLowerCase();

		try {
			thickness = stream.readInt();
			autoSized = stream.readBoolean();

			// take offset thickness into account
			attach((Accessory) null); // Attach to connector
			rebuild();
			reset();
			return true;
		} catch (Exception e1) {
			AppLog.logger.debug(AppLog.describe(e1));
			return false;
		}
	}






	@Override
	public Map<ExportKey, String> getFields() {
		Map<ExportKey, String> fields = super.getFields();
		fields.put(PositionAttr.CENTER_X, strings[31]);
		fields.put(PositionAttr.CENTER_Y, strings[4]);
		fields.put(PositionAttr.CENTER_Z, strings[1]);
		fields.put(PanelKey.DIR_X_X, strings[81]);
		fields.put(PanelKey.DIR_X_Y, strings[78]);
		fields.put(PanelKey.DIR_X_Z, strings[61]);
		fields.put(PanelKey.DIR_Y_X, strings[6]);
		fields.put(PanelKey.DIR_Y_Y, strings[7]);
		fields.put(PanelKey.DIR_Y_Z, strings[9]);
		fields.put(PanelKey.DIR_Z_X, strings[41]);
		fields.put(PanelKey.DIR_Z_Y, strings[69]);
		fields.put(PanelKey.DIR_Z_Z, strings[39]);
		fields.put(PanelKey.WIDTH, strings[56]);
		fields.put(PanelKey.DEPTH, strings[55]);
		fields.put(PanelKey.HEIGHT, strings[106]);
		return fields;
	}

	@Override
	public Map<ExportKey, String> getAxisFields() {
		Map<ExportKey, String> fields = super.getAxisFields();
		Plane plane = getFrame(1);
		if (plane != null) {
			Point33 pos = plane.getCenter();
			App p = getProject();
			ViewOrigin origin = AppContext.get().getViewOrigin();
			Point32 viewPos = ConfigKey.toView(pos.toDoublePoint(), p, origin);
			Vector32 jDir = plane.getXAxis();
			Vector32 sDir = plane.getYAxis();
			Vector32 aDir = plane.getZAxis();
			Vector3 viewJDir = ConfigKey.toView(jDir.toDoubleVector(), p, origin);
			Vector3 viewSDir = ConfigKey.toView(sDir.toDoubleVector(), p, origin);
			Vector3 viewADir = ConfigKey.toView(aDir.toDoubleVector(), p, origin);
			ExportUtil.put(PositionAttr.CENTER_X, viewPos.x, fields);
			ExportUtil.put(PositionAttr.CENTER_Y, viewPos.y, fields);
			ExportUtil.put(PositionAttr.CENTER_Z, viewPos.z, fields);
			ExportUtil.put(PanelKey.DIR_X_X, viewJDir.x, fields);
			ExportUtil.put(PanelKey.DIR_X_Y, viewJDir.y, fields);
			ExportUtil.put(PanelKey.DIR_X_Z, viewJDir.z, fields);
			ExportUtil.put(PanelKey.DIR_Y_X, viewSDir.x, fields);
			ExportUtil.put(PanelKey.DIR_Y_Y, viewSDir.y, fields);
			ExportUtil.put(PanelKey.DIR_Y_Z, viewSDir.z, fields);
			ExportUtil.put(PanelKey.DIR_Z_X, viewADir.x, fields);
			ExportUtil.put(PanelKey.DIR_Z_Y, viewADir.y, fields);
			ExportUtil.put(PanelKey.DIR_Z_Z, viewADir.z, fields);
			ExportUtil.put(PanelKey.WIDTH, width, fields);
			ExportUtil.put(PanelKey.HEIGHT, height, fields);
			ExportUtil.put(PanelKey.DEPTH, boxDepth, fields);
		}
		return fields;
	}

	@Override
	public boolean updateTexture() {
		String type = getType();
		if (!(strings[2].equals(type) || strings[53].equals(type))) {
			return false;
		}

		if (!hasImage() || localFrame == null) {
			return false;
		}

		Dimensions imageSize = getDimensions();
		if (imageSize == null) {
			return false;
		}
		Plane newPlane = getPlane();

		BufferedImage image = getItem(0).getImage();
		if (image == null) {
			return false;
		}

		double scale = imageSize.width / image.getWidth();
		if (!applyImageTexture(image, scale, newPlane, localFrame, vertices,
				width, this.height, type)) {
			return false;
		}

		if (corners != null && metadata != null && getMode() == 1) {
			Point32 localOrigin = localFrame.getOriginPoint();
			Vector3 localNormal = localFrame.getNormalVector();
			Vector3 newNormal = newPlane.getNormalVector();

			List<Point33> vertices = new ArrayList<>();
			for (Point32 point : corners) {
				vertices.add(new Point33(point));
			}

			// Update corners with new plane projections
			GeometryUtil2.projectCorners(localNormal, localOrigin, newNormal, vertices, firstAngle,
					this.secondAngle, 0.0);

			corners.clear();
			for (Point33 point : vertices) {
				corners.add(new Point32(point));
			}

			// Store corners
			double decimals = 1000.0;
			String cornerString = "";
			for (Point32 point : corners) {
				double x = Math.round(point.x * decimals) / decimals;
				double y = Math.round(point.y * decimals) / decimals;
				double z = Math.round(point.z * decimals) / decimals;
				String corner = (-x) + " " + z + " " + y;
				if (cornerString.equals("")) {
					cornerString = corner;
				} else {
					cornerString += " " + corner;
				}
			}
			metadata.put(strings[95], cornerString);
			// Update corners, angles
			reset();
		}
		updateBounds();
		rebuild();
		return true;
	}

	private static boolean applyImageTexture(BufferedImage image, double scaleX, Plane newPlane,
											 Plane oldPlane, List<Point33> vertices, double width, double height,
											 String type) {
		if (oldPlane == null || newPlane == null || vertices == null || image == null) {
			return false;
		}

		double maxW = width;
		double maxH = height;

		Point22 gridLocation = null;
		Point22 repeatVector = null;

		if (strings[42].equals(type)) {
			gridLocation = new Point22(0.5 * maxW + Config3.frameWidth + Config3.frameMargin,
					0.5 * maxH + Config3.frameWidth + Config3.frameMargin);
			repeatVector = new Point22(0.5 * maxW + Config3.frameWidth, 0.5 * maxH + Config3.frameWidth);
		} else {
			if (maxW < 2 * Config3.panelInset) {
				return false;
			}
			if (maxH < 2 * Config3.panelInset) {
				return false;
			}
			gridLocation = new Point22(0.5 * maxW - Config3.panelInset, 0.5 * maxH - Config3.panelInset);
		}

		return GeometryUtil2.applyTexture(image, scaleX, newPlane, Config3.textureResolution, oldPlane,
				vertices, maxW, maxH, 0.0, gridLocation, repeatVector);
	}

	@Override
	@Deprecated
	public String getTypeName() {
		String genericType = this.getType();
		if (strings[53].equals(genericType)) {
			return (Config3.findParent(this) == null) ? genericType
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
			if (width == height) {
				dimensions = "" + String.valueOf(
					(int) Math.max(width * 1000, height * 1000));
				return dimensions;
			}
			dimensions = String.valueOf(
					(int) Math.min(width * 1000, height * 1000));
			dimensions = strings[14] + dimensions;
			return dimensions;
		}
		if (genericType.equals(strings[53])) {
			return strings[51];
		}
		return "";
	}

	@Override
	public Stream<ExportKey> streamKeys() {
		// All keys including this class's keys
		return Stream.concat(super.streamKeys(), Stream.of(PanelKey.values()));
	}

	@Override
	public Object getValue(ExportKey key) {
		PanelKey ourKey = key.unwrap(PanelKey.class);
		if (ourKey == null) {
			return super.getValue(key);
		}
		AppLog.logger.error(strings[36] + this.getClass().getSimpleName()
									+ strings[27] + key + "");
		return null;
	}

	@Override
	public boolean setValue(ExportKey key, Object value, boolean noFit) {
		PanelKey ourKey = key.unwrap(PanelKey.class);
		if (ourKey == null) {
			return super.setValue(key, value, noFit);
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

		for (String key : metadataKeys) {
			String value = getMetadata(key);
			info.add(
				new Pair<String, String>(key, (value != null) ? value : ""));
		}

		info.add(new Pair<>(strings[103], getFontName()));
		info.add(new Pair<>(strings[72], getFontSize()));

		String shell = "";
		String type = getType();
		if (type.equals(strings[33])) {
			shell = ((int) (1000 * width)) + ""
												+ (int) (1000 * height); // Sizes in mm
		} else if (type.equals(strings[53])) {
			shell = ((int) (1000 * width)) + ""
												+ (int) (1000 * height) + ""
												+ (int) (1000 * depth);
		}
		info.add(new Pair<>(strings[22], shell));

		String propertyValue = formatValue(strings[99]);
		info.add(new Pair<>(strings[17], propertyValue));

		String detailType = getType();
		if (detailType.equals(strings[53])) {
			info.add(
					new Pair<>(strings[13], formatValue(strings[21])));
			info.add(new Pair<>(strings[16],
					formatValue(strings[60])));
			info.add(new Pair<>(strings[10],
					formatValue(strings[23])));
			info.add(new Pair<>(strings[11],
					formatValue(strings[38])));

			info.add(new Pair<>(strings[28], formatValue(strings[5])));
			info.add(new Pair<>(strings[57], formatValue(strings[26])));
			info.add(new Pair<>(strings[40], formatValue(strings[12])));
			info.add(new Pair<>(strings[34], formatValue(strings[77])));
			info.add(new Pair<>(strings[18], formatValue(strings[98])));
			info.add(new Pair<>(strings[90], formatValue(strings[3])));
			info.add(new Pair<>(strings[68], formatValue(strings[85])));
			info.add(new Pair<>(strings[71], formatValue(strings[32])));
			info.add(new Pair<>(strings[97], formatValue(strings[87])));
		} else if (detailType.equals(strings[2])) {
			info.add(
					new Pair<>(strings[86], formatValue(strings[66])));
			info.add(new Pair<>(strings[54], formatValue(strings[84])));
			info.add(new Pair<>(strings[44], formatValue(strings[0])));

			info.add(new Pair<>(strings[74], formatValue(strings[82])));
			info.add(new Pair<>(strings[80], formatValue(strings[20])));
			info.add(new Pair<>(strings[64], formatValue(strings[105])));

			info.add(new Pair<>(strings[100], formatValue(strings[67])));
			info.add(new Pair<>(strings[75], formatValue(strings[65])));
			info.add(new Pair<>(strings[58], formatValue(strings[15])));
		}

		return info;
	}

}
