/*
 * Tests the detection job path, where a job is made with RvDetectionFactory.createJob, run with
 * doDetectionJob, and the items it adds to a group are read back. It covers a plane job with no
 * pivot at all, and one whose pivot is far from the only point of the cloud.
 */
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
		// Found items go to the group structure node of the project's default group, and the
		// helper reads that group's items right after the job returns.
		RvGroupStructureNode group = project.getDE().getDefaultGroup().getGroupStructureNode();
		RvDetectionJob job = RvDetectionFactory.createJob(type, "found", null, pivot, project, List.of(sih), null, null, null, group, null,
				null, "", 0, 100);
		RvDetectionFactory.doDetectionJob(job, 1);
		return group.getItemGroup().items();
	}

	@Test
	void reportsWhenNoPointIsUnderTheCursor(@TempDir Path dir)
	{
		// With no pivot and an empty list of indexing helpers there is nothing to detect, yet
		// doDetectionJob must still return a non-null result.
		RvDetectionJob job = RvDetectionFactory.createJob(RvDetectionJob.TYPE_PLANE, "none", null, null, new RvProject("p", "1", dir),
				new ArrayList<>(), null, null, null, null, null, null, "", 0, 100);
		assertNotNull(RvDetectionFactory.doDetectionJob(job, 1));
		// A cloud of one point at the origin and a pivot at (5, 5, 5) leave no point under the
		// cursor, so no item may be created.
		assertTrue(detect(dir, List.of(new SimpleCoord3D(0, 0, 0)), RvDetectionJob.TYPE_PLANE, new Point3d(5, 5, 5)).isEmpty());
	}
}
