package algo.segmentation;

import java.util.List;
import java.util.Map;

import tuples.Points;
import tuples.Vectors;

import util.indexation.IRvSpatialIndexingRecord;
import util.model.RvIndexedGroup;

/**
 * A cubic cell of a voxel grid and the points in it.
 */
public interface IRvVoxel
{
	/** Normals of the faces of a voxel: +X, -X, +Y, -Y, +Z, -Z */
	Vectors.Vector3f[] canonicalAxisSystem = {new Vectors.Vector3f(1, 0, 0), new Vectors.Vector3f(-1, 0, 0), new Vectors.Vector3f(0, 1, 0),
			new Vectors.Vector3f(0, -1, 0), new Vectors.Vector3f(0, 0, 1), new Vectors.Vector3f(0, 0, -1)};

	List<IRvSpatialIndexingRecord> getPoints();

	/** Id of the connected set of voxels it belongs to, -1 before identifyDistinctForms */
	int getFormId();

	Object getUserData();

	void setUserData(Object userData);

	/**
	 * Adds to group the faces of this voxel that no non-empty neighbour covers (all faces when
	 * bAllFaces), their vertices to vertices (shared through vertexIndex when not null) and their
	 * normals as indices in canonicalAxisSystem
	 */
	void addMyGeometryToPrimIndexedMesh(RvIndexedGroup group, List<Points.Point3d> vertices, Map<Points.Point3d, Integer> vertexIndex, boolean bAllFaces,
			RvVoxelForm onlyThisForm, RvVoxelGrid grid);
}
