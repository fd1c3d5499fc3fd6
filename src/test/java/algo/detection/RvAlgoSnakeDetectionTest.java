/*
 * Builds the point cloud of a pipe wall, indexes it in an octree of a temporary project and checks
 * that snake detection started from one wall point returns a tube that has the pipe's radius and
 * lies along the pipe.
 */
package algo.detection;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.appstate.RvAppState;
import app.project.RvProject;
import campaign.RvAcquisitionCampaign;
import object.obj3d.volumes.RvGenericTubeItem;
import tuples.Points.Point3d;
import unnamed.PropertyMap;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

class RvAlgoSnakeDetectionTest
{
	@Test
	void followsAPipeFromAPointOfItsWall(@TempDir Path dir)
	{
		// a pipe of radius 5 cm along X, 1.5 m long
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		// 301 rings 5 mm apart along X cover 1.5 m; each ring has 64 points 5.625 degrees (PI /
		// 32) apart at radius 0.05 in the YZ plane.
		for (int k = 0; k <= 300; k++)
			for (int a = 0; a < 64; a++)
				cloud.add(new SimpleCoord3D(k * 0.005, 0.05 * Math.cos(a * Math.PI / 32), 0.05 * Math.sin(a * Math.PI / 32)));
		RvAppState.setCurrent(new RvAppState(null, null));
		RvProject project = new RvProject("plant", "1", dir);
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, dir.resolve("sioc")));
		project.addAcquisitionCampaign(
				new RvAcquisitionCampaign("scan", new RvOctreeSpatialIndexingHelper(project, dir.resolve("sioc"), "scan", ".oc", true)));

		// The seed is on the wall at mid length, on the ring point where a = 16 gives y = 0 and z
		// = 0.05.
		PropertyMap result = RvAlgoSnakeDetection.detectSnake(new Point3d(0.75, 0, 0.05), project);
		RvGenericTubeItem snake = (RvGenericTubeItem) result.getValue("snake");
		assertNotNull(snake);
		// The radius may be off by 5 mm, a tenth of the true 5 cm.
		assertEquals(0.05, snake.getRadiusTube(false), 0.005);
		var bb = snake.getBoundingBox();
		// The box must span more than 1 m of the 1.5 m pipe and stay centred on the pipe's axis in
		// Y.
		assertTrue(bb.lengthX() > 1.0, "runs along the pipe");
		assertEquals(0, bb.center().y, 0.01);
	}
}
