package io.files;

import java.util.Iterator;
import java.util.List;

import util.gen.RvBoundingBox;

/**
 * A scan file in the E57 format: its point series (one per scan) and the bounding box its header
 * gives. The program's E57 reader (003 unnamed.E57Reader) is expected to implement it.
 */
public interface E57Reader
{
	/** Bounding box stored in the file, null or invalid when it has none */
	RvBoundingBox getBB();

	List<? extends PointsPrototype> getAllPointsProto();

	/** A series of points of the file */
	interface PointsPrototype
	{
		long recordCount();

		/** The points of the series, as the filter (null: all) lets them through */
		Iterator<PointInfo> getPointIterator(Object filter);
	}

	/** A point of a series, in the global coordinates of the file */
	interface PointInfo
	{
		double getGlobalX();

		double getGlobalY();

		double getGlobalZ();
	}
}
