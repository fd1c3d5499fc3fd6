/*
 * Turns a polygon outline into a distance field. The constructor fits a plane: its normal comes
 * from Newell's method and its origin from the centroid. The X axis runs from vertex 0 to a later
 * vertex, with its normal part removed. The vertices are then stored in the plane's local
 * coordinates. contains runs an even-odd crossing test in that 2D frame. valueAt combines the
 * in-plane distance to the outline (zero inside) with the height above the plane. If there are
 * fewer than three vertices, the normal is zero, or no vertex leaves vertex 0 within the plane,
 * contains returns false and valueAt returns +infinity.
 */
package unnamed;

import geometry.Point33;
import geometry.Vector32;

import java.util.ArrayList;
import java.util.List;

/** A flat polygon (the outline of a shape) as a distance field: its plane is fitted to the vertices. */
public class TriangleMesh extends SignedDistanceField {

	private final List<Point33> vertices;
	private final Measurement plane = new Measurement();
	private final List<Point33> local = new ArrayList<Point33>();
	/**
	 * Set only at the end of a successful fit; contains and valueAt check it first.
	 */
	private boolean valid;

	/** @param reversed whether the normal points against the winding of the vertices */
	public TriangleMesh(List<Point33> vertices, boolean reversed) {
		this.vertices = vertices != null ? vertices : new ArrayList<Point33>();
		int n = this.vertices.size();
		if (n < 3)
			return;
		// Newell's normal and the centroid
		Vector32 normal = new Vector32();
		Point33 centroid = new Point33();
		for (int i = 0; i < n; i++) {
			Point33 a = this.vertices.get(i), b = this.vertices.get((i + 1) % n);
			// For the square (0,0,0),(1,0,0),(1,1,0),(0,1,0) only one edge adds to z,
			// (1-0)*(1+1)=2, giving twice the area along +z for counter-clockwise winding.
			normal.x += (a.y - b.y) * (a.z + b.z);
			normal.y += (a.z - b.z) * (a.x + b.x);
			normal.z += (a.x - b.x) * (a.y + b.y);
			centroid.add(a);
		}
		centroid.scale(1f / n);
		if (normal.length() == 0)
			return;
		normal.normalize();
		if (reversed)
			normal.negate();
		Vector32 axisX = new Vector32();
		// Each pass overwrites axisX with the next vertex minus vertex 0, minus its normal part,
		// until a long enough one is found.
		for (int i = 1; i < n && axisX.length() < 1e-9; i++) {
			axisX.sub(this.vertices.get(i), this.vertices.get(0));
			Vector32 along = new Vector32(normal);
			along.scale(axisX.dot(normal));
			axisX.sub(along);
		}
		if (axisX.length() < 1e-9)
			return;
		axisX.normalize();
		Vector32 axisY = new Vector32();
		// normal × axisX completes a right-handed frame, so local z points along the normal.
		axisY.cross(normal, axisX);
		plane.setOrigin(centroid);
		plane.setAxes(axisX, axisY);
		for (Point33 p : this.vertices)
			local.add(plane.toLocal(p));
		valid = true;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public List<Point33> getVertices() {
		return vertices;
	}

	@Override
	public Measurement getPlane() {
		return new Measurement(plane);
	}

	@Override
	public List<Integer> getIndices(boolean closed) {
		List<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < vertices.size(); i++)
			indices.add(i);
		// A closed outline repeats index 0 so it returns to its start.
		if (closed && !vertices.isEmpty())
			indices.add(0);
		return indices;
	}

	@Override
	public boolean contains(double x, double y, double z) {
		if (!valid)
			return false;
		org.jogamp.vecmath.Vector3d p = plane.toLocal(x, y, z);
		boolean inside = false;
		// j trails i, starting at the last vertex, so each edge is tested once, including the
		// closing one; the straddle check keeps b.y - a.y nonzero.
		for (int i = 0, j = local.size() - 1; i < local.size(); j = i++) {
			Point33 a = local.get(i), b = local.get(j);
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x)
				inside = !inside;
		}
		return inside;
	}

	@Override
	public double valueAt(double x, double y, double z) {
		if (!valid)
			return Double.POSITIVE_INFINITY;
		org.jogamp.vecmath.Vector3d p = plane.toLocal(x, y, z);
		double inPlane = 0;
		if (!contains(x, y, z)) {
			inPlane = Double.POSITIVE_INFINITY;
			for (int i = 0; i < local.size(); i++) {
				Point33 a = local.get(i), b = local.get((i + 1) % local.size());
				double dx = b.x - a.x, dy = b.y - a.y;
				double len2 = dx * dx + dy * dy;
				// t, clamped to [0,1], picks the nearest point on the segment; a zero-length edge
				// uses a.
				double t = len2 > 0 ? Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2)) : 0;
				inPlane = Math.min(inPlane, Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy)));
			}
		}
		double d = Math.hypot(inPlane, p.z);
		// Negative below the plane: outside the outline at in-plane distance 3 and height -4 this
		// gives -5.
		return p.z < 0 ? -d : d;
	}
}
