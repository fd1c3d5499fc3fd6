package util.indexation;

import tuples.Matrices;
import tuples.Points;

/**
 * A point record whose coordinates and colour can be changed.
 */
public interface IRvMutableSpatialIndexingRecord extends IRvSpatialIndexingRecord
{
	void set(float x, float y, float z, int color);

	void setColor(int color);

	/** Normal of the point, packed by RvNormalTool */
	void setNormalPacked(int normalPacked);

	/** Moves the point by mat */
	default void applyTransform(Matrices.Mat4d mat)
	{
		Points.Point3d p = getCoordsD();
		mat.transform(p);
		set((float) p.x, (float) p.y, (float) p.z, getColor());
	}

	static IRvMutableSpatialIndexingRecord cloneAsMutable(IRvSpatialIndexingRecord rec)
	{
		return new IRvSpatialIndexingRecord.Default(rec);
	}
}
