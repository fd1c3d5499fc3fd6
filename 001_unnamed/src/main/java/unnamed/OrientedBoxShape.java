package unnamed;

import geometry.Point22;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector3;
import geometry.Vector32;

import annotations.Displayed;
import annotations.NotNull;

import imaging.FilterType;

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

public class OrientedBoxShape extends AbstractShapeObject
{
	public static final int TYPE_ID = 3505;
	private static final float HEIGHT_RATIO = 0.15f;
	private static final double MARGIN = 0.04d;

	private List<Point33> innerPoints = null;
	private List<Point33> outlinePoints = null;

	private SignedDistanceField outlineField;
	protected List<Integer> outlineIndices = null;

	private List<Point33> editedPoints = null;
	private SignedDistanceField editedField;
	protected List<Integer> editedIndices = null;

	private String label = null;
	private SignedDistanceField innerField;

	private static final String[] STRINGS;

	static
	{
		// decode the string table
		String[] decoded = new String[62];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 34;
		boolean lastBlock = false;

		while(true)
		{
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();

			int i = 0;
			do
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 5; break;
					case 1: mask = 20; break;
					case 2: mask = 65; break;
					case 3: mask = 41; break;
					case 4: mask = 108; break;
					case 5: mask = 72; break;
					default: mask = 29; break;
				}

				chars[i] = (char)(chars[i] ^ (key ^ mask));
				i++;
			}
			while(i < chars.length);

			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if(position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}

			if(lastBlock)
			{
				break;
			}

			// second block
			data = "";
			dataLength = data.length();
			chunkLength = '\u0006';
			position = -1;
			key = 45;
			lastBlock = true;
		}

		STRINGS = decoded;
	}

	public OrientedBoxShape() { super(); }
	public OrientedBoxShape(Application eventBus, App app) { super(eventBus, app); }

	/** A box of the given size centred on the frame, with its name, style, fill and outline flags and colours. */
	public static OrientedBoxShape create(Measurement frame, App app, double width, double height, double depth, String name,
			String style, boolean filled, boolean outlined, Color primary, Color secondary, Color tertiary)
	{
		OrientedBoxShape box = new OrientedBoxShape();
		box.ownerApp = app;
		box.setName(name);
		box.setStyle(style, false);
		box.setColors(filled, outlined, primary, secondary, tertiary);
		box.setBounds(frame, -0.5 * width, -0.5 * height, -0.5 * depth, 0.5 * width, 0.5 * height, 0.5 * depth);
		return box;
	}

	/** @return whether the box has a placement and a size */
	public boolean isDefined()
	{
		return (plane != null) && (boxWidth > 0) && (boxHeight > 0);
	}

	/** @return the width of the box, in the project's units when asked */
	public double getDimensionX(boolean inUnits) { return inUnits ? boxWidth * getUnitScale() : boxWidth; }

	/** @return the height of the box, in the project's units when asked */
	public double getDimensionY(boolean inUnits) { return inUnits ? boxHeight * getUnitScale() : boxHeight; }

	/** @return the depth of the box, in the project's units when asked */
	public double getDimensionZ(boolean inUnits) { return inUnits ? boxDepth * getUnitScale() : boxDepth; }

	/**
	 * Places the box between the given corners, which are given along the axes of the frame: the box's plane is
	 * the frame moved to the lower corner.
	 */
	public void setBounds(Measurement frame,
						  double minX, double minY, double minZ,
						  double maxX, double maxY, double maxZ)
	{
		Measurement corner = new Measurement(frame);
		corner.setOrigin(frame.toWorld(minX, minY, minZ));
		this.plane = corner;
		this.boxWidth = maxX - minX;
		this.boxHeight = maxY - minY;
		this.boxDepth = maxZ - minZ;
		this.points = GeometryUtil2.buildOutline(corner, boxWidth, boxHeight, MARGIN);
		this.rebuildGeometry();
		placed = true;
	}

	@Override
	public void loadSource(Accessory accessory)
	{
		super.loadSource(accessory);

		if(properties == null)
		{
			return; // no properties
		}

		if(plane == null)
		{
			return; // no plane
		}

		String labelBody = (String)properties.get((Object)STRINGS[45]);
		if((this.getLabelText() == null) || this.getLabelText().isEmpty())
		{
			applyLabel(labelBody, false);
		}

		// setup metadata

		label = labelBody;

		// create the field

		this.innerPoints =
			GeometryUtil2.buildOutline(plane,
									   this.boxWidth,
									   this.boxHeight,
									   MARGIN);

		this.outlinePoints =
			computeOutlinePoints(plane,
								 this.boxWidth,
								 this.boxHeight,
								 MARGIN,
								 outlineDepth,
								 false);

		outlineField = new TriangleMesh(outlinePoints, false);

		outlineIndices = outlineField.getIndices(true);
	}

	@Override public String getDisplayName()
	{
		return getTypeName();
	}

	@Override public AudioSettings buildPolygonMesh()
	{
		List<Point33> meshPoints = (editedPoints != null) ?
			editedPoints : outlinePoints;

		if(CollectionUtils.isEmpty(meshPoints) || (meshPoints.size() < 3))
		{
			return null;
		}

		MeshBuilder builder = new MeshBuilder(null);
		builder.rings = Arrays.asList(new PointRing(meshPoints));
		return builder.build(true, null, null, true, false);
	}

	private static List<Point33> computeOutlinePoints(Measurement plane,
													  double boxWidth,
													  double boxHeight,
													  double margin,
													  double thickness,
													  boolean inner)
	{
		Vector32 vx = MathUtil.basisX();
		Vector32 vy = MathUtil.basisY();

		List<Point33> encoded = GeometryUtil2.buildOutline(null, boxWidth, boxHeight, margin);

		Point33 p1 = GeometryUtil2.firstCorner(encoded);
		Point33 p2 = GeometryUtil2.secondCorner(encoded);
		Point33 p3 = GeometryUtil2.thirdCorner(encoded);
		Point33 p4 = GeometryUtil2.fourthCorner(encoded);

		double delta = 0.3d * thickness;
		if(inner)
		{
			p1.y = (float)(p1.y + 0.2d * boxHeight);
			p2.y = (float)(p2.y + 0.2d * boxHeight);

			p4.y = (float)(p4.y + delta);
			p3.y = (float)(p3.y + delta);

			p1.x = (float)(p1.x - delta);
			p2.x = (float)(p2.x + delta);
			p4.x = (float)(p4.x - delta);
			p3.x = (float)(p3.x + delta);
		}

		double depth = inner ? (thickness - 2 * delta) : thickness;

		Point33 p5 = MathUtil.offsetPoint(p1, vx, -depth);
		Point33 p6 = MathUtil.offsetPoint(p2, vx, depth);
		Point33 p7 = MathUtil.offsetPoint(p4, vy, depth);

		Point32 crossing1 = MathUtil.intersectLines(p5, vy,
													p7, vx,
													false);
		if(crossing1 == null)
		{
			return null;
		}

		Point33 p8 = new Point33(crossing1);

		Point32 crossing2 = MathUtil.intersectLines(p6, vy,
													p7, vx,
													false);
		Point33 p9 = new Point33(crossing2);

		List<Point33> result = new ArrayList<Point33>();
		result.add((plane != null) ? plane.transform(p1) : p1);
		result.add((plane != null) ? plane.transform(p5) : p5);
		result.add((plane != null) ? plane.transform(p8) : p8);
		result.add((plane != null) ? plane.transform(p9) : p9);
		result.add((plane != null) ? plane.transform(p6) : p6);
		result.add((plane != null) ? plane.transform(p2) : p2);
		result.add((plane != null) ? plane.transform(p3) : p3);
		result.add((plane != null) ? plane.transform(p4) : p4);
		return result;
	}

	@Override public PropertyMap getDimensionValues()
	{
		PropertyMap result = new PropertyMap();
		fillDimensions(result, -1, getUnitScale(), plane, boxWidth, boxHeight, fitPlane, getApp());

		// add the outside measurement

		if(fitPlane != null)
		{
			double sizeY = boxHeight +(MARGIN);

			Vector3 vx = fitPlane.directionToGlobal(boxWidth, 0, 0);
			Vector3 vy = fitPlane.directionToGlobal(0, sizeY, 0);

			double lengthX = plane.measureLength(vx.x,
											vx.y,
											vx.z);

			double lengthY = plane.measureLength(vy.x,
											vy.y,
											vy.z);

			// add them

			String[] strings = STRINGS;

			String key = Formatter.buildKey(strings[6], -1, -1, false, false, false, false, false);
			result.put(key, lengthX);

			key = Formatter.buildKey(strings[25], -1, -1, false, false, false, false, false);
			result.put(key, lengthY);
		}

		return result;
	}

	@Override public void setPlacement(Measurement plane,
									   double anchorX,
									   double anchorY)
	{
		if((this.plane == null) || (plane == null))
		{
			return; // nothing to do
		}

		// setup the plane

		plane = new Measurement(plane);

		if(MathUtil.dot(this.plane.getAxisZ(), plane.getAxisZ()) < 0)
		{
			plane.flip();
		}

		// create the shape

		this.points =
			GeometryUtil2.buildOutline(plane,
									   anchorX,
									   anchorY,
									   MARGIN);

		this.rebuildGeometry();
		lockedState = baseState;
		placed = true;

		this.notifyChanged(true);
	}


	@Override public List<Point33> getOutlinePoints()
	{
		return this.outlinePoints;
	}

	@Override public List<Point33> getEditedPoints()
	{
		return this.editedPoints;
	}

	@Override public boolean canEditSelection(Settings2 settings, Validator context)
	{
		if(this.isLocked()) { return false; }

		return true;
	}

	@Override public boolean handleMouseEdit(Settings2 settings,
											 Validator context, UiEvent event,
											 int deltaX, int deltaY,
											 Point32 p0,
											 boolean includeCorners, ImageItem imageCache)
	{
		boolean changed = false;

		SkeletonJoint info = new SkeletonJoint(context);
		int mode = info.primary;

		// get the plane of the object

		Measurement locus = info.isAttached() ? info.frameOf(this) : this.fitPlane;

		// near and far points of the pick ray

		Point22 p1 = new Point22(deltaX, deltaY);
		Point22 p2 = new Point22(event.x, event.y);
		PickRay ray = new PickRay(context, p1, p2, this.getApp());

		Point32 p3 = ray.nearPoint();
		Point32 p4 = ray.farPoint();

		// nothing to edit without a target

		if(((settings != null) ? settings.getTarget() : null) == null)
		{
			return changed;
		}

		switch(mode)
		{
			case 0:
			case 1:
			default:
				changed = applyEdit(settings, locus, p3, p4, (settings.getTool() != null) ? settings.getTool().snap : false);
				break;

			case 2:
				changed = applyEdit(settings, locus, p3, p4, false);
				break;
		}

		if(changed)
		{
			// update

			this.invalidateBounds();
			this.markDirty();
			this.rebuildGeometry();
		}

		return changed;
	}

	@Override public void rebuildGeometry()
	{
		super.rebuildGeometry();

		// reset

		this.fitPlane = null;
		this.editedPoints = null;
		this.editedField = null;
		this.editedIndices = null;
		this.innerField = null;

		// rebuild the plane

		if((this.points == null) || (this.points.size() <= 3))
		{
			return; // no data yet
		}

		// create the outside measurement

		this.fitPlane = GeometryUtil2.fitPlane(this.points, MARGIN);

		if(this.plane == null)
		{
			loadSource(null);
		}

		// align the planes

		double dot = MathUtil.dot(this.plane.getAxisZ(), fitPlane.getAxisZ());
		if(dot < 0)
		{
			fitPlane.flip();
		}

		// create the bounds from the outline

		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double minZ = Double.POSITIVE_INFINITY;

		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;

		for(Point33 p : this.points)
		{
			Point33 p1 = fitPlane.toLocal(p);

			if(p1.x < minX) { minX = p1.x; }
			if(p1.y < minY) { minY = p1.y; }
			if(p1.z < minZ) { minZ = p1.z; }

			if(p1.x > maxX) { maxX = p1.x; }
			if(p1.y > maxY) { maxY = p1.y; }
			if(p1.z > maxZ) { maxZ = p1.z; }
		}

		// create the outlines

		this.editedPoints =
			computeOutlinePoints(fitPlane,
								 this.boxWidth,
								 this.boxHeight,
								 MARGIN,
								 outlineDepth,
								 false);

		this.editedField = new TriangleMesh(this.editedPoints, false);

		this.editedIndices = this.editedField.getIndices(true);

		List<Point33> points =
			computeOutlinePoints(fitPlane,
								 this.boxWidth,
								 this.boxHeight,
								 MARGIN,
								 outlineDepth,
								 true);

		this.innerField = new TriangleMesh(points, false);

		// set the label height

		double diffX = maxX - minX;
		double diffY = maxY - minY;
		double diffZ = maxZ - minZ;

		this.labelHeight = HEIGHT_RATIO * (float)Math.max(diffX, Math.max(diffY, diffZ));

		updateDisplay();
	}

	@Override public void addToScene(BranchGroup bg,
									 Validator context,
									 SceneContext env)
	{
		int degree = getSegmentCount(true);

		boolean selected = this.isFilled();
		boolean hover = this.isOutlined();

		GeometryUtil2.buildSceneNodes(bg, this.getEditedPoints(), this.getOutlinePoints(), this.plane, context,
									  AppSettings.showGuides,
									  false,
									  false,
									  true,
									  this.getRenderMode(),
									  "",
									  true,
									  selected,
									  hover,
									  degree,
									  this.getPositionAttr(),
									  -1);

		this.addSelection(bg, context);
	}

	@Override public void drawSelection(Validator context, Graphics2D g)
	{
		AppContext setup = AppContext.current();

		// select drawing

		Color fg = Validator.colorForRole(ColorRole.SELECTED_VERTEX, "", this.getPositionAttr(), null, context);

		Settings2 settings = Settings2.getInstance();

		List<Point32> worldPoints = this.toWorldPoints(this.points);

		this.drawBase(context, g);

		// have a plane

		if(!CollectionUtils.isEmpty(worldPoints) && (this.plane != null))
		{
			SkeletonJoint info = new SkeletonJoint(context);
			int mode = info.primary;

			if(info.isAttached())
			{
				for(int i = 0; i < worldPoints.size(); i++)
				{
					int radius = (i != this.getSelectedIndex()) ? 6 : 12;

					Composite composite = (i != this.getSelectedIndex()) ? AppearanceFactory.highAlphaComposite : AppearanceFactory.midAlphaComposite;

					Painter.drawVertex(worldPoints.get(i), radius, context, g, this.getPositionAttr(), fg, true, true, composite);
				}

				switch(mode)
				{

					case 1:

						if(!settings.hidden)
						{
							for(int i = 0; i < worldPoints.size(); i++)
							{
								// close the loop only for a quad
								if((i < (worldPoints.size() - 1)) || (worldPoints.size() == 4))
								{
									Painter.drawEdge(worldPoints.get(i), worldPoints.get((i + 1) % this.points.size()), 0.01d, Color.white, context, g);
								}
							}

							// add hover marker

							if(getHoverIndex() != -1)
							{
								Point33 p = this.pointAt(getHoverIndex());

								Painter.drawMarker(p, null, setup.getFormat(), this.roleColor(ColorRole.SELECTED), context, g);
							}

							// inner box guides

							if((this.plane != null) && AppSettings.showGuides)
							{
								for(int i = 0; i < this.points.size(); i++)
								{
									Point33 p1 = this.points.get(i);
									Point33 p2 = this.innerPoints.get(i);

									p1 = this.plane.toLocal(p1);

									Point33 p3 = this.plane.toLocal(p1.x, p1.y, 0.0f);

									this.drawSegment(new Point33(p3), p2, this.plane, context, g, Color.cyan);
								}

								if((this.innerPoints != null) && this.placed && (this.points.size() > 2))
								{
									Point33 p1 = this.points.get(0);
									Point33 p2 = this.points.get(2);

									Point33 pm1 = MathUtil.midpoint(p1, p2);

									p1 = this.innerPoints.get(0);
									p2 = this.innerPoints.get(2);

									Point33 pm2 = MathUtil.midpoint(p1, p2);

									Point32 local = this.plane.toLocal(new Point32(pm1));

									Point32 pm3 = this.plane.toWorld(local.x, local.y, 0.0d);

									this.drawSegment(new Point33(pm3), pm2, this.plane, context, g, Color.cyan);

								}
							}
						}
						break;

					case 2:

						// 3d inner cube

						if(!settings.hidden && (this.plane != null) && AppSettings.showGuides)
						{
							ElementBuilder shape = ElementBuilder.create(this.fitPlane, this.plane, this.boxWidth, this.boxHeight);
							if(ElementBuilder.isValid(shape))
							{
								double minX = shape.getMin().x;
								double minY = shape.getMin().y;
								double minZ = shape.getMin().z;

								double maxX = shape.getMax().x;
								double maxY = shape.getMax().y;
								double maxZ = shape.getMax().z;

								Point32 p1 = this.plane.toWorld(minX, minY, minZ);
								Point32 p2 = this.plane.toWorld(minX, minY, maxZ);

								this.drawSegment(new Point33(p1), new Point33(p2), this.plane, context, g, Color.cyan);

								p1 = this.plane.toWorld(minX, maxY, minZ);
								p2 = this.plane.toWorld(minX, maxY, maxZ);

								this.drawSegment(new Point33(p1), new Point33(p2), this.plane, context, g, Color.cyan);

								p1 = this.plane.toWorld(maxX, maxY, minZ);
								p2 = this.plane.toWorld(maxX, maxY, maxZ);

								this.drawSegment(new Point33(p1), new Point33(p2), this.plane, context, g, Color.cyan);

								p1 = this.plane.toWorld(maxX, minY, minZ);
								p2 = this.plane.toWorld(maxX, minY, maxZ);

								this.drawSegment(new Point33(p1), new Point33(p2), this.plane, context, g, Color.cyan);
							}
						}
						break;

					case 0:
					default:
						break;
				}
			}
			else if(this.isMultiSelect() && (getSelectionCount() > 1))
			{
				// draw each
				// no handle but multiple selections

				for(int i = 0; i < worldPoints.size(); i++)
				{
					int radius = (i != this.getSelectedIndex()) ? 6 : 12;

					Composite composite = (i != this.getSelectedIndex()) ? AppearanceFactory.highAlphaComposite : AppearanceFactory.midAlphaComposite;

					Painter.drawVertex(worldPoints.get(i), radius, context, g, this.getPositionAttr(), fg, true, true, composite);

					if(!settings.hidden && ((i < (worldPoints.size() - 1)) || (worldPoints.size() == 4)))
					{
						// close the loop only for a quad
						Painter.drawEdge(worldPoints.get(i), worldPoints.get((i + 1) % this.points.size()), 0.01d, Color.white, context, g);
					}
				}

				// add hover marker

				if(!settings.hidden && (getHoverIndex() != -1))
				{
					Point33 p = this.pointAt(getHoverIndex());

					Painter.drawMarker(p, null, setup.getFormat(), this.roleColor(ColorRole.SELECTED), context, g);
				}
			}
		}

		this.drawOutline(context, g);
	}

	@Override public List<String> getFieldNames()
	{
		return super.getFieldNames();
	}

	@Override public void applyProperties(List<String> fields, Batch batch)
	{
		// apply and rebuild geometry
		super.applyProperties(fields, batch);

		loadSource(null);
		this.rebuildGeometry();

		this.refreshBounds();
	}

	@Override public int getTypeId() { return TYPE_ID; }

	@Override public double distanceTo(double absX, double absY, double absZ)
	{
		SignedDistanceField field = (editedField != null) ? editedField : this.outlineField;

		return (field != null) ? field.valueAt(absX, absY, absZ) : Double.POSITIVE_INFINITY;
	}

	@Override public ElementBuilder getSelectionBounds()
	{
		ElementBuilder result = null;

		if(this.placed && !CollectionUtils.isEmpty(this.editedPoints))
		{
			result = hitTester.hitTest(this.editedPoints);
		}
		else
		{
			result = hitTester.hitTest(this.outlinePoints);
		}

		return result;
	}

	@Override public List<Point32> getPathPoints(Point32 p)
	{
		// get the outline or the result

		List<Point33> worldPoints = !CollectionUtils.isEmpty(this.editedPoints) ? this.editedPoints : this.outlinePoints;
		if(CollectionUtils.isEmpty(worldPoints))
		{
			return null;
		}

		List<Point32> result = new ArrayList<Point32>();

		for(Point33 p1 : worldPoints)
		{
			result.add(new Point32(p1));
		}

		return result;
	}

	@Override public boolean containsHit(ElementBuilder shape)
	{
		ContainmentResult result = classifyHit(shape);

		return (result == ContainmentResult.INCLUDED) ||
			   (result == ContainmentResult.PARTIALLY);
	}

	@Override public ContainmentResult classifyHit(ElementBuilder shape)
	{
		SignedDistanceField field;
		List<Integer> indices;

		if(this.editedField != null)
		{
			field = this.editedField;
			indices = this.editedIndices;
		}
		else
		{
			field = this.outlineField;
			indices = this.outlineIndices;
		}

		if((field != null) && field.isValid())
		{
			ContainmentResult result = shape.classify(field, indices, null);

			if((result != ContainmentResult.INCLUDED) && (result != ContainmentResult.PARTIALLY))
			{
				return ContainmentResult.EXCLUDED;
			}

			return ContainmentResult.PARTIALLY;
		}

		return ContainmentResult.EXCLUDED;
	}

	@Override public String getLabelText()
	{
		return CollectionUtils.isEmpty(this.labels) ? (label != null ? label : "") : this.labels.get(0);
	}

	@Override public int getMinimumVersion()
	{
		String[] strings = STRINGS;

		String key = Formatter.prefixName(strings[23]);
		int version = versionFor(key);
		if(version != 1) { return version; }

		key = Formatter.prefixName(strings[27]);
		version = versionFor(key);
		if(version != 1) { return version; }

		key = Formatter.prefixName(strings[50]);
		version = versionFor(key);
		if(version != 1) { return version; }

		key = Formatter.prefixName(strings[42]);
		version = versionFor(key);
		if(version != 1) { return version; }

		key = Formatter.prefixName(strings[61]);
		version = versionFor(key);
		if(version != 1) { return version; }

		key = Formatter.prefixName(strings[5]);
		version = versionFor(key);
		if(version != 1) { return version; }

		return 1;
	}

	@Override @Displayed public String getTypeName() { return STRINGS[9]; }

	@Override @Displayed public String getDescription()
	{
		return Messages.format(STRINGS[14]);
	}

	@Override public PropertyMap addStyleProperties(String context, PropertyMap properties)
	{
		PropertyMap result = super.addStyleProperties(context, properties);

		ShapeStyle style = (ShapeStyle)result.get((Object)STRINGS[8]);

		style.setStrokeColor(AppSettings.strokeColor);
		style.setStrokeWidth(AppSettings.strokeWidth);

		style.setFillAlpha(AppSettings.fillAlpha);
		style.setFillColor(AppSettings.fillColor);

		style.opacity = 0.0d;
		style.lit = true;
		style.culled = true;
		style.lineMode = 3;
		style.filterType = FilterType.STANDARD;

		style.textured = isAligned() ? AppSettings.texturedEnabled : false;

		style.shadeA = AppSettings.shadeA;
		style.shadeB = AppSettings.shadeB;
		style.shadeC = AppSettings.shadeC;

		return result;
	}

	@Override public boolean tryFinishCreation()
	{
		if(this.innerPoints.size() != 4)
		{
			return false;
		}

		Measurement plane = this.getMeasurement();
		if(plane == null)
		{
			return false;
		}

		// build the persistent points

		plane = new Measurement(plane);

		if(MathUtil.dot(this.plane.getAxisZ(), plane.getAxisZ()) < 0)
		{
			plane.flip();
		}

		this.points =
			GeometryUtil2.buildOutline(plane,
									   getAnchorX(),
									   getAnchorY(),
									   MARGIN);

		this.placed = true;

		this.rebuildGeometry();
		lockedState = baseState;
		this.notifyChanged(true);

		return true;
	}

	@Override public int findVertexAt(int canvasWidth, int canvasHeight, Validator context,
									  Point32 targetPoint, double maxDist)
	{
		if(CollectionUtils.isEmpty(this.points))
		{
			return -1;
		}

		// check for point hit

		List<Point32> worldPoints = this.toWorldPoints(this.points);
		return PickUtil.pickPoint(canvasWidth, canvasHeight,
								  worldPoints, null, true,
								  context,
								  maxDist);
	}

	@Override public int findEdgeAt(int canvasWidth, int canvasHeight, Validator context,
									Point32 targetPoint, double maxDist)
	{
		if(CollectionUtils.isEmpty(this.points))
		{
			return -1;
		}

		// check for edge hit

		List<Point32> worldPoints = this.toWorldPoints(this.points);
		return PickUtil.pickEdge(canvasWidth, canvasHeight,
								 worldPoints, null,
								 context,
								 maxDist);
	}

	@Override public PropertyMap saveState()
	{
		PropertyMap result = super.saveState();

		if(this.points == null)
		{
			return result;
		}

		List<Point33> value = new ArrayList<Point33>();

		for(int i = 0; i < this.points.size(); i++)
		{
			value.add(new Point33(this.vertexAt(i)));
		}

		// store the points

		result.put(STRINGS[0], value);

		return result;
	}

	@Override public void restoreState(DataStore store, Transform transform)
	{
		List<Point33> value = (List<Point33>)store.read(STRINGS[1]);
		value = GeometryUtil2.transformPoints(value, transform);
		if(value == null)
		{
			return; // done -- nothing to process
		}

		this.points = value;

		// rebuild state and bounds

		this.markDirty();
		this.rebuildGeometry();
		this.invalidateBounds();
	}

	@Override public void bindOwner(@NotNull Owner owner)
	{
		super.bindOwner(owner);
	}

	@Override public boolean readLegacy(DataInputStream in, String name, String format)
	{
		return super.readLegacy(in, name, format);
	}

	@Override public Map<EntrySource, String> getPropertyNames()
	{
		Map<EntrySource, String> map = super.getPropertyNames();
		String[] strings = STRINGS;

		map.put(PositionAttr.CENTER_X, strings[21]);
		map.put(PositionAttr.CENTER_Y, strings[15]);
		map.put(PositionAttr.CENTER_Z, strings[57]);

		map.put(PropertyId.DIR_X_X, strings[10]);
		map.put(PropertyId.DIR_X_Y, strings[29]);
		map.put(PropertyId.DIR_X_Z, strings[37]);

		map.put(PropertyId.DIR_Y_X, strings[35]);
		map.put(PropertyId.DIR_Y_Y, strings[24]);
		map.put(PropertyId.DIR_Y_Z, strings[33]);

		map.put(PropertyId.DIR_Z_X, strings[47]);
		map.put(PropertyId.DIR_Z_Y, strings[32]);
		map.put(PropertyId.DIR_Z_Z, strings[17]);

		map.put(PropertyId.WIDTH, strings[59]);
		map.put(PropertyId.DEPTH, strings[55]);
		map.put(PropertyId.HEIGHT, strings[60]);

		return map;
	}

	@Override public Map<EntrySource, String> getPropertyValues()
	{
		Map<EntrySource, String> map = super.getPropertyValues();
		Measurement device = this.getMeasurementAt(1);
		if(device != null)
		{
			Point33 location = device.getOrigin();

			App app = this.getApp();
			FileFormat context = AppContext.current().getFormat();

			Point32 sizing = ConfigKey.toScenePoint(location.toPoint(), app, context);
			Vector32 dir1 = device.getAxisX();
			Vector32 dir2 = device.getAxisY();
			Vector32 dir3 = device.getAxisZ();

			Vector3 scaled1 = ConfigKey.toSceneVector(dir1.toVector3(), app, context);
			Vector3 scaled2 = ConfigKey.toSceneVector(dir2.toVector3(), app, context);
			Vector3 scaled3 = ConfigKey.toSceneVector(dir3.toVector3(), app, context);

			ExportUtil.putFormatted(PositionAttr.CENTER_X, sizing.x, map);
			ExportUtil.putFormatted(PositionAttr.CENTER_Y, sizing.y, map);
			ExportUtil.putFormatted(PositionAttr.CENTER_Z, sizing.z, map);

			ExportUtil.putFormatted(PropertyId.DIR_X_X, scaled1.x, map);
			ExportUtil.putFormatted(PropertyId.DIR_X_Y, scaled1.y, map);
			ExportUtil.putFormatted(PropertyId.DIR_X_Z, scaled1.z, map);

			ExportUtil.putFormatted(PropertyId.DIR_Y_X, scaled2.x, map);
			ExportUtil.putFormatted(PropertyId.DIR_Y_Y, scaled2.y, map);
			ExportUtil.putFormatted(PropertyId.DIR_Y_Z, scaled2.z, map);

			ExportUtil.putFormatted(PropertyId.DIR_Z_X, scaled3.x, map);
			ExportUtil.putFormatted(PropertyId.DIR_Z_Y, scaled3.y, map);
			ExportUtil.putFormatted(PropertyId.DIR_Z_Z, scaled3.z, map);

			ExportUtil.putFormatted(PropertyId.WIDTH, boxWidth, map);
			ExportUtil.putFormatted(PropertyId.HEIGHT, boxHeight, map);
			ExportUtil.putFormatted(PropertyId.DEPTH, boxDepth, map);
		}

		return map;

	}

	@Override public Stream<EntrySource> streamPropertyKeys()
	{
		return Stream.concat(super.streamPropertyKeys(), Stream.of(PropertyId.values()));
	}

	@Override public Object getProperty(EntrySource id)
	{
		PropertyId shapeProp = id.unwrap(PropertyId.class);
		if(shapeProp == null)
		{
			return super.getProperty(id);
		}

		// not recognized

		AppLog.logger.error(STRINGS[39] + this.getClass().getSimpleName() + STRINGS[26] + id + "");

		return null;
	}

	@Override public boolean setProperty(EntrySource propertyId, Object value, boolean typeChange)
	{
		PropertyId shapeProp = propertyId.unwrap(PropertyId.class);
		if(shapeProp == null)
		{
			return super.setProperty(propertyId, value, typeChange);
		}

		// not recognized

		AppLog.logger.error(STRINGS[46] + this.getClass().getSimpleName() + STRINGS[54] + propertyId + "");

		return false;
	}

	@Override public List<Pair<String, String>> getInfoPairs(String id)
	{
		List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();

		String[] strings = STRINGS;

		result.add(new Pair<String, String>(strings[2], this.getSourceName()));

		List<String> types = new ArrayList<String>();
		types.add(strings[44]);
		types.add(strings[31]);

		for(String type : types)
		{
			String value = this.lookupProperty(type);

			if(value == null)
			{
				value = "";
			}

			result.add(new Pair<String, String>(type, value));
		}

		result.add(new Pair<String, String>(strings[52], this.getCreatedBy()));
		result.add(new Pair<String, String>(strings[38], this.getCreatedDate()));

		String size = ((int)(1000 * this.boxWidth)) + "" + ((int)(1000 * this.boxHeight));

		result.add(new Pair<String, String>(strings[3], size));

		result.add(new Pair<String, String>(strings[16],formatRange(strings[19])));
		result.add(new Pair<String, String>(strings[34],formatRange(strings[18])));
		result.add(new Pair<String, String>(strings[20],formatRange(strings[56])));

		result.add(new Pair<String, String>(strings[11],formatRange(strings[30])));
		result.add(new Pair<String, String>(strings[7],formatRange(strings[22])));
		result.add(new Pair<String, String>(strings[28],formatRange(strings[53])));

		result.add(new Pair<String, String>(strings[36], formatRange(strings[58])));

		if(AppSettings.hasGroupMemberItem(strings[12], this))
		{
			result.add(new Pair<String, String>(strings[41],formatRange(strings[4])));
		}

		if(AppSettings.hasGroupMemberItem(strings[13], this))
		{
			result.add(new Pair<String, String>(strings[40],formatRange(strings[49])));
		}

		if(AppSettings.hasGroupMemberItem(strings[43], this))
		{
			result.add(new Pair<String, String>(strings[48],formatRange(strings[51])));
		}

		return result;
	}

	@Override public boolean bakeTexture()
	{
		if(!canBake())
		{
			return false;
		}

		if(this.fitPlane == null) { return false; }
		if(this.innerField == null) { return false; }

		// setup the target

		Dimensions source = this.getDimensions();
		if(source == null) { return false; }

		Measurement sourceSpace = this.getMeasurement();

		ImageItem cache = this.getImageItem(0);
		BufferedImage image = cache.getImage();
		if(image == null) { return false; }

		int textureWidth = image.getWidth();
		double scale = source.extent / textureWidth;

		Measurement intoPlane = this.innerField.getPlane();

		Predicate<Point32> include = inputPoint ->
		{
			double w = Math.abs(intoPlane.signedDistance(inputPoint));
			if(w > AppSettings.wScale)
			{
				return false;
			}

			return this.innerField.contains(inputPoint.x, inputPoint.y, inputPoint.z);
		};

		boolean result = GeometryUtil2.fitTexture(image,
												  scale,
												  sourceSpace,
												  this.fitPlane,
												  this.points,
												  this.boxWidth, this.boxHeight,
												  MARGIN,
												  include);
		if(!result)
		{
			return false;
		}

		this.rebuildGeometry();
		lockedState = baseState;
		this.placed = true;

		this.notifyChanged(true);
		this.markDirty();

		return true;
	}

}
