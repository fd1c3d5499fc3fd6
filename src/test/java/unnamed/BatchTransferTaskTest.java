/*
 * Tests BatchTransferTask, which runs detection jobs and reacts to their reports. The first test
 * builds a flat cloud, opens a point cloud window on the project and creates a plane detection
 * task seeded at the cloud's centre. It then polls until the task is done and checks the added
 * item, the last reported status, the progress and the config bar. The second test cancels a task
 * holding one job and feeds it a failure report, expecting the job's result folder to be deleted.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import algo.detection.RvDetectionFactory.RvDetectionJob;
import app.appstate.RvAppState;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import tuples.Points.Point3d;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.pointcloud.RvUtilPointCloud;
import view.gen.RvPointCloudWindow;

class BatchTransferTaskTest
{
	@Test
	void detectsThePlaneOfTheCloudWindowAndEndsWhenItIsReported(@TempDir Path dir) throws Exception
	{
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		for (int i = 0; i <= 100; i++)
			for (int j = 0; j <= 100; j++)
				cloud.add(new SimpleCoord3D(i * 0.01, j * 0.01, 0.5));
		RvProject project = new RvProject("site", "1", dir);
		RvAppState.setCurrent(new RvAppState(null, null));
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, dir.resolve("sioc")));
		RvPointCloudWindow window = new RvPointCloudWindow(project);
		RvGroupStructureNode node = project.getDE().getActiveGroup(true).getGroupStructureNode();
		Config bar = new Config();
		List<Status> reports = new ArrayList<>();

		// Results go to the active group's structure node, and the callback records each report
		// status in order.
		BackgroundTask task = BatchTransferTask.create(RvDetectionJob.TYPE_PLANE, "Plan_1", null, new Point3d(0.5, 0.5, 0.5), project, null,
				null, null, null, node, null, bar, "Plan", 0, 100, r -> reports.add(r.getStatus()));
		// the task ends by cancelling itself once no job runs
		for (int i = 0; i < 600 && !task.isDone(); i++)
			Thread.sleep(100);
		window.dispose();

		assertTrue(task.isDone());
		// One detected item in the group, a final DONE_SUCCESS report, progress at 100 and the bar
		// hidden.
		assertEquals(1, node.getItemGroup().items().size());
		assertEquals(Status.DONE_SUCCESS, reports.get(reports.size() - 1));
		assertEquals(100, task.getProgress());
		assertFalse(bar.isVisible());
	}

	@Test
	void aCancelledJobThatEndsLosesItsResultFolder(@TempDir Path dir) throws Exception
	{
		RvDetectionJob job = new RvDetectionJob();
		job.algoResultDirectory = Files.createDirectories(dir.resolve("Plan_1"));
		BatchTransferTask task = new BatchTransferTask(List.of(job), "Plan", null, null);
		// Cancelling is expected to mark its job terminated at once.
		task.cancel();
		assertTrue(job.isTerminated());

		PropagationOperation report = new PropagationOperation(job);
		report.setStatus(Status.DONE_FAIL);
		// A DONE_FAIL report for the cancelled job is what removes its result folder.
		task.onReport(new ReportTask(report));
		assertFalse(Files.exists(job.algoResultDirectory));
	}
}
