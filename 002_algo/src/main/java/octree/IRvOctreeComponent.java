package octree;

import java.util.Set;

import tuples.Points;
import tuples.Vectors;

import util.gen.RvBoundingBox;
import util.indexation.IRvMutableSpatialIndexingRecord;
import util.picking.RvPickPointInfo;

/**
 * An element stored in the nodes of an octree of a model (such as a face of a mesh), which a
 * picking ray can hit.
 */
public interface IRvOctreeComponent
{
	/** The octree nodes this element is stored in */
	Set<RvOctreeNode> getModelOctreeNodes();

	/** The region this element occupies */
	RvBoundingBox getBoundingInfluence();

	/** Where the ray from eye along dir first meets the element within distanceMax, or null */
	IRvMutableSpatialIndexingRecord getRayCastedSurfaceElement_raw(Points.Point3d eye, Vectors.Vector3d dir, double distanceMax);

	RvPickPointInfo.UserDataType getUserDataType();

	String getName();

	long id();
}
