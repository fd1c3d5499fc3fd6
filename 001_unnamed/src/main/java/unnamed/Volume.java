package unnamed;

import java.util.List;

import org.jogamp.vecmath.Point3f;

/** A closed shape: the box around its points holds a volume of space. */
public class Volume extends Shape
{
	/** @return whether the point lies in the box around the shape's points */
	public boolean contains(double x, double y, double z)
	{
		List<Point3f> points = getPoints();
		if (points.isEmpty())
			return false;
		float[] min = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
		float[] max = { -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (Point3f p : points)
		{
			min[0] = Math.min(min[0], p.x);
			min[1] = Math.min(min[1], p.y);
			min[2] = Math.min(min[2], p.z);
			max[0] = Math.max(max[0], p.x);
			max[1] = Math.max(max[1], p.y);
			max[2] = Math.max(max[2], p.z);
		}
		return x >= min[0] && x <= max[0] && y >= min[1] && y <= max[1] && z >= min[2] && z <= max[2];
	}
}
