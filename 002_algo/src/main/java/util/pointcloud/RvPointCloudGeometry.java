package util.pointcloud;

import java.util.Iterator;
import java.util.stream.Stream;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.PointArray;

import util.gen.RvBoundingBox;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * The Java3D points of records: their coordinates (less an origin, for float precision) and
 * colours.
 */
public class RvPointCloudGeometry
{
	public final PointArray geom;
	public final int nbPointsInShape;
	public final RvBoundingBox pointsBoundingBox = new RvBoundingBox();

	/**
	 * @param nbPoints number of records
	 * @param origin (x, y, z) taken off the coordinates; none when empty
	 * @param bWithNormals, bWithIntensity, nbMinPoints kept by the renderer's programs, which
	 *            this geometry (coordinates and colours) does not feed
	 */
	public RvPointCloudGeometry(Stream<IRvSpatialIndexingRecord> records, int nbPoints, float[] origin, boolean bWithNormals,
			boolean bWithIntensity, int nbMinPoints)
	{
		nbPointsInShape = nbPoints;
		geom = nbPoints > 0 ? new PointArray(nbPoints, GeometryArray.COORDINATES | GeometryArray.COLOR_3) : null;
		float ox = origin.length == 3 ? origin[0] : 0, oy = origin.length == 3 ? origin[1] : 0, oz = origin.length == 3 ? origin[2] : 0;
		Iterator<IRvSpatialIndexingRecord> it = records.iterator();
		for (int i = 0; i < nbPoints && it.hasNext(); i++)
		{
			IRvSpatialIndexingRecord rec = it.next();
			pointsBoundingBox.add(rec.getXD(), rec.getYD(), rec.getZD());
			geom.setCoordinate(i, new float[] {(float) rec.getXD() - ox, (float) rec.getYD() - oy, (float) rec.getZD() - oz});
			int c = rec.getColor();
			geom.setColor(i, new float[] {((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f});
		}
	}

	public boolean hasGeometry()
	{
		return geom != null;
	}

	/** Key of the geometry, given to the shape that shows it */
	public String getUserData()
	{
		return "RvPointCloudGeometry " + nbPointsInShape;
	}
}
