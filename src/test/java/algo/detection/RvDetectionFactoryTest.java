package algo.detection;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import algo.detection.RvDetectionFactory.RvDetectionJob;
import app.deitem.RvDEItem;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import campaign.RvAcquisitionCampaign;
import tuples.Points.Point3d;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

class RvDetectionFactoryTest
{
	/** Detects the shape under pivot in the cloud, as the job manager does, and gives the items created */
	static List<RvDEItem> detect(Path dir, List<IRvSpatialIndexingRecord> cloud, int type, Point3d pivot)
	{
		RvProject project = new RvProject("site", "1", dir);
		Path sioc = dir.resolve("sioc");
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, sioc));
		RvOctreeSpatialIndexingHelper sih = new RvOctreeSpatialIndexingHelper(project, sioc, "scan", ".oc", true);
		project.addAcquisitionCampaign(new RvAcquisitionCampaign("scan", sih));
		RvGroupStructureNode group = project.getDE().getDefaultGroup().getGroupStructureNode();
		RvDetectionJob job = RvDetectionFactory.createJob(type, "found", null, pivot, project, List.of(sih), null, null, null, group, null,
				null, "", 0, 100);
		RvDetectionFactory.doDetectionJob(job, 1);
		return group.getItemGroup().items();
	}

	@Test
	void detectsThePlaneUnderThePivot(@TempDir Path dir)
	{
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		for (int i = 0; i <= 100; i++)
			for (int j = 0; j <= 100; j++)
				cloud.add(new SimpleCoord3D(i * 0.01, j * 0.01, 0.5));
		List<RvDEItem> items = detect(dir, cloud, RvDetectionJob.TYPE_PLANE, new Point3d(0.5, 0.5, 0.5));
		assertEquals(1, items.size());
		var bb = items.get(0).getBoundingBox();
		assertEquals(0.5, bb.min().z, 0.01);
		assertEquals(0.5, bb.max().z, 0.01);
		assertTrue(bb.max().x - bb.min().x > 0.8, "the polygon spans the plane");
	}

	@Test
	void detectsTheCylinderUnderThePivot(@TempDir Path dir)
	{
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		for (int k = 0; k <= 100; k++)
			for (int a = 0; a < 60; a++)
				cloud.add(new SimpleCoord3D(0.1 * Math.cos(a * Math.PI / 30), 0.1 * Math.sin(a * Math.PI / 30), k * 0.01));
		List<RvDEItem> items = detect(dir, cloud, RvDetectionJob.TYPE_CYLINDER, new Point3d(0.1, 0, 0.5));
		assertEquals(1, items.size());
		var bb = items.get(0).getBoundingBox();
		assertEquals(0.2, bb.max().x - bb.min().x, 0.02, "diameter");
		assertEquals(0, (bb.max().y + bb.min().y) / 2, 0.01, "axis");
	}

	@Test
	void detectsTheSphereUnderThePivot(@TempDir Path dir)
	{
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		for (int t = 1; t < 40; t++)
			for (int a = 0; a < 80; a++)
			{
				double th = t * Math.PI / 40, ph = a * Math.PI / 40;
				cloud.add(new SimpleCoord3D(1 + 0.2 * Math.sin(th) * Math.cos(ph), 0.2 * Math.sin(th) * Math.sin(ph), 0.2 * Math.cos(th)));
			}
		List<RvDEItem> items = detect(dir, cloud, RvDetectionJob.TYPE_SPHERE, new Point3d(1.2, 0, 0));
		assertEquals(1, items.size());
		var bb = items.get(0).getBoundingBox();
		assertEquals(0.4, bb.max().x - bb.min().x, 0.02, "diameter");
		assertEquals(1, (bb.max().x + bb.min().x) / 2, 0.01, "center");
	}

	@Test
	void reportsWhenNoPointIsUnderTheCursor(@TempDir Path dir)
	{
		RvDetectionJob job = RvDetectionFactory.createJob(RvDetectionJob.TYPE_PLANE, "none", null, null, new RvProject("p", "1", dir),
				new ArrayList<>(), null, null, null, null, null, null, "", 0, 100);
		assertNotNull(RvDetectionFactory.doDetectionJob(job, 1));
		assertTrue(detect(dir, List.of(new SimpleCoord3D(0, 0, 0)), RvDetectionJob.TYPE_PLANE, new Point3d(5, 5, 5)).isEmpty());
	}
}
