package io.rv3d;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import pov.RvLocator;

import tuples.Matrices;
import tuples.Points;

/**
 * Coordinates of the items in their files: the data coordinates of the program, written as they
 * are or, with a locator, in the frame of that station.
 */
public class RvIoBinaryRV3D
{
	/** p (data coordinates) in the frame of locator; p itself without one */
	private static Points.Point3d toLocator(Points.Point3f p, RvLocator locator)
	{
		Points.Point3d ret = new Points.Point3d(p);
		if (locator != null)
		{
			Matrices.Mat4d m = locator.matDepthToData();
			m.invert();
			m.transform(ret);
		}
		return ret;
	}

	/** p (frame of locator, or data coordinates without one) in data coordinates, in result */
	private static Points.Point3f fromLocator(double x, double y, double z, RvLocator locator, Points.Point3f result)
	{
		Points.Point3d p = new Points.Point3d(x, y, z);
		if (locator != null)
			locator.matDepthToData().transform(p);
		result.set(p);
		return result;
	}

	/** "x y z" of p (data coordinates) */
	public static String writeCoordinatesMotorToReal(Points.Point3f p)
	{
		return p.x + " " + p.y + " " + p.z;
	}

	/** The point (data coordinates) of "x y z", given in the frame of locator when not null */
	public static Points.Point3f readCoordinatesRealToMotor(String text, RvLocator locator)
	{
		String[] xyz = text.trim().split("\\s+");
		return fromLocator(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]), locator, new Points.Point3f());
	}

	/** Writes p (data coordinates) as 3 doubles, in the frame of locator when not null */
	public static void writeCoordinatesBinaryMotorToReal(Points.Point3f p, RvLocator locator, DataOutputStream out) throws IOException
	{
		Points.Point3d q = toLocator(p, locator);
		out.writeDouble(q.x);
		out.writeDouble(q.y);
		out.writeDouble(q.z);
	}

	/** Reads the 3 doubles of a point given in the frame of locator (when not null) into result, in data coordinates */
	public static void readCoordinatesBinaryRealToMotor(DataInputStream in, String versionId, RvLocator locator, Points.Point3f result) throws IOException
	{
		fromLocator(in.readDouble(), in.readDouble(), in.readDouble(), locator, result);
	}
}
