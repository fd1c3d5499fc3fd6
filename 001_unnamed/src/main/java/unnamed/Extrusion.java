package unnamed;

import geometry.Direction;
import geometry.Matrix4;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector3;
import geometry.Vector32;

import annotations.Displayed;
import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class Extrusion extends ParametricShape
{
public static final int TYPE_ID = 3419;

public static final int MODE_ONE = 1;
public static final int MODE_TWO = 2;

/**
The height.
*/
private float height = 0;

/**
The bottom vertices.
*/
private List<Point33> bottomVertices;

/**
The top vertices.
*/
private List<Point33> topVertices;

/**
The bottom points in global coordinates.
*/
private List<Point32> bottomPoints;

/**
The top points in global coordinates.
*/
private List<Point32> topPoints;

/**
The side quads vertices in local coordinates.
*/
private List<List<Point33>> sideQuads;

/**
The side quads points in global coordinates.
*/
private List<List<Point32>> sideQuadPoints;

/**
The plane of each side quad.
*/
private List<Measurement> sideNormals;

/**
Encoded string table, decoded once when the class is loaded.
*/
private static final String[] STRINGS;

static
	{
	String[] decoded = new String[150];
	int count = 0;
	String blob = "";
	int blob_length = "".length();
	char part_length = '\u0012';
	int offset = -1;
	int key = 44;
	boolean second_blob = false;

	while (true)
		{
		offset++;

		if (blob.isEmpty()) break;
		char[] chars = blob.substring(offset, offset + part_length).toCharArray();

		int index = 0;

		do
			{
			int mask;

			switch (index % 7)
				{
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 60;
					break;
				case 4:
					mask = 83;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 20;
					break;
				}

			chars[index] = (char)(chars[index] ^ (key ^ mask));
			index++;
			}
		while (index < chars.length);

		decoded[count++] = new String(chars).intern();

		if ((offset += part_length) < blob_length)
			{
			part_length = blob.charAt(offset);
			continue;
			}

		if (second_blob)
			break;

		// Continue with the second part of the table.

		second_blob = true;
		blob = "";
		blob_length = "".length();
		part_length = '\u0005';
		offset = -1;
		key = 126;
		}

	STRINGS = decoded;
	}

@Override
public boolean tracksArea()
	{
	return false;
	}

@Override
public boolean isHollow()
	{
	return false;
	}

@Override
public boolean isTiled()
	{
	return false;
	}

@Override
public boolean tracksComponents()
	{
	return false;
	}

@Override
public boolean isOneSided()
	{
	return true;
	}

/**
Returns the height, multiplied by the scale factor when include_scale is false.
*/
public float getHeight(boolean include_scale)
	{
	return height * (include_scale ? 1f : getScale());
	}

@Override
public void rebuild()
    {
    markChanged();
    updateGeometry();
    refresh(true);
    }

/**
Default constructor.
*/
public Extrusion()
	{
	initFlags();
	}

/**
Creates a new instance.
*/
public Extrusion(Application eb, App u)
	{
	super(eb, u);
	initFlags();
	}

/**
Initializes the flags for the basic shape type.
*/
private void initFlags()
	{
	closedOutline = true;
	hasSides = true;
	pointsEditable = true;
	sidesEditable = true;
	autoClose = false;
	}

/**
Replaces the outline and creates the geometry.
*/
public void setOutline
	(
	List<Point33> points,
	List<PointRing> holes,
	Vector32 plane_normal,
	double height,
	boolean update_geom
	)
	{
	if (CollectionUtil.isEmpty((Collection<?>)points))
		return;

	// Create a temporary mesh to obtain a new set of points.

	TriangleMesh mesh = new TriangleMesh(points, false);

	List<Integer> indices = mesh.getTriangulationIndices();
	Measurement mes = mesh.getPlane();

	if (CollectionUtil.isEmpty((Collection<?>)indices) || mes == null)
		return;

	List<Point33> new_points = new ArrayList<>();

	// Collect the indexed points.

	for (Integer index: indices)
		new_points.add(points.get(index));

	Vector32 old_plane_normal = mes.getNormal();

	if (plane_normal != null)
		plane_normal = new Vector32(plane_normal);
	else
		plane_normal = new Vector32(old_plane_normal);

	if (height < 0.0)
		plane_normal.negate();

	// Reverse the outline if its normal opposes the requested one.

	if (MathUtil.dot((Direction)old_plane_normal, (Direction)plane_normal) < 0.0)
		{
		// Flip outer points.

		new_points = PolygonUtil.reverse(new_points, 0);

		// Flip hole points.

		if (!CollectionUtil.isEmpty((Collection<?>)holes))
			{
			List<PointRing> new_holes = new ArrayList<>();

			for (PointRing ring: holes)
				{
				List<Point33> new_ring = PolygonUtil.reverse(ring.getPoints(), 0);
				new_holes.add(new PointRing(new_ring));
				}

			holes = new_holes;
			}
		}

	// Store the base outline.

	super.setBase(new_points, holes, false);

	// Determine whether it's flat.

	if (PlaneUtil.isFlat(new_points, Registry.minSize))
		if (update_geom)
			flat = true;

	this.height = (float)Math.max(Math.abs(height), Registry.minSize) / getScale();
	}

/**
Applies the length, width and height from the property text.<br>
Returns false if an unknown property is found.
*/
@Deprecated
@Override
public boolean applyProperties(String text)
	{
	if (text == null || "".equals(text))
		return true;

	PropertyMap kl = ShapeBuilder.parseProperties(text);

	boolean valid = true;

	if (kl == null)
		return valid;

	Set entries = kl.entries();

	float length = Float.NEGATIVE_INFINITY;
	float width = Float.NEGATIVE_INFINITY;
	float height = Float.NEGATIVE_INFINITY;

	for (Object item: entries)
		{
		Map.Entry entry = (Map.Entry)item;

		String key = (String)entry.getKey();
		String value = (String)entry.getValue();

		String name = key.toLowerCase();

		if (name.equals(STRINGS[135]))
			length = Float.parseFloat(value);
		else if (name.equals(STRINGS[57]))
			width = Float.parseFloat(value);
		else if (name.equals(STRINGS[68]))
			height = Float.parseFloat(value);
		else
			valid = false;
		}

	if (length != Float.NEGATIVE_INFINITY && width != Float.NEGATIVE_INFINITY && height != Float.NEGATIVE_INFINITY)
		{
		super.setSize(Math.max(Math.abs(length), Registry.minSize) / getScale(),
			Math.max(Math.abs(width), Registry.minSize) / getScale());

		this.height = (float)Math.max(Math.abs(height), Registry.minSize) / getScale();
		}

	return valid;
	}

/**
Returns a list of points for the side quad if one exists for the specified index, otherwise null.
If local is true the points are in local coordinates otherwise global.
*/
private List<Point33> getQuad(int index, boolean local)
	{
	List<Point33> bottom_points = bottomVertices;
	List<Point33> top_points = topVertices;

	if (bottom_points == null || index >= bottom_points.size())
		return null;

	if (top_points == null || index >= top_points.size())
		return null;

	int point_count = bottom_points.size();

	List<Integer> indices = reverseIndices(point_count);

	// Collect the four vertices of the side quad, in reversed point order.
	//
	// 2---1
	// |   |
	// 3---0

	List<Point33> pts = new ArrayList<>(4);

	pts.add(top_points.get(indices.get(index)));
	pts.add(bottom_points.get(indices.get(index)));

	pts.add(bottom_points.get(indices.get((index + 1) % point_count)));
	pts.add(top_points.get(indices.get((index + 1) % point_count)));

	if (local == false)
		{
		Matrix4 mat = getLocalToGlobal();

		// Transform copies, so that the stored vertices stay local.

		for (int i = 0; i < pts.size(); i++)
			{
			Point33 point = new Point33(pts.get(i));

			mat.transform(point);

			pts.set(i, point);
			}
		}

	return pts;
	}

/**
Returns the side value if side values are enabled, otherwise 0.
The value is multiplied by the scale factor when include_scale is false.
*/
private double getSideValue(int index, boolean include_scale)
	{
	if (baseSurface == null)
		return 0;

	List<Integer> indices = reverseIndices(bottomVertices.size());

	return baseSurface.getSideOffset(indices.get(index)) * (include_scale ? 1f : getScale());
	}

/**
Returns the plane of the side.
*/
private Measurement getSideNormal(int index)
    {
    if (sideNormals == null)
        return null;

    List<Integer> indices = reverseIndices(bottomVertices.size());

    return sideNormals.get(indices.get(index));
    }

/**
Returns a list of reversed indices.
*/
private static List<Integer> reverseIndices(int count)
	{
	List<Integer> indices = new ArrayList<>();

	for (int i = 0; i < count; ++i)
		indices.add(count - 1 - i);

	return indices;
	}

/**
Returns whether the specified entry is accessible.
*/
@Override
public AccessState getAccess(EntrySource model, Object column_id)
    {
    ExtrusionProperty mode = model.unwrap(ExtrusionProperty.class);

    if (mode != null)
	    switch (mode)
		    {
			case AREA:
			case AREAUV:
			case VOLUME:

	            return AccessState.READ_ONLY;
		    default:

	            return isReadOnly() ? AccessState.READ_ONLY : AccessState.ENABLED;
		    }

    return super.getAccess(model, column_id);
    }

/**
Returns defined entry sources.
*/
@Override
public Stream<EntrySource> getEntrySources()
	{
	return Stream.concat(super.getEntrySources(), Stream.of(ExtrusionProperty.values()));
	}

/**
Returns value for specified property.
*/
@Override
public Object getPropertyValue(EntrySource model)
	{
	ExtrusionProperty mode = model.unwrap(ExtrusionProperty.class);

	if (mode == null)
	    return super.getPropertyValue(model);

	switch (mode)
		{
		case HEIGHT:

			return new Measurement2<>(LengthUnit.METRE, height);

		case AREA:

			return new Measurement2<>(AreaUnit.METRE2, getAreaUV());

		case AREAUV:

			return new Measurement2<>(AreaUnit.METRE2, getBaseArea());

		case VOLUME:

			return new Measurement2<>(VolumeUnit.METRE3, getVolume());

		case TOP_VERTEX_TABLE:
			{
			Matrix4 trans = getLocalToGlobal();

			List<Point33> points = new ArrayList<>();

			for (Point33 point: topVertices)
				{
				point = point != null ? new Point33(point) : null;

				if (point != null && trans != null)
					trans.transform(point);

				points.add(point);
				}

			VertexTable data = new VertexTable<>(points, getSelectedSideIndex());

			return new ListEdit(ListAction.FULL_LIST, data);
			}

		default:

			AppLog.logger.error(STRINGS[53] +
				getClass().getSimpleName() + STRINGS[23] + model);

			return null;
		}
	}

/**
Sets value for specified property.
@param model The property.
@param value The value to set.
@param update The update flag passed on with the change.
*/
@Override
public boolean setPropertyValue(EntrySource model, Object value, boolean update)
	{
	ExtrusionProperty mode = model.unwrap(ExtrusionProperty.class);

	if (mode == null)
	    return super.setPropertyValue(model, value, update);

	Object old_value = getPropertyValue(model);

	switch (mode)
		{
		case HEIGHT:

			if (value instanceof Measurement2)
				{
				Measurement2<?> mes = (Measurement2<?>)value;

				if (mes.isKind(QuantityKind.LENGTH))
                    {
					double new_height = mes.getValue(LengthUnit.METRE).doubleValue();

					setArea(new_height, update);
                    }
                else
                    return false;
				}
            else
                return false;

			break;

		case AREA:
		case AREAUV:
		case VOLUME:

			// These are read-only.

			return false;

		case TOP_VERTEX_TABLE:

			if (applyEditedValue(value) == false)
				return false;

			break;

		default:

			AppLog.logger.error(STRINGS[27] +
				getClass().getSimpleName() + STRINGS[101] + model);

			return false;
		}

	firePropertyChange(model, old_value, true, update, update);

	return true;
	}

/**
Changes the geometry according to the specified value.<br>
Returns false if the value is not supported, else true.
*/
private boolean applyEditedValue(Object value)
	{
	if ((value instanceof VertexTable))
		{
		// Bring the edited global top points back to local, move them down to the base, then recreate the geometry.

		VertexTable topPoints = (VertexTable)value;

		Matrix4 trans_inv = getGlobalToLocal();

		List<Point33> pts = new ArrayList<>();

		for (Object item: topPoints)
			{
			Point33 point = new Point33((Point33)item);

			if (trans_inv != null)
				trans_inv.transform(point);

			pts.add(basePlane != null ? MathUtil.offsetPoint(point, basePlane.getNormal(), -height) : point);
			}

		setOutline(pts, null, null, height, true);
		}
	else if ((value instanceof ListEdit))
		{
		ListEdit type = (ListEdit)value;

		switch (type.getAction())
			{
			case SELECT_INDEX:

                int index = toLocalIndex(type.getIndex());

                index += bottomVertices.size(); // Adjust to global index.

                selectVertex(index, true);

				break;

			default:

				AppLog.logger.error(STRINGS[144] + type.getAction());
			}
		}
	else
		return false;

	if (tracksComponents())
		refreshProperty((EntrySource)ShapeProperty.COMPONENTS, (Object)null);

	if (tracksArea())
		refreshProperty((EntrySource)ShapeProperty.AREA, (Object)null);

	return true;
	}

/**
Inserts a new vertex at the position determined from the mouse position.
Returns true if the operation was successful.
*/
@Override
public boolean insertVertex(@NotNull UiEvent info, @Nullable Point32 point_pos)
	{
	if (bottomVertices == null || bottomVertices.size() < 2)
		return false;

	if (topVertices == null || topVertices.size() < 2)
		return false;

	if (basePlane == null)
		return false;

	Validator vi = info.source != null ? info.source.getValidator() : null;

	if (vi == null)
		return false;

	App u = getApp();

	Matrix4 trans = getLocalToGlobal();
	Matrix4 trans_inv = getGlobalToLocal();

	Transform pixel_to_plane = u.getPixelTransform(false);

	// Pick into the valid region.

	Point22 pixel_pos = new Point22(info.x, info.y);

	PickRay lp = new PickRay(vi, null, pixel_pos, u);

	List<Point33> bottom_points = new ArrayList<>();

	for (Point33 point: bottomVertices)
		{
		point = new Point33(point);

		if (trans != null)
			trans.transform(point);

		bottom_points.add(point);
		}

	List<Point33> top_points = new ArrayList<>();

	for (Point33 point: topVertices)
		{
		point = new Point33(point);

		if (trans != null)
			trans.transform(point);

		top_points.add(point);
		}

	// Pick a point directly on either one of the surfaces.

	Point33 bottom_point = bottom_points.get(0);
	Point32 top_pos = MathUtil.projectOnPlane(top_points.get(0), basePlane.getNormal(),
		lp.origin, lp.direction);

	Point32 bottom_pos = MathUtil.projectOnPlane(bottom_point, basePlane.getNormal(),
		lp.origin, lp.direction);
	Point32 pos = null;

	Intersection bottom_side = null;
	Intersection top_side = null;

	bottom_side = new TriangleMesh(bottom_points, false).intersect(lp.origin, lp.direction,
		false, Double.POSITIVE_INFINITY);
	top_side = new TriangleMesh(top_points, false).intersect(lp.origin, lp.direction,
		false, Double.POSITIVE_INFINITY);

	EdgeHit top_collision = EdgeFinder.findNearest(top_pos, top_points, true);
	EdgeHit bottom_collision = EdgeFinder.findNearest(bottom_pos, bottom_points, true);

	if (top_collision == null || bottom_collision == null)
		return false;

	int index = -1;

	if (top_side != null && bottom_side != null)
		{
		// Calculate best X distance.

		double d1 = MathUtil.distance((Point2)lp.origin, (Point2)bottom_side.getGlobalPoint());
		double d2 = MathUtil.distance((Point2)lp.origin, (Point2)top_side.getGlobalPoint());

		pos = d1 < d2 ? bottom_pos : MathUtil.offsetPosition(new Point32(top_pos), basePlane.getNormal(), -height);
		index = (d1 < d2 ? bottom_collision.getIndex() : top_collision.getIndex());
		}
	else
		{
		// Calculate best ray distance.

		double bottom_dist = Double.POSITIVE_INFINITY;
		double dist = PickUtil.pixelDistance(pixel_pos, bottom_collision.getSegment(), pixel_to_plane, vi);

		if (dist < bottom_dist)
			{
			bottom_dist = dist;

			index = bottom_collision.getIndex();
			pos = new Point32(bottom_pos);
			}

		dist = PickUtil.pixelDistance(pixel_pos, top_collision.getSegment(), pixel_to_plane, vi);

		if (dist < bottom_dist)
			{
			bottom_dist = dist;

			index = top_collision.getIndex();
			pos = MathUtil.offsetPosition(new Point32(top_pos), basePlane.getNormal(), -height);
			}
		}

	if (pos == null || index == -1)
		return false;

	// Insert the new point after the nearest edge start.

	index = (index + 1) % bottom_points.size();

	// Use the current image if any.

	ImageItem intent = vi.getDefaults() != null ? vi.getDefaults().getImage() : null;
	String pfn = intent != null ? intent.getPath() : null;

	vertexStore.insert(index);
	vertexStore.placePoint(index, trans_inv, pos, false, pfn);

	updateGeometry();
	markChanged();

	fireEvent(ModelEvent.VERTEX_INSERTED, false);

	return true;
	}

/**
Creates and stores the geometry for a shape.
*/
@Override
public void updateGeometry()
	{
	super.updateBaseGeometry(false);

	if (height <= 0f)
		height = (float)Math.max(Math.abs(height), (Registry.minSize / getScale()));

	bottomVertices = vertexStore.getPoints(STRINGS[127], (Matrix4)null);

	if (bottomVertices == null || bottomVertices.size() < 3)
		return;

	Matrix4 transform = getLocalToGlobal();

	// Create the top vertices and the bounds.

	topVertices = new ArrayList<>();

	Point33 point = new Point33();

	for (Point33 src: bottomVertices)
		{
		localBounds.include(src);

		point.set(src);

		if (transform != null)
			transform.transform(point);

		globalBounds.include(point);

        // Create the top vertex.

		src = basePlane != null ? MathUtil.offsetPoint(src, basePlane.getNormal(), height) : new Point33(src);

		topVertices.add(src);

		localBounds.include(src);

		point.set(src);

		if (transform != null)
			transform.transform(point);

		globalBounds.include(point);
		}

	Matrix4[] a = computeMatrices(transform, localBounds);

	if (a != null)
		{
		baseMatrix = a[0];
		rotation = a[1];
		inverseRotation = a[2];
		}

	// Create side quads and their planes.

	Transform t = getProjection();

	bottomPoints = project(bottomVertices, t);
	topPoints = project(topVertices, t);

	int points = bottomVertices.size();

	sideQuads = new ArrayList<>(points);
	sideQuadPoints = new ArrayList<>(points);
	sideNormals = new ArrayList<>(points);

	for (int i = 0; i < points; ++i)
		{
		List<Point33> quad_pts = getQuad(i, true);
		sideQuads.add(quad_pts);

		// Create points.

		List<Point32> pts = new ArrayList<>();

		for (Point33 pt: quad_pts)
			{
			Point32 ppt = new Point32(pt);

			if (t != null)
				t.transform(ppt);

			pts.add(ppt);
			}

		sideQuadPoints.add(pts);

		// Create a plane for the side.

		Vector32 a1 = MathUtil.direction(quad_pts.get(2),
			quad_pts.get(1));

		if (a1 == null)
			{
			sideNormals.add(null);

			continue;
			}

		Vector32 comp_plane = basePlane.getNormal();

		Measurement nh = new Measurement();
		nh.setOrigin((Tuple3f)MathUtil.midpoint(quad_pts.get(0),
			quad_pts.get(2)));
		nh.setAxes(a1, comp_plane, false, false);
		sideNormals.add(nh);
		}

	// NB: must come last.

	geometryUpdated();
	}

/**
Builds and returns a scene branch group.
*/
@Override
public BranchGroup buildScene(Validator vi)
	{
	if (vi == null)
		return null;

	setSceneDirty(false);

	Settings2 n = Settings2.getInstance();

	ToolMode otm_mode = n.toolMode;

	boolean solid = isSolid();
	boolean wireframe = isWireframe();
	boolean optimized = solid ? isOptimized() : false;

	Highlight hl = null;

	if (solid && (n == null || n.isHighlightAll() || otm_mode == ToolMode.DEFAULT))
		hl = getHighlight();

	Shape3D shape = null;

	BranchGroup pick_root = new BranchGroup();

	// Represent the edges with cylinders.

	Extrusion s = this;

	List<Point33> bottom_list = this.bottomVertices;
	List<Point33> top_list = this.topVertices;

	int points = bottom_list.size();

	String 	pfn = getMaterialName(vi.getDocument());

	for (int i = 0; i < points; i++)
		{
		// Vertical edge.

		Point33 start_pos = bottom_list.get(i);
		Point33 end_pos = top_list.get(i);

		String intent = hl != null && hl.kind == HighlightKind.EDGE && hl.index != -1 &&
			i == hl.index ? STRINGS[93] : "";

		shape = ShapeBuilder.createEdge(start_pos, end_pos,
			getColor(), intent, isPickable(),
			0f, true, vi, solid, wireframe,
			optimized, pfn);

		if (shape != null)
			pick_root.addChild(shape);

		// Bottom edge.

        start_pos = bottom_list.get(i);
        end_pos = bottom_list.get((i + 1) % points);

		intent = hl != null && hl.kind == HighlightKind.EDGE && hl.index != -1 &&
			i + points == hl.index ? STRINGS[78] : "";

        shape = ShapeBuilder.createEdge(start_pos, end_pos,
			getColor(), intent, isPickable(),
			0f, true, vi, solid, wireframe,
			optimized, pfn);

		if (shape != null)
			pick_root.addChild(shape);

		// Top edge.

		start_pos = top_list.get(i);
		end_pos = top_list.get((i + 1) % points);

		intent = hl != null && hl.kind == HighlightKind.EDGE && hl.index != -1 &&
			i + 2 * points == hl.index ? STRINGS[78] : "";

		shape = ShapeBuilder.createEdge(start_pos, end_pos,
			getColor(), intent, isPickable(),
			0f, true, vi, solid, wireframe,
			optimized, pfn);

		if (shape != null)
			pick_root.addChild(shape);
		}

	// Represent the surfaces.

	String intent = STRINGS[41];
	List<Integer> side_indices = new ArrayList<>();
	List<Integer> other_side_indices = new ArrayList<>();

	int decomposition_strips = bottomVertices.size();

	int pick_index = -1;

	if (hl != null)
		if (hl.kind == HighlightKind.FACE)
			pick_index = hl.index;

	boolean optimal = pick_index == -1 ||
        (pick_index != 0 && pick_index != (decomposition_strips + 1));

	if (!optimal)
		{
		// Separate the highlighted bottom or top face.

		for (int j = 0; j < decomposition_strips + 2; j += 1)
			{
			if (j != pick_index)
				side_indices.add(j);
			else
				other_side_indices.add(j);
			}
		}
	else
		{
		side_indices = null;
		other_side_indices = null;
		}

	Appearance a = new RenderItem(intent, true, vi)
        .solid(solid)
        .wireframe(wireframe)
        .optimized(optimized)
        .material(pfn)
        .transparency(getTransparency())
        .color(getColor())
        .build();

	shape = new Shape3D();
	GeometryFactory.setGeometries(shape, buildGeometries(side_indices));

	shape.setCapability(12);
	shape.setCapability(15);

	shape.setUserData(s);
	shape.setPickable(isPickable());
	shape.setAppearance(a);
	pick_root.addChild(shape);

	// Create the highlighted face.

	if (CollectionUtil.isEmpty((Collection<?>)other_side_indices) == false)
		{
		intent = STRINGS[64];

		a = new RenderItem(intent, true, vi)
            .solid(solid)
            .wireframe(wireframe)
            .optimized(optimized)
            .material(getMaterialName(vi != null ? vi.getDocument() : null))
            .transparency(getTransparency())
            .color(getColor())
            .build();

		shape = new Shape3D();
		GeometryFactory.setGeometries(shape, buildGeometries(other_side_indices));

		shape.setCapability(12);
		shape.setCapability(15);

		shape.setUserData(s);
		shape.setPickable(isPickable());
		shape.setAppearance(a);
		pick_root.addChild(shape);
		}

	Matrix4 mat = getDisplayMatrix();

	Matrix4 mat_inv = new Matrix4(mat);

	mat_inv.invert();

	Settings2.addHandles(pick_root, vi, solid,
		wireframe, pfn, getColor(),
		mat_inv, getApp());

	return pick_root;
	}

//
// Below: geometry building.
//

/**
Returns the java3d geometries of the object.
*/
@Override
public Object createGeometries()
	{
	return buildGeometries((List<Integer>)null);
	}

/**
Returns java3d geometries for the object, without the specified faces.
*/
private List<Geometry> buildGeometries(List<Integer> remove_indices)
	{
	return GeometryFactory.createExtrusion(getSideVertices(0, true), getHoles(true),
        getHeight(true), remove_indices);
	}

//
// Above: geometry building.
//


/**
Returns a list of saved properties.
*/
@Override
public List<String> getSavedProperties()
	{
	List<String> props = super.getSavedProperties();

	float f = height;

	props.add(STRINGS[71] + f);

	return props;
	}

/**
Reads the shape from the property lines.
*/
@Override
public void readProperties(List<String> props, Batch it)
	{
	super.readProperties(props, it);

	for (String prop: props)
		{
		String[] property_values = prop.split(STRINGS[98]);

		String property = property_values[0];

		String value = property_values.length == 2 ? property_values[1] : "";

		if (property.equals(STRINGS[9]))
			height = Float.parseFloat(value.trim());
		}

	applyLoadedData();
	updateGeometry();
	}

/**
Returns the type name.
*/
@Override
public String getTypeName()
	{
	return STRINGS[96];
	}

@Override
public String getDisplayTypeName()
	{
	return getTypeName();
	}

/**
Returns a string describing the object type.
*/
@Override @Displayed
public String getTypeDescription()
	{
	return getTypeLabel(getTypeId());
	}

/**
Returns the closest distance from the point to this shape.
*/
@Override
public double distanceTo(double x, double y, double z)
	{
	if (height == 0)
		return super.distanceTo(x, y, z);

	if (basePlane == null)
		return Double.POSITIVE_INFINITY;

	if (baseSurface == null)
		return Double.POSITIVE_INFINITY;

	Matrix4 trans = getGlobalToLocal();

	double tx, ty, tz;

	tx = MatrixFactory.transformX(x, y, z, 1.0, trans);
	ty = MatrixFactory.transformY(x, y, z, 1.0, trans);
	tz = MatrixFactory.transformZ(x, y, z, 1.0, trans);

	double ll = Math.abs(height);

	double pd = basePlane.signedDistance(tx, ty, tz);
	double sd = baseSurface.edgeDistance(tx, ty, tz);

	double ed = 0.0;

	if (pd < 0.0 || pd > ll)
		{
		List<Point33> lts = pd > ll ? topVertices : bottomVertices;

		Point33 p1 = lts.get(0);

		Vector32 normal = basePlane.getNormal();

		ed = MathUtil.pointPlaneDistance(tx, ty, tz, p1.x, p1.y, p1.z,
			normal.x, normal.y, normal.z);
		}

	double distance = Math.sqrt(sd * sd + ed * ed);

	return distance * getScale();
	}

/**
Returns the nearest intersection with the specified ray if found, otherwise null.
*/
@Override
public Intersection pickSide(Point32 start, Vector3 dir)
	{
	List<Pair<Integer, Intersection>> collisions = collectHits(start, dir, true);

	if (CollectionUtil.isEmpty((Collection<?>)collisions))
		return null;

	Intersection trace = null;

	double nearest_distance = Double.POSITIVE_INFINITY;

	for (Pair<Integer, Intersection> collision : collisions)
		{
		Intersection cto = collision.getValue();

		if (cto == null)
			continue;

		double dd = MathUtil.distance((Point2)cto.getLocalPoint(), (Point2)start);

		if (dd < nearest_distance)
			{
			nearest_distance = dd;

			trace = cto;
			}
		}

	if (trace == null)
		return null;

	trace.setColor(getColor() != null ? getColor().getRGB() : 0);

	return trace;
	}

/**
Collects and returns all hits with the specified ray, if any, otherwise null.
*/
private List<Pair<Integer, Intersection>> collectHits
	(Point32 start, Vector3 dir, boolean fwd)
	{
	if (isVisible() == false)
		return null;

	if (hasSides == false)
		return null;

	if (bottomVertices == null || topVertices == null)
		return null;

	int points = bottomVertices.size();

	Matrix4 trans = getGlobalToLocal();

	double ox, oy, oz;

	ox = MatrixFactory.transformX(start.x, start.y, start.z, 1.0, trans);
	oy = MatrixFactory.transformY(start.x, start.y, start.z, 1.0, trans);
	oz = MatrixFactory.transformZ(start.x, start.y, start.z, 1.0, trans);

	double dx, dy, dz;

	dx = MatrixFactory.transformX(dir.x, dir.y, dir.z, 0.0, trans);
	dy = MatrixFactory.transformY(dir.x, dir.y, dir.z, 0.0, trans);
	dz = MatrixFactory.transformZ(dir.x, dir.y, dir.z, 0.0, trans);

	Point32 trans_start = new Point32(ox, oy, oz);
	Vector3 trans_dir = new Vector3(dx, dy, dz);

	List<Pair<Integer, Intersection>> hits = new ArrayList<>();

	Intersection is;

	// Check if the bottom surface is hit.

	is = baseSurface.intersect(trans_start, trans_dir, false,
		Double.POSITIVE_INFINITY);

	if (is != null)
		{
		// Check which side of the surface is hit.

		Vector32 normal = is.getNormal();

		if (normal != null)
			{
			double f = MathUtil.dot(dir, normal);

			if (f > 0.0)
				{
				normal.negate();

				is.setNormalCode(NormalCodec.encode(normal.x, normal.y, normal.z,
					10));

				is.setTransform(getLocalToGlobal());

				hits.add(new Pair<Integer, Intersection>(0, is));
				}
			}
		}

	// Check if side quads are hit.

	for (int i = 0; i < points; i++)
		{
		double srrd = getSideValue(i, true);

		Measurement side_normal = getSideNormal(i);

		if (side_normal == null)
		    continue;

        is = side_normal.intersectSide(trans_start, trans_dir, fwd, srrd, height);

		if (is != null)
			{
			is.setTransform(getLocalToGlobal());

			hits.add(new Pair<>(i + 1, is));
			}
		}

	// Check if the top surface is hit.

	Point32 top_pos = MathUtil.offsetPosition(trans_start, basePlane.getNormal(), -height);

	is = baseSurface.intersect(top_pos, trans_dir, fwd,
		Double.POSITIVE_INFINITY);

	if (is != null)
		{
		is.setPoint(MathUtil.offsetPosition(is.getLocalPoint(), basePlane.getNormal(), height));

		is.setTransform(getLocalToGlobal());

		hits.add(new Pair<Integer, Intersection>(points + 1, is));
		}

	return hits;
	}

/**
Returns true if the hit lies inside the shape.
*/
@Override
public boolean containsCursor(HitResult info)
	{
	if (height == 0)
		return super.containsCursor(info);

	if (basePlane == null)
		return false;

	if (baseSurface == null)
		return false;

	if (globalBounds != null && globalBounds.isValid())
		return globalBounds.contains(info);

	return false;
	}

/**
Returns true if the specified scene point lies inside the shape.
*/
@Override
public boolean contains(double x, double y, double z)
	{
	if (height == 0)
		return super.contains(x, y, z);

	if (basePlane == null)
		return false;

	if (baseSurface == null)
		return false;

	double ll = Math.abs(height);

	Matrix4 trans = getGlobalToLocal();

	double tx, ty, tz;

	tx = MatrixFactory.transformX(x, y, z, 1.0, trans);
	ty = MatrixFactory.transformY(x, y, z, 1.0, trans);
	tz = MatrixFactory.transformZ(x, y, z, 1.0, trans);

	double pd = basePlane.signedDistance(tx, ty, tz);

	if (pd < 0.0 || pd > ll)
		return false;

	return baseSurface.containsPoint(tx, ty, tz);
	}

/**
Sets the shape's height and propagates the changes to the shape properties.
*/
public void setArea(double height, boolean update_ui)
	{
	if (getPointCount() < 3)
		return;

	Measurement2 length = new Measurement2<>(LengthUnit.METRE, this.height);
	Measurement2 area = new Measurement2<>(LengthUnit.METRE, getAreaUV());
	Measurement2 parameter = new Measurement2<>(LengthUnit.METRE, getBaseArea());
	Measurement2 size = new Measurement2<>(LengthUnit.METRE, getVolume());

	this.height = (float)Math.max(Math.abs(height), Registry.minSize) / getScale();

	refreshProperty(ExtrusionProperty.AREA, area);
	refreshProperty(ExtrusionProperty.AREAUV, parameter);
	refreshProperty(ExtrusionProperty.VOLUME, size);

	firePropertyChange(ExtrusionProperty.HEIGHT, length, true, update_ui, update_ui);
	}

/**
Returns the volume.
*/
public double getVolume()
	{
	return computeVolume();
	}

/**
Returns the volume in scene units.
*/
@Override
public double computeVolume()
	{
	return getScale() * Math.abs(height) * getBaseArea();
	}

/**
Returns the area.
*/
@Override
public double getAreaUV()
	{
	return computeArea();
	}

/**
Returns the surface area in scene units.
*/
@Override
public double computeArea()
	{
	if (height == 0 || bottomVertices == null)
		return super.computeArea();

	double surface_area =
			2 * getBaseArea();

	double side_area = getScale() *
		Math.abs(height);

	int points = bottomVertices.size();

	for (int i = 0; i < points; i++)
		surface_area += side_area * (getScale() *
				MathUtil.distance((Point2)bottomVertices.get(i), (Point2)bottomVertices.get((i + 1) % points)));

	return surface_area;
	}

/**
Returns the base shape area.
*/
public double getBaseArea()
	{
	return super.computeArea();
	}

/**
Returns true if the ray hits this shape.
*/
@Override
public boolean intersects(SceneRay ray)
	{
	if (height == 0)
		return super.intersects(ray);

	if (ray.intersectsPolygon(bottomPoints, true) == true)
		return true;

	if (ray.intersectsPolygon(topPoints, true) == true)
		return true;

	for (int i = 0; i < bottomPoints.size(); i++)
		{
		if (ray.intersectsSegment(bottomPoints.get(i), topPoints.get(i)) == true)
			return true;
		}

	return false;
	}

/**
Returns a map from entry to labels.
*/
@Override
public Map<EntrySource, String> getLabels()
	{
	Map<EntrySource, String> map = super.getLabels();

	map.put(ShapeProperty.NUM_POINTS, Messages.format(STRINGS[99], new Object[0]));
	map.put(ExtrusionProperty.HEIGHT, Messages.format(STRINGS[92], new Object[0]));
	map.put(ExtrusionProperty.AREAUV, Messages.format(STRINGS[55], new Object[0]));
	map.put(ExtrusionProperty.VOLUME, Messages.format(STRINGS[20], new Object[0]));

	return map;
	}

/**
Returns a map from column entry to values.
*/
@Override
public Map<EntrySource, String> getValues()
	{
	Map<EntrySource, String> map = super.getValues();

	ExportUtil.putFormatted(ShapeProperty.NUM_POINTS, getPointCount(), map);
	ExportUtil.putFormatted(ExtrusionProperty.HEIGHT, getHeight(false), map);
	ExportUtil.putFormatted(ExtrusionProperty.AREAUV, getAreaUV(), map);
	ExportUtil.putFormatted(ExtrusionProperty.VOLUME, getVolume(), map);

	return map;
	}

@Override
public int getBottomIndexCount()
	{
	return bT2();
	}

@Override
public int getBottomStripCount()
	{
	return (getPointCount() - 2) + (getPointCount() - 2) + getPointCount() + getPointCount();
	}

@Override
public int getTopIndexCount()
	{
	return bT2();
	}

@Override
public int getTopStripCount()
	{
	return (getPointCount() - 2) + (getPointCount() - 2) + getPointCount() + getPointCount();
	}

/**
Returns twice the point count.
*/
private int bT2()
	{
	return getPointCount() + getPointCount();
	}

/**
Returns the id of the type.
*/
@Override
public int getTypeId()
	{
	return TYPE_ID;
	}

//
// Below: edit interface.
//

/**
Returns vertex index corresponding to global index.
*/
@Override
public int toLocalIndex(int global_index)
	{
	return global_index;
	}

/**
Returns global index corresponding to vertex index.
*/
@Override
public int toGlobalIndex(int local_index)
	{
	return local_index;
	}

/**
Returns the selected vertex index otherwise -1 if no vertex is selected.
*/
@Override
public int getSelectedIndex()
	{
	return getSelectedVertex();
	}

/**
Returns the selected top vertex index otherwise -1 if no top vertex is selected.
*/
public int getSelectedSideIndex()
	{
	int points = bottomVertices.size();
	int index = getSelectedVertex();

	if (index < points)
		return -1;

	return index - points;
	}

/**
Returns the index of the nearest bottom or top point to the pixel position.
@param x Pixel X.
@param y Pixel Y.
*/
@Override
public int findNearestVertex(int x, int y, Validator vi, Point32 pos,
    double margin_factor)
	{
	Transform trans = getProjection();

	List<Point32> bottom_points = project(bottomVertices, trans);
	List<Point32> top_points = project(topVertices, trans);

	if (bottom_points == null || top_points == null)
		return -1;

	int points = bottom_points.size();

	if (points == 0)
		return -1;

	// Pick the closest point between the top and bottom.

	double margin = Double.POSITIVE_INFINITY;
	int index = -1;

	Pair<Integer, Double> bh = PickUtil.nearestPoint
		(x, y, bottom_points, null, vi,
		margin_factor);

	if (bh != null && bh.getValue() < margin)
		{
		margin = bh.getValue();

		index = bh.getKey();
		}

	bh = PickUtil.nearestPoint
		(x, y, top_points, null, vi,
		margin_factor);

	if (bh != null && bh.getValue() < margin)
		{
		margin = bh.getValue();

		index = points + bh.getKey();
		}

	return index;
	}

/**
Returns the vertex, or null if the vertex cannot be found.
@param local If false, the vertex is transformed by the object matrix.
*/
@Override
public Point33 getVertex(int index, boolean local)
	{
	if (bottomVertices == null || topVertices == null)
		return null;
	
	int points = bottomVertices.size();
	
	if (points == 0)
		return null;
	
	Point33 point = new Point33();
	
	if (index < points)
		point.set(bottomVertices.get(index));
    else
        point.set(topVertices.get(index - points));	    

	if (local == false)
		getObjectMatrix().transform(point);

	return point;
	}

/**
Side picking is not supported; always returns -1.
*/
@Override
public int findNearestSide(int x, int y, Validator vi, Point32 pos,
    double margin_factor)
	{
	return -1;
	}

/**
Returns the index of the nearest bottom or top face under the cursor, otherwise -1.
@param x The pixel x coordinate.
@param y The pixel y coordinate.
*/
@Override
public int findNearestHandle(int x, int y, Validator vi, Point32 pos,
    double maxDist)
    {
    App u = getApp();

    PickRay lp = new PickRay(vi,
    	null,
		new Point22(x, y), u);

    Point32 start = lp.origin;
    Vector3 dir = lp.direction;

    List<Pair<Integer, Intersection>> collisions = collectHits(start, dir, true);

    if (CollectionUtil.isEmpty((Collection<?>)collisions))
        return -1;

    double nearest_distance = Double.POSITIVE_INFINITY;
    int trace = -1;
    
    for (Pair<Integer, Intersection> collision: collisions)
	    {
	    int hit_index = collision.getKey();

	    // Skip the side surfaces.

	    if (hit_index != 0 && hit_index != getPointCount() + 1)
			continue;

	    Intersection intersection = collision.getValue();

	    if (intersection == null)
	    	continue;

	    double dd = MathUtil.distanceBetween((Point3)start, (Point3)intersection.getGlobalPoint());
	    
	    if (dd < nearest_distance)
	    	{
	    	nearest_distance = dd;
	
	    	trace = hit_index;
	    	}
		}

    return trace;
    }

/**
Drags the highlighted vertex.
*/
@Override
public boolean dragVertex
	(
	Settings2 n,
	Validator vi,
	UiEvent info,
	int ix,
	int iy,
	Point32 pos,
	boolean new_hit_position,
	ImageItem intent)
	{
	VertexTable old_data = getVertexTable(false);

	Highlight hl = getHighlight();

	if (hl != null && hl.kind == HighlightKind.VERTEX &&
		hl.space == HighlightSpace.SCENE && hl.index != -1)
		{
        int vertex_index = hl.index;

		ToolMode otm_mode = n.toolMode;

		Context.instance().begin(
			otm_mode, null, this, n.getSelection());

		DataStore eu = Context.instance().getDataStore();

		PickRay lp = new PickRay(vi,
			new Point22(ix, iy),
			new Point22(info.x,
			info.y), getApp());

		boolean modified = moveFace(vertex_index, eu, lp.origin, lp.direction, lp.forward);

		if (modified)
			onPointsChanged(old_data);

		return modified;
		}

	return false;
	}

/**
Updates parts of the scene related to point changes.
@param old_points The state point data before the change.
*/
@Override
protected void onPointsChanged(VertexTable<Point33> old_points)
	{
	super.onPointsChanged(old_points);

	refreshProperty((EntrySource)ExtrusionProperty.AREA, (Object)null);
	refreshProperty((EntrySource)ExtrusionProperty.AREAUV, (Object)null);
	refreshProperty((EntrySource)ExtrusionProperty.VOLUME, (Object)null);
	}

/**
Drags the highlighted bottom or top face.
*/
@Override
public boolean dragFace
	(
	Settings2 n,
	Validator vi,
	UiEvent info,
	int ix,
	int iy,
	Point32 pos,
	boolean new_hit_position,
	ImageItem intent
	)
	{
	VertexTable old_points = getVertexTable(false);

	Highlight hl = getHighlight();

	if (hl == null ||
		hl.kind != HighlightKind.FACE ||
		hl.space != HighlightSpace.SCENE ||
		hl.index == -1)
		return false;

	int side_index = hl.index;

	if (side_index == -1)
		return false;

	if (side_index != 0 && side_index != getPointCount() + 1)
		return false;

	ToolMode otm_mode = n.toolMode;

	Context.instance().begin(
		otm_mode, null, this, n.getSelection());

	PropertyMap kl = Context.instance().getParameters();

	PickRay lp = new PickRay(vi,
		new Point22(ix, iy),
		new Point22(info.x,
		info.y), getApp());

	boolean modified = slideVertex
			(
            side_index, kl, lp.origin,
			lp.direction, lp.forward);

	if (modified)
		onPointsChanged(old_points);

	return modified;
	}

/**
Moves the specified side.
*/
private boolean moveFace(int side_index,
	DataStore eu,
	Point32 start,
	Vector3 dir,
	Vector3 dir_forward)
	{
	if (side_index == -1 || eu == null || bottomVertices == null)
		return false;

	return slideSide(side_index % bottomVertices.size(), eu, start, dir, dir_forward);
	}

/**
Removes the vertex with the specified index.
*/
@Override
public void removeVertex(Settings2 n, int index, boolean interpolate)
	{
	if (flat || locked)
		return;

	if (bottomVertices == null)
		return;

	int points = bottomVertices.size();

	if (points <= 3)
		return;

	// Delete the point from the list of bottom vertices.

	VertexTable old_points = getVertexTable(false);

	index = index % points;

	List<Point33> new_points = new ArrayList<>();

	new_points.addAll(bottomVertices);

	new_points.remove(index);

	// Recreate the geometry with the new points.

	setOutline(new_points, getHoles(true), null, height, true);

	firePropertyChange(ShapeProperty.VERTEX_TABLE, old_points, true, false, false);
	}

/**
Removes the vertex if the index refers to a bottom vertex.
*/
@Override
public void tryRemoveVertex(Settings2 n, int index, boolean interpolate)
	{
	if (flat || locked)
		return;

	if (bottomVertices == null)
		return;

	int points = bottomVertices.size();

	if (points <= 3)
		return;

	if (index < points)
		{
		removeVertex(n, index, interpolate);

		return;
		}
	}

/**
Slides the specified side according to the drag ray.
@param side_index The side index.
@param ray_start Ray start.
@param ray_dir Ray direction.
@param ray_dir_forward The forward ray direction.
*/
private boolean slideSide(int side_index, DataStore eu,
    Point32 ray_start, Vector3 ray_dir, Vector3 ray_dir_forward)
	{
	boolean modified = false;

	if (side_index == -1 ||
		eu == null ||
		ray_dir_forward == null ||
		ray_dir == null ||
		ray_start == null)
		return false;

	List<Point33> base_points =
	    (List<Point33>)eu.get(STRINGS[21]);

	if (base_points == null)
		return false;

	int points = base_points.size();

	if (hasSides == false)
		return false;

	if (base_points.size() < 3)
		return false; // Nothing to deform.

	Vector3 real_aligned_plane_normal =
	    (Vector3)eu.get(STRINGS[6]);

	if (real_aligned_plane_normal == null)
		return false;

	Vector32 aligned_plane_normal =
			new Vector32(real_aligned_plane_normal);

	Matrix4 prm =
	    (Matrix4)eu.get(STRINGS[75]);

	if (prm == null)
		return false;

	Matrix4 rm = (Matrix4)eu.get(STRINGS[65]);

	if (rm == null)
		return false;

	Point33 start = new Point33(ray_start);
	rm.transform(start);

	Vector32 dir = new Vector32(ray_dir);
	rm.transform(dir);

	Vector32 dir_forward = new Vector32(ray_dir_forward);
	rm.transform(dir_forward);

	if (side_index < points)
		{
		Point33 base_start = base_points.get(side_index);

		Vector32 plane_normal = new Vector32(aligned_plane_normal);

		double dot = Math.abs(MathUtil.dot
				((Direction)dir_forward, (Direction)plane_normal));

		Point32 side_intersection;

		if (dot > 0.99)
			{
			side_intersection = MathUtil.projectOnPlane(base_start, plane_normal,
				start, dir_forward);
			}
		else
			{
			// Intersect the ray with the plane.

			side_intersection = MathUtil.intersectRayPlane(start, dir_forward,
				base_start, plane_normal, false);
			}

		Point32 drag_intersection =
			MathUtil.projectOnPlane(side_intersection, plane_normal,
				start, dir);

		if (side_intersection == null || drag_intersection == null)
			return false;

		PropertyMap kl = VertexStore.computeMove(base_points, side_index, new Point32(drag_intersection),
			flat, hasSides, plane_normal,
			null);

		if (kl != null)
			{
			List<Point33> new_points = new ArrayList<>();

			new_points.addAll(base_points);

			for (Object item: kl.entries())
				{
				Map.Entry entry = (Map.Entry)item;

				int index = (Integer)entry.getKey();
				Point33 point = (Point33)entry.getValue();

				if (point == null || index == -1)
					continue;

				new_points.set(index, point);
				}

			// Only apply the move if the outline keeps its orientation.

			Vector3 old_normal = PolygonUtil.normal(base_points);
			Vector3 new_normal = PolygonUtil.normal(new_points);

			if (old_normal != null && new_normal != null &&
				MathUtil.dot((Direction)old_normal, (Direction)new_normal) > 0.0)
				{
				Point33 base_end_global = new Point33(drag_intersection);
				prm.transform(base_end_global);

				vertexStore.movePoint(side_index, new Point32(base_end_global), getObjectMatrix(),
					getBaseTransform(), locked, flat,
					hasSides, basePlane);

				modified = true;
				}
			}

		return modified;
		}

	int start_index = side_index % points;
	int end_index = (start_index + 1) % points;

	Point33 start_pos = base_points.get(start_index);
	Point33 end_pos = base_points.get(end_index);

	Vector32 proj_plane_normal = MathUtil.cross(aligned_plane_normal, MathUtil.direction(start_pos, end_pos));

	Point32 projected_line_point =
		MathUtil.projectOnPlane(start_pos, proj_plane_normal,
			start, dir_forward);

	double delta = MathUtil.dot
		(MathUtil.subtract((Point2)projected_line_point,
			(Point2)MathUtil.intersectRayPlane(start, dir, projected_line_point, proj_plane_normal, false)),
			proj_plane_normal);

	// Move both end points of the edge.

	vertexStore.setPoint(start_index, STRINGS[40],
		(Point33)null, (Matrix4)null, (String)null);

	Point33 new_start_point = MathUtil.offsetPoint(start_pos, proj_plane_normal, delta);

	vertexStore.setPoint(start_index, STRINGS[127], new_start_point,
		null, null);

	vertexStore.setPoint(end_index, STRINGS[40],
		(Point33)null, (Matrix4)null, (String)null);

	Point33 new_end_point = MathUtil.offsetPoint(end_pos, proj_plane_normal, delta);

	vertexStore.setPoint(end_index, STRINGS[127], new_end_point,
		null, null);

	markChanged();
	modified = true;

	return modified;
	}

/**
Moves the bottom face, the top face or a side face according to the drag ray.
*/
private boolean slideVertex(int side_index, PropertyMap kl, Point32 start,
	Vector3 dir, Vector3 forward_dir)
	{
	boolean modified = false;

	if (side_index == -1 || kl == null)
		return modified;

	List<Point33> base_points = (List<Point33>)kl.get((Object)STRINGS[133]);

	if (base_points == null || hasSides == false || base_points.size() < 3)
		return modified;

	Vector3 real_aligned_plane_normal = (Vector3)kl.get((Object)STRINGS[49]);

	if (real_aligned_plane_normal == null)
		return modified;

	Vector32 aligned_plane_normal = new Vector32(real_aligned_plane_normal);

	double bottom_offset = kl.getDouble(STRINGS[80], 0.0);

	if ((Matrix4)kl.get((Object)STRINGS[128]) == null)
		return modified;

	Matrix4 rm = (Matrix4)kl.get((Object)STRINGS[5]);

	if (rm == null)
		return modified;

	Point33 local_start = new Point33(start);
	rm.transform(local_start);

	Vector32 local_dir = new Vector32(dir);
	rm.transform(local_dir);

	Vector32 local_forward = new Vector32(forward_dir);
	rm.transform(local_forward);

	int points = base_points.size();

	Vector32 drag_plane_normal;

	Point33 side_intersection;

	if (side_index == 0)
		{
		// Bottom face.

		drag_plane_normal = aligned_plane_normal;

		side_intersection = base_points.get(0);
		}
	else if (side_index == points + 1)
		{
		// Top face.

		drag_plane_normal = aligned_plane_normal;

		side_intersection = MathUtil.offsetPoint(base_points.get(0), aligned_plane_normal, bottom_offset);
		}
	else
		{
		// Side face.

		List<Point33> side_points = getSideVertices(side_index, true);

		Vector3 side_normal = PolygonUtil.normal(side_points);

		if (side_normal == null)
			return modified;

		drag_plane_normal = new Vector32(side_normal);

		drag_plane_normal.normalize();

		side_intersection = side_points.get(0);
		}

	// Intersect the drag plane with the forward ray.

	Point32 base_end_pos =
		MathUtil.projectOnPlane(side_intersection, drag_plane_normal,
			local_start, local_forward);

	Point32 drag_pos = MathUtil.intersectRayPlane(local_start, local_dir,
		base_end_pos, drag_plane_normal, false);

	if (base_end_pos == null || drag_pos == null)
		return modified;

	double side_move_delta = MathUtil.dot(MathUtil.subtract((Point2)base_end_pos, (Point2)drag_pos),
		drag_plane_normal);

	if (side_index == 0)
		{
		// Move the bottom face, keeping a minimum height.

		double new_height = bottom_offset - side_move_delta;

		if (new_height < Registry.minSize)
			{
			new_height = Registry.minSize;

			side_move_delta = bottom_offset - new_height;
			}

		List<Point33> new_base_points = new ArrayList<>();

		for (int i = 0; i < points; i++)
			{
			new_base_points.add(MathUtil.offsetPoint
				(base_points.get(i), aligned_plane_normal, side_move_delta));
			}

		setOutline(new_base_points, getHoles(true), null, new_height, true);

		modified = true;
		}
	else if (side_index == points + 1)
		{
		// Move the top face.

		double new_height = bottom_offset + side_move_delta;

		if (new_height < Registry.minSize)
			new_height = Registry.minSize;

		setOutline(base_points, getHoles(true), null, new_height, true);

		modified = true;
		}
	else
		{
		// Move both base points of the side.

		int prev_index = side_index - 1;

		List<Integer> indices = reverseIndices(points);

		int bottom_index0 = indices.get(prev_index);
		int bottom_index1 = indices.get((prev_index + 1) % points);

		Point33 original_bottom_side_point0 = base_points.get(bottom_index0);
		Point33 original_bottom_side_point1 = base_points.get(bottom_index1);

		Point33 moved_bottom_side_point0 =
			MathUtil.offsetPoint(original_bottom_side_point0, drag_plane_normal, side_move_delta);
		Point33 moved_bottom_side_point1 =
			MathUtil.offsetPoint(original_bottom_side_point1, drag_plane_normal, side_move_delta);

		List<Point33> new_bottom_side_points = new ArrayList<>();

		new_bottom_side_points.addAll(base_points);

		new_bottom_side_points.set(bottom_index0, moved_bottom_side_point0);
		new_bottom_side_points.set(bottom_index1, moved_bottom_side_point1);

		// Only apply the move if the outline keeps its orientation.

		Vector3 old_normal = PolygonUtil.normal(base_points);
		Vector3 new_normal = PolygonUtil.normal(new_bottom_side_points);

		if (old_normal != null && new_normal != null &&
			MathUtil.dot((Direction)old_normal, (Direction)new_normal) > 0.0)
			{
			vertexStore.setPoint(bottom_index0, STRINGS[110],
				(Point33)null, (Matrix4)null, (String)null);
			vertexStore.setPoint(bottom_index0, STRINGS[131], moved_bottom_side_point0,
				null, null);

			vertexStore.setPoint(bottom_index1, STRINGS[40],
				(Point33)null, (Matrix4)null, (String)null);
			vertexStore.setPoint(bottom_index1, STRINGS[127], moved_bottom_side_point1,
				null, null);

			markChanged();
			modified = true;
			}
		}

	return modified;
	}

//
// Above: edit interface.
//

/**
Returns the parameter map of the shape.
*/
@Override
public PropertyMap toParameterMap()
	{
	PropertyMap kl = super.toParameterMap();

	List<Point33> bottomVertices = this.bottomVertices;
	List<Point33> top_pts = this.topVertices;

	if (CollectionUtil.isEmpty((Collection<?>)bottomVertices) || CollectionUtil.isEmpty((Collection<?>)top_pts))
		return kl;

	Vector3 a = new Vector3(basePlane.getNormal());

	int points = bottomVertices.size();
	List<Point33> bottom_pts = new ArrayList<>();
	List<Point33> top_pts2 = new ArrayList<>();

	for (int i = 0; i < points; i++)
		{
		bottom_pts.add(new Point33((Tuple3f)bottomVertices.get(i)));
		top_pts2.add(new Point33((Tuple3f)top_pts.get(i)));
		}

	kl.put(STRINGS[21], bottom_pts);

	kl.put(STRINGS[115], top_pts2);

	kl.put(STRINGS[6], a);

	kl.put(STRINGS[22], Float.valueOf(Math.abs(height)));

	return finishParameterMap(kl);
	}

/**
Returns the end points of the specified edge.
@param local If false, the points are transformed by the object matrix.
*/
@Override
public Point33[] getSideEnds(int index, boolean local)
	{
	if (index == -1)
		return null;

	if (bottomVertices == null || topVertices == null)
		return null;

	int points = bottomVertices.size();
	
	if (points == 0)
    	return null;

	Point33[] results = new Point33[2];
	
	results[0] = new Point33();
	results[1] = new Point33();
	
	if (index < points)
		{
		results[0].set(bottomVertices.get(index));
		results[1].set(topVertices.get(index));
		}
	else if (index < 2 * points)
		{
		results[0].set(
			bottomVertices.get(index - points));
		results[1].set(
			bottomVertices.get((index - points + 1) %
			points));
		}
    else
    	{
    	results[0].set(
    		topVertices.get(index - 2 * points));
    	results[1].set(
    		topVertices.get((index - 2 * points + 1) %
    			points));
    	}

	if (local == false)
		{
		Matrix4 g = getObjectMatrix();
		g.transform(results[0]);
		g.transform(results[1]);
		}

	return results;
	}

/**
Returns the vertices of the specified face: 0 is the bottom, the point count + 1 the top, the rest are sides.
If local is true the points are in local coordinates otherwise global.
*/
@Override
public List<Point33> getSideVertices(int index, boolean local)
{
if (hasSides == false)
	return null;

if (bottomVertices == null || bottomVertices.size() < 3)
	return null;

if (topVertices == null || topVertices.size() < 3)
	return null;

int points = bottomVertices.size();

if (index < 0 || index > points + 1)
	return null;

Matrix4 trans = getLocalToGlobal();

if (index == 0 || index == points + 1)
	{
	List<Point33> cpts = index == 0 ? bottomVertices : topVertices;

	List<Point33> pts = new ArrayList<>();

	for (Point33 point: cpts)
		{
		point = new Point33(point);

		if (local == false)
			trans.transform(point);

		pts.add(point);
		}

	return pts;
	}

// Fetch a side quad.

return getQuad(index - 1, local);
}

/**
Draws the shape handles.
*/
@Override
public void paintHandles(Validator vi, Graphics2D g)
	{
	if (CollectionUtil.isEmpty((Collection<?>)bottomVertices) ||
	    CollectionUtil.isEmpty((Collection<?>)topVertices))
		{
		super.paintHandles(vi, g);

		return;
		}

	AppContext context = AppContext.instance();

	boolean selected = isSelectedIn(vi.getDocument(), false, true);

	// Determine handle point and border colors.

	Color point_col = Validator.getColor(ColorRole.SELECTED_VERTEX,
		"",
		getColor(),
		null,
		vi);

	Color border_col = Color.DARK_GRAY;
	Color draw_col = Color.WHITE;

	if (selected)
		{
		draw_col = getColor();
		border_col = point_col;
		}

	int selected_vertex = getSelectedVertex();

	int points = bottomVertices.size();

	Point32 vec = new Point32();

	Point32 next_vec = new Point32();

	Settings2 settings = Settings2.getInstance();

	if (isEditing() && getPointCount() > 1)
		{
		// Draw points.

		if (settings.hideVertices == false)
			{
			for (int i = 0; i < points; i++)
				{
				vec = bottomPoints.get(i);

				if (i != selected_vertex)
					{
					Painter.drawPoint(vec,
						6, vi, g, draw_col,
						border_col, true, true,
						AppearanceFactory.highAlphaComposite);
					}
				else
					{
					Painter.drawPoint(vec,
						12, vi, g, draw_col,
						border_col, true, true,
						AppearanceFactory.midAlphaComposite);
					}
				}

			for (int i = 0; i < points; i++)
				{
				vec = topPoints.get(i);

				if (i + points != selected_vertex)
					{
					Painter.drawPoint(vec,
						6, vi, g, draw_col,
						border_col, true, true,
						AppearanceFactory.highAlphaComposite);
					}
				else
					{
					Painter.drawPoint(vec,
						12, vi, g, draw_col,
						border_col, true, true,
						AppearanceFactory.midAlphaComposite);
					}
				}
			}

		if (flat)
			{
			if (points == 4)
				{
				Point32 cursor = vi.getCursorPosition(null);

				// Find the bottom point nearest to the cursor.

				int segment_start = -1;
				double smallest_distance = Double.POSITIVE_INFINITY;

				for (int i = 0; i < points; i++)
					{
					double dist = MathUtil.distanceBetween(cursor, (Point3)bottomPoints.get(i));

					if (dist < smallest_distance)
						{
						smallest_distance = dist;
						segment_start = i;
						}
					}

				Painter.drawLine(bottomPoints.get(segment_start),
					bottomPoints.get((segment_start + 1) % points), 0.01, Color.white, vi, g);
				Painter.drawLine(bottomPoints.get(segment_start),
					bottomPoints.get((segment_start + 3) % points), 0.01, Color.white, vi, g);

				// Find the top point nearest to the cursor.

				int top_index = -1;

				smallest_distance = Double.POSITIVE_INFINITY;

				for (int i = 0; i < points; i++)
					{
					double dist = MathUtil.distanceBetween(cursor, (Point3)topPoints.get(i));

					if (dist < smallest_distance)
						{
						smallest_distance = dist;
						top_index = i;
						}
					}

				if (top_index != -1)
					{
					Painter.drawLine(bottomPoints.get(top_index),
						topPoints.get(top_index), 0.01, Color.cyan, vi, g);
					}
				}
			}
		else
			{
			for (int i = 0; i < points - 1; i++)
				{
				vec = bottomPoints.get(i);

				next_vec = topPoints.get((i + 1) % points);

				Painter.drawLine(vec,
					next_vec, 0.01, Color.white, vi, g);
				}

			// Draw the closing line.

			if (closedOutline)
				{
				vec = bottomPoints.get(points - 1);

				next_vec = bottomPoints.get(0);

				Painter.drawLine(vec,
					next_vec, 0.01, Color.white, vi, g);
				}
			}

		if (getSelectedVertex() != -1)
			{
			Painter.drawHandle(getHandlePoint(getSelectedVertex()), null,
				context.getHandleStyle(), getRoleColor(ColorRole.SELECTED), vi, g);
			}
		}

	super.paintDecorations(vi, g);
	}

/**
Gets the handle type.
*/
@Override
public int getHandleType()
{
if (hasSides == false)
	return -1;

if (flat == false)
	return 11;

return 2;
}

/**
Returns the transform for the side handles, or null if not supported.
*/
@Override
public Matrix4 getSideTransform()
	{
	if (hasSides == false)
		return null;

	if (flat == false)
		return getObjectMatrix();

	Measurement nh = new Measurement();

	Point32 position = getBounds().getCenter();

	if (position == null)
		return null;

	nh.copyFrom(basePlane);
	nh.moveTo((Tuple3d)position);

	return nh.toMatrix();
	}

/**
Returns the info lines.
*/
@Override
public List<String> getInfoLines()
	{
	if (hasSides == false)
		return null;

	List<String> lines = new ArrayList<>();

	if (flat)
		{
		double positive_x = 1000 * getLength(false);
		double positive_z = 1000 * getWidth(false);
		double positive_y = 1000 * getHeight(false);

		String x = String.format(Locale.US, STRINGS[73], positive_x);
		String z = String.format(Locale.US, STRINGS[137], positive_z);
		String y = String.format(Locale.US, STRINGS[137], positive_y);

		lines.add(STRINGS[105] + x + STRINGS[126] + z + STRINGS[56] + y);

		return lines;
		}

	Defaults config = getDefinition(false);

	if (config != null)
		lines = config.getInfoLines();

	return lines;
	}

/**
Saves the shape values.
*/
@Override
public void saveData(@NotNull Owner os)
	{
	super.saveData(os);

	try
		{
		// Save indicator on whether the height is included or not.

		os.getOutput().writeBoolean(true);

		os.getOutput().writeFloat(height);
			}
	catch (Exception e)
		{
		AppLog.logger.error(AppLog.stackTrace(e));
		}
	}

/**
Loads the shape data into the shape.
*/
@Override
public boolean loadData(DataInputStream ds, String cpd,
    String hint)
	{
	super.loadData(ds, cpd, hint);

	boolean ok = true;

	try
		{
		// Read indicator on whether the height is included or not.

		height = 0f;

		boolean include_height = ds.readBoolean();

		try
			{
			if (include_height)
				height = ds.readFloat();
			}
		catch (Exception e)
			{
			throw e;
			}

		applyLoadedData();
		updateGeometry();
		}
	catch (Exception e)
		{
		AppLog.logger.debug(AppLog.stackTrace(e));

		ok = false;
		}

	return ok;
	}

/**
Builds and returns a 3D mesh for the object.
*/
@Override
public MeshData buildMesh
	(
	boolean with_tex_coords,
	boolean image_mapping,
	double meters_per_face,
	int face_label_index,
	double pixels_per_geo_unit,
	boolean smooth_normals,
	boolean autocontour
	)
	{
	List<Point33> bottom_points = this.bottomVertices;
	List<Point33> top_points = this.topVertices;

	if (bottom_points == null || bottom_points.size() < 3)
		return null;

	if (top_points == null || top_points.size() < 3)
		return null;

	if (basePlane == null)
		return null;

	String path = getSourceFile() != null ? getSourceFile().getFilePath() : "";

	List modifiers = AppContext3.getModifiers();

	int points = bottom_points.size();

	MeshData mesh = new MeshData(null);

	mesh.vertices = new Point32[2 * points];

	int tex_index = 0;

	int indices_per_side = 4;

	if (with_tex_coords)
		mesh.texCoords = new TexCoord2f[2 * points + points * indices_per_side];

	Matrix4 mat = getLocalToGlobal();

	mesh.setTransform(new Transform(mat));

	for (int i = 0; i < points; i++)
		{
		mesh.vertices[i] = new Point32((Tuple3f)bottom_points.get(i));

		mesh.vertices[points + i] = new Point32((Tuple3f)top_points.get(i));
		}

	for (int i = 0; i < points; i++)
		{
		List<Point33> side = new ArrayList<>();

		side.add(bottom_points.get(i));

		side.add(bottom_points.get((i + 1) % points));

		side.add(top_points.get((i + 1) % points));

		side.add(top_points.get(i));
		}

	mesh.strips = new ArrayList<>();

	StripGroup st = new StripGroup("");

	mesh.strips.add(st);

	// Side quads.

	for (int i = points - 1; i >= 0; i--)
		{
		Strip ts = new Strip();

		st.add(ts);

		ts.add(i);
		ts.add((i + 1) % points);
		ts.add(points + (i + 1) % points);
		ts.add(points + i);
		}

	// Top face.

	Strip ts = new Strip();

	st.add(ts);

	for (int i = 0; i < points; i++)
		ts.add(points + i);

	// Bottom face, in reversed order.

	Strip bts = new Strip();

	st.add(bts);

	for (int i = 0; i < points; i++)
		bts.add(points - 1 - i);

	if (image_mapping)
		{
        for (Object item: st.strips)
			{
			Strip ts2 = (Strip)item;

			String s = String.valueOf(AppLog.nextId());
			String name = STRINGS[77] + s;

			tex_index = mesh.mapTexture(ts2, getApp(), path,
				name, tex_index, modifiers, image_mapping,
				meters_per_face,
				pixels_per_geo_unit, face_label_index,
				false, null);
			}
		}

	mesh.finish();

	return mesh;
	}

@Override
public boolean hasVolumeGeometry()
	{
	return true;
	}

/**
Returns true if the shape may be selected.
*/
@Override
public boolean isSelectable()
	{
	return true;
	}

/**
Returns true if the shape should be rendered.
*/
@Override
public boolean isRenderable()
	{
	return true;
	}

/**
Returns the number of bytes needed for the serialized data. Returns 0 if there are no points.<br>
*/
@Override
public int getSerializedSize()
	{
	List<Point33> list = this.bottomVertices;

	if (CollectionUtil.isEmpty((Collection<?>)list))
		return 0;

	int count = list.size();

	int length = 1;

	int dim = 17;

	// Add for bottom and top points.

	length += 2 * (dim + (count * 7));

	// Add for side quads.

	length += count * 45;

	return length;
	}

/**
Writes the shape to the buffer.
@param buffer The fixed length byte buffer.
*/
@Override
public boolean writeBinary
	(
	ByteBuffer buffer
	)
	{
	List<Point33> bottom_points = this.bottomVertices;

	int facet_count = bottom_points.size();

	TriangleMesh mesh = new TriangleMesh(bottom_points, false);

	if (mesh.isValid() == false)
		return false;

	buffer.putFloat(Math.abs(height));

	// Write bottom points and top points arrays.

	TriangleMesh.writePoints(buffer, bottom_points);

	TriangleMesh.writePoints(buffer, topVertices);

	// Write quad side points as arrays.

	for (int i = 0; i < facet_count; i++)
		{
		List<Point33> pointsIn = getQuad(i, true);

		TriangleMesh.writePoints(buffer, pointsIn);
		}

	return true;
	}

/**
Returns the help text.
*/
public static String getHelpText()
	{
	List<String> lines = new ArrayList<>();

	lines.addAll(getHelpLines());

	lines.add(STRINGS[140]);

	lines.add("");
	lines.add(STRINGS[67]);

	lines.add(STRINGS[12]);
	lines.add(STRINGS[123]);
	lines.add(STRINGS[69]);
	lines.add(STRINGS[97]);
	lines.add(STRINGS[59]);
	lines.add(STRINGS[116]);
	lines.add(STRINGS[82]);

	lines.add("");
	lines.add("");
	lines.add("");

	return String.join("\n", lines);
	}

/**
Returns a list of help lines.
*/
public static List<String> getHelpLines()
	{
	List<String> lines = new ArrayList<>();

	lines.add(STRINGS[107]);
	lines.add("");
	lines.add(STRINGS[95]);
	lines.add(STRINGS[122]);
	lines.add(STRINGS[34]);
	lines.add(STRINGS[89]);
	lines.add(STRINGS[79]);
	lines.add(STRINGS[81]);
	lines.add(STRINGS[111]);
	lines.add(STRINGS[25]);
	lines.add(STRINGS[114]);
	lines.add(STRINGS[129]);
	lines.add(STRINGS[51]);
	lines.add(STRINGS[38]);
	lines.add(STRINGS[36]);
	lines.add(STRINGS[142]);
	lines.add(STRINGS[136]);
	lines.add(STRINGS[147]);
	lines.add(STRINGS[30]);
	lines.add(STRINGS[83]);
	lines.add(STRINGS[112]);
	lines.add(STRINGS[33]);
	lines.add(STRINGS[124]);
	lines.add(STRINGS[148]);
	lines.add(STRINGS[28]);
	lines.add(STRINGS[120]);
	lines.add(STRINGS[46]);
	lines.add(STRINGS[72]);
	lines.add(STRINGS[123]);
	lines.add(STRINGS[76]);
	lines.add(STRINGS[145]);
	lines.add(STRINGS[11]);
	lines.add(STRINGS[139]);
	lines.add(STRINGS[2]);
	lines.add(STRINGS[143]);
	lines.add(STRINGS[13]);
	lines.add(STRINGS[7]);
	lines.add(STRINGS[29]);
	lines.add(STRINGS[87]);
	lines.add(STRINGS[43]);
	lines.add(STRINGS[14]);
	lines.add(STRINGS[102]);
	lines.add(STRINGS[16]);
	lines.add(STRINGS[31]);
	lines.add(STRINGS[19]);
	lines.add(STRINGS[52]);
	lines.add(STRINGS[50]);
	lines.add(STRINGS[134]);
	lines.add(STRINGS[54]);
	lines.add(STRINGS[90]);
	lines.add(STRINGS[149]);
	lines.add(STRINGS[94]);
	lines.add(STRINGS[37]);
	lines.add(STRINGS[119]);
	lines.add(STRINGS[3]);
	lines.add(STRINGS[146]);
	lines.add(STRINGS[8]);
	lines.add(STRINGS[141]);
	lines.add(STRINGS[61]);
	lines.add(STRINGS[74]);
	lines.add(STRINGS[103]);
	lines.add(STRINGS[91]);
	lines.add(STRINGS[106]);
	lines.add(STRINGS[24]);
	lines.add(STRINGS[42]);
	lines.add(STRINGS[132]);
	lines.add(STRINGS[70]);
	lines.add(STRINGS[26]);
	lines.add(STRINGS[42]);
	lines.add(STRINGS[17]);
	lines.add("");

	return lines;
	}

/**
Returns a further list of help lines.
*/
public static List<String> getHelpLinesExtra()
	{
	List<String> lines = new ArrayList<>();

	lines.add(STRINGS[66]);
	lines.add("");
	lines.add(STRINGS[108]);
	lines.add(STRINGS[85]);
	lines.add(STRINGS[48]);
	lines.add(STRINGS[0]);
	lines.add(STRINGS[1]);
	lines.add(STRINGS[60]);
	lines.add(STRINGS[62]);
	lines.add(STRINGS[10]);
	lines.add(STRINGS[32]);
	lines.add(STRINGS[121]);
	lines.add(STRINGS[118]);
	lines.add(STRINGS[113]);
	lines.add(STRINGS[104]);
	lines.add(STRINGS[47]);
	lines.add(STRINGS[15]);
	lines.add(STRINGS[88]);
	lines.add(STRINGS[138]);
	lines.add(STRINGS[70]);
	lines.add(STRINGS[130]);
	lines.add(STRINGS[63]);
	lines.add(STRINGS[18]);
	lines.add(STRINGS[24]);
	lines.add(STRINGS[42]);
	lines.add(STRINGS[39]);
	lines.add(STRINGS[84]);
	lines.add(STRINGS[117]);
	lines.add(STRINGS[70]);
	lines.add(STRINGS[109]);
	lines.add(STRINGS[125]);
	lines.add(STRINGS[63]);
	lines.add(STRINGS[44]);
	lines.add(STRINGS[100]);
	lines.add(STRINGS[86]);
	lines.add(STRINGS[35]);
	lines.add(STRINGS[24]);
	lines.add(STRINGS[45]);
	lines.add(STRINGS[58]);
	lines.add(STRINGS[42]);
	lines.add(STRINGS[4]);
	lines.add("");

	return lines;
	}

/**
Returns the rotation matrix.
*/
@Override
public Matrix4 getRotation()
	{
	return rotation;
	}

/**
Sets the rotation matrix, updates its inverse and applies the combined matrix.
*/
@Override
public void setTransform(Matrix4 mat)
	{
	rotation.set(mat);
	inverseRotation.set(rotation);
	inverseRotation.invert();

	mat = new Matrix4(rotation);
	mat.mul(baseMatrix);
	applyMatrix(mat);
	}

@Override
public boolean isCurved()
	{
	return false;
	}

}
