package unnamed;

import geometry.Point32;
import geometry.Point33;
import geometry.Vector3;
import geometry.Vector32;

import java.util.ArrayList;
import java.util.Arrays;

/** A cylinder between two axis points, with or without its end caps: the round body of a shape. */
public class CylinderShape extends AbstractShapeObject {

	public static final int SEGMENTS = 32;

	protected Point32 start;
	protected Point32 end;
	protected double radius;
	protected boolean[] capFlags = new boolean[2];

	public CylinderShape() {
	}

	public CylinderShape(Application eventBus, App app) {
		super(eventBus, app);
	}

	public void setAxis(Point32 start, Point32 end, double radius) {
		this.start = new Point32(start);
		this.end = new Point32(end);
		this.radius = radius;
	}

	/** Whether the start (0) and end (1) caps are closed. */
	public void setCapFlags(boolean[] flags) {
		capFlags = flags;
	}

	/** The rims of the cylinder: its points are the start rim, then the end rim. */
	@Override
	public void rebuildGeometry() {
		super.rebuildGeometry();
		points = new ArrayList<Point33>();
		if (start == null || end == null)
			return;
		Vector32 axis = new Vector32(end);
		axis.sub(new Vector32(start));
		Measurement base = new Measurement().alignedTo(new Point33(start), axis);
		points.addAll(Arrays.asList(ShapeFactory.circlePoints(base, radius, SEGMENTS)));
		base.setOrigin(end);
		points.addAll(Arrays.asList(ShapeFactory.circlePoints(base, radius, SEGMENTS)));
	}

	/** The distance of a point from the mantle (and the closed caps); negative inside. */
	@Override
	public double distanceTo(double x, double y, double z) {
		if (start == null || end == null)
			return Double.POSITIVE_INFINITY;
		Vector3 axis = new Vector3(end.x - start.x, end.y - start.y, end.z - start.z);
		double length = axis.length();
		axis.scale(1 / length);
		Vector3 rel = new Vector3(x - start.x, y - start.y, z - start.z);
		double t = rel.dot(axis);
		Vector3 along = new Vector3(axis);
		along.scale(t);
		rel.sub(along);
		double radial = rel.length() - radius;
		double outside = t < 0 ? -t : t > length ? t - length : 0;
		if (outside > 0)
			return radial > 0 ? Math.hypot(radial, outside) : (capFlags[t < 0 ? 0 : 1] ? outside : Math.hypot(radial, outside));
		double cap = Math.min(capFlags[0] ? t : Double.POSITIVE_INFINITY, capFlags[1] ? length - t : Double.POSITIVE_INFINITY);
		return radial < 0 ? -Math.min(-radial, cap) : radial;
	}

	/** Where the ray first meets the mantle between the two ends, or null. */
	@Override
	public HitInfo intersect(Point32 eye, Vector3 direction) {
		if (start == null || end == null)
			return null;
		Vector3 axis = new Vector3(end.x - start.x, end.y - start.y, end.z - start.z);
		double length = axis.length();
		axis.scale(1 / length);
		Vector3 d = new Vector3(direction);
		d.normalize();
		Vector3 o = new Vector3(eye.x - start.x, eye.y - start.y, eye.z - start.z);
		Vector3 dp = new Vector3(axis);
		dp.scale(-d.dot(axis));
		dp.add(d);
		Vector3 op = new Vector3(axis);
		op.scale(-o.dot(axis));
		op.add(o);
		double a = dp.dot(dp), b = 2 * dp.dot(op), c = op.dot(op) - radius * radius;
		double disc = b * b - 4 * a * c;
		if (a < 1e-12 || disc < 0)
			return null;
		for (double s : new double[] { (-b - Math.sqrt(disc)) / (2 * a), (-b + Math.sqrt(disc)) / (2 * a) }) {
			double t = o.dot(axis) + s * d.dot(axis);
			if (s >= 0 && t >= 0 && t <= length) {
				HitInfoImpl hit = new HitInfoImpl();
				hit.set((float) (eye.x + s * d.x), (float) (eye.y + s * d.y), (float) (eye.z + s * d.z), 0);
				return hit;
			}
		}
		return null;
	}
}
