package algo.detection;

import java.util.ArrayList;
import java.util.List;

import tuples.Points.Point2f;
import tuples.Vectors.Vector2f;

/**
 * Samples of the unit circle, taken counterclockwise from the x axis at even angles.
 */
public class RvAlgoCircle
{
	public static List<Point2f> getUnitCircle(int nbPoints)
	{
		List<Point2f> points = new ArrayList<>(nbPoints);
		for (Vector2f n : getUnitCircleNormals(nbPoints))
			points.add(new Point2f(n.x, n.y));
		return points;
	}

	/** The outward normals of the unit circle at nbNormals points, which are also the points themselves */
	public static Vector2f[] getUnitCircleNormals(int nbNormals)
	{
		Vector2f[] normals = new Vector2f[nbNormals];
		for (int i = 0; i < nbNormals; i++)
		{
			double angle = 2 * Math.PI * i / nbNormals;
			normals[i] = new Vector2f((float)Math.cos(angle), (float)Math.sin(angle));
		}
		return normals;
	}
}
