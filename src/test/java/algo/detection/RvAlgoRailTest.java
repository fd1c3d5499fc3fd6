/*
 * Builds a synthetic track cloud, indexes it in an octree inside a temporary project, starts rail
 * detection from a seed on the rail head and checks that the tube added to the active group is
 * flagged as a rail and follows the head from one end to the other.
 */
package algo.detection;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.appstate.RvAppState;
import app.deitem.RvDEItemGroup;
import app.project.RvProject;
import campaign.RvAcquisitionCampaign;
import object.obj3d.volumes.RvGenericTubeItem;
import tuples.Points.Point3d;
import tuples.Points.Point3f;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

class RvAlgoRailTest
{
	@Test
	void tracesTheRailFromASeedOnItsHead(@TempDir Path dir) throws Exception
	{
		// 6 m of track (Y up, along Z): ballast 1 m wide, a rail head 7 cm wide 15 cm above it
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		// 601 cross sections 1 cm apart along Z make 6 m of track; each one has 101 ballast points
		// across 1 m at y = 0 and 8 rail points across 7 cm at y = 0.15.
		for (int k = 0; k <= 600; k++)
		{
			for (int i = 0; i <= 100; i++)
				cloud.add(new SimpleCoord3D(-0.5 + i * 0.01, 0, k * 0.01));
			for (int i = 0; i <= 7; i++)
				cloud.add(new SimpleCoord3D(-0.035 + i * 0.01, 0.15, k * 0.01));
		}
		RvAppState.setCurrent(new RvAppState(null, null));
		RvProject project = new RvProject("track", "1", dir);
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, dir.resolve("sioc")));
		project.addAcquisitionCampaign(
				new RvAcquisitionCampaign("scan", new RvOctreeSpatialIndexingHelper(project, dir.resolve("sioc"), "scan", ".oc", true)));
		RvDEItemGroup group = project.getDE().getActiveGroup(true);

		// The seed at z = 3 lies on the rail head halfway along the track.
		RvAlgoRail.POC_DETECT_RAIL(new Point3d(0, 0.15, 3), group, null);
		List<Point3f> axis = List.of();
		// The detected tube only appears later, so the loop polls every 50 ms, up to 200 times
		// (about 10 s), until the first tube's axis starts before z = 0.3 and ends after z = 5.7.
		for (int i = 0; i < 200 && (axis.isEmpty() || axis.get(0).z > 0.3 || axis.get(axis.size() - 1).z < 5.7); i++)
		{
			Thread.sleep(50);
			if (!group.items().isEmpty())
				axis = ((RvGenericTubeItem) group.items().get(0)).getCopyCalculatedVertices(false);
		}
		assertTrue(((RvGenericTubeItem) group.items().get(0)).getIsRail());
		assertTrue(axis.get(0).z < 0.3 && axis.get(axis.size() - 1).z > 5.7, "runs the whole rail: " + axis);
		// Every axis point must lie within 1 cm of the head's centre line, x = 0 and y = 0.15.
		for (Point3f p : axis)
			assertTrue(Math.abs(p.x) < 0.01 && Math.abs(p.y - 0.15) < 0.01, "on the rail head: " + p);
	}
}
