package util.picking;

import util.indexation.IRvSpatialIndexingRecord;

/**
 * Keeps the points good enough for a use.
 */
public interface IRvPointQualityFilter
{
	boolean accept(IRvSpatialIndexingRecord rec);
}
