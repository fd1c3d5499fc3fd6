package object.obj3d.volumes;

import java.util.Random;

import tuples.Points;

import util.indexation.IRvSpatialIndexingRecord;

/**
 * Points simulated on the surface of a volume, their coordinates blurred to a precision.
 */
class VolumeSampling
{
	/** A white point at p moved by up to coordPrecision on each axis (not moved without a generator) */
	static IRvSpatialIndexingRecord record(Points.Point3d p, double coordPrecision, Random randGen)
	{
		double e = randGen != null ? coordPrecision : 0;
		double dx = e * (2 * (randGen != null ? randGen.nextDouble() : 0) - 1);
		double dy = e * (2 * (randGen != null ? randGen.nextDouble() : 0) - 1);
		double dz = e * (2 * (randGen != null ? randGen.nextDouble() : 0) - 1);
		return new IRvSpatialIndexingRecord.Default((float) (p.x + dx), (float) (p.y + dy), (float) (p.z + dz), 0xFFFFFFFF, -1, 0);
	}
}
