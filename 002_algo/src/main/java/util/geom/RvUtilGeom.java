package util.geom;

import tuples.Point3;
import tuples.Points.Point3d;
import tuples.Points.Point3f;
import tuples.Vector3;
import tuples.Vectors.Vector3d;
import tuples.Vectors.Vector3f;

/**
 * Vector geometry helpers (names in French: produitScalaire = dot, produitVectoriel = cross...).
 */
public class RvUtilGeom
{
	public static final double HALF_SQRT2 = Math.sqrt(2) / 2;

	public static Vector3d axisX()
	{
		return new Vector3d(1, 0, 0);
	}

	public static Vector3d axisY()
	{
		return new Vector3d(0, 1, 0);
	}

	public static Vector3d axisZ()
	{
		return new Vector3d(0, 0, 1);
	}

	public static double deg2rad(double deg)
	{
		return Math.toRadians(deg);
	}

	public static float deg2rad(float deg)
	{
		return (float) Math.toRadians(deg);
	}

	/** p + k * v */
	public static Point3d additionne(Point3d p, Vector3 v, double k)
	{
		return new Point3d(p.x + k * v.xd(), p.y + k * v.yd(), p.z + k * v.zd());
	}

	public static Point3f additionne(Point3f p, Vector3f v, double k)
	{
		return new Point3f((float) (p.x + k * v.x), (float) (p.y + k * v.y), (float) (p.z + k * v.z));
	}

	public static Point3d centre(Point3 a, Point3 b)
	{
		return new Point3d((a.xd() + b.xd()) / 2, (a.yd() + b.yd()) / 2, (a.zd() + b.zd()) / 2);
	}

	public static double distance(double x1, double y1, double z1, double x2, double y2, double z2)
	{
		double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public static double distance(Point3 a, Point3 b)
	{
		return distance(a.xd(), a.yd(), a.zd(), b.xd(), b.yd(), b.zd());
	}

	public static double norme(Vector3 v)
	{
		return Math.sqrt(produitScalaire(v, v));
	}

	public static double produitScalaire(double x1, double y1, double z1, double x2, double y2, double z2)
	{
		return x1 * x2 + y1 * y2 + z1 * z2;
	}

	public static double produitScalaire(Vector3 a, Vector3 b)
	{
		return produitScalaire(a.xd(), a.yd(), a.zd(), b.xd(), b.yd(), b.zd());
	}

	public static Vector3d produitVectoriel(Vector3 a, Vector3 b)
	{
		return new Vector3d(a.yd() * b.zd() - a.zd() * b.yd(), a.zd() * b.xd() - a.xd() * b.zd(), a.xd() * b.yd() - a.yd() * b.xd());
	}

	/** b - a */
	public static Vector3d vecteur(Point3 a, Point3 b)
	{
		return new Vector3d(b.xd() - a.xd(), b.yd() - a.yd(), b.zd() - a.zd());
	}

	/** Unit vector from a to b (NaN coordinates when a equals b) */
	public static Vector3d vecteurUnitaire(Point3 a, Point3 b)
	{
		Vector3d v = vecteur(a, b);
		v.normalize();
		return v;
	}

	/** Unit vector from a to b, in float */
	public static Vector3f vecteurUnitaire(Point3f a, Point3f b)
	{
		return new Vector3f(vecteurUnitaire((Point3) a, (Point3) b));
	}

	/**
	 * @param cosThreshold cosine of the largest angle accepted between a and b
	 * @param bIgnoreSign opposite vectors are similar too
	 */
	public static boolean areSimilar(Vector3 a, Vector3 b, double cosThreshold, boolean bIgnoreSign)
	{
		double cos = produitScalaire(a, b) / (norme(a) * norme(b));
		return (bIgnoreSign ? Math.abs(cos) : cos) >= cosThreshold;
	}

	/** Component of v normal to n, normalised when bNormalize */
	public static Vector3d projectionSurPlan(Vector3 v, Vector3 n, boolean bNormalize)
	{
		double k = produitScalaire(v, n) / produitScalaire(n, n);
		Vector3d ret = new Vector3d(v.xd() - k * n.xd(), v.yd() - k * n.yd(), v.zd() - k * n.zd());
		if (bNormalize)
			ret.normalize();
		return ret;
	}

	/** Distance from p to the plane through o normal to n */
	public static double distanceAuPlan(Point3 p, Point3 o, Vector3 n)
	{
		return Math.abs(produitScalaire(vecteur(o, p), n)) / norme(n);
	}

	/** Intersection of the line (p, dir) with the plane (o, n); NaN coordinates when parallel */
	public static Point3d intersectionDroitePlan(Point3 p, Vector3 dir, Point3 o, Vector3 n)
	{
		double t = produitScalaire(vecteur(p, o), n) / produitScalaire(dir, n);
		return new Point3d(p.xd() + t * dir.xd(), p.yd() + t * dir.yd(), p.zd() + t * dir.zd());
	}

	/** Snaps n, in place, to the world axis within the given cosine of it, keeping its side */
	public static void magnetizeNormal(Vector3d n, double cosThreshold)
	{
		for (Vector3d axis : new Vector3d[] {axisX(), axisY(), axisZ()})
		{
			if (areSimilar(n, axis, cosThreshold, true))
			{
				if (produitScalaire(n, axis) < 0)
					axis.negate();
				n.set(axis);
				return;
			}
		}
	}
}
