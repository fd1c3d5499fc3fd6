/*
 * Tests the pick tools of ToolbarPanel against synthetic point clouds. Each test opens an
 * RvProject whose cloud is indexed in an octree under a temporary folder, clicks a button chosen
 * by row and place, and hands points to the active Tool. Detection tools return an RvDetectionJob
 * whose items appear in the active group once the job ends, while other tools return what they
 * make. After each test, close deactivates any active tool and removes the project.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import algo.detection.RvDetectionFactory.RvDetectionJob;
import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;
import app.project.RvProjectManager;
import campaign.RvAcquisitionCampaign;
import geometry.Point32;
import object.obj3d.points.RvPhotoItem;
import object.obj3d.volumes.RvGenericBoxItem;
import util.gen.RvBoundingBox;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

/** The pick tools of the tool bar (ToolbarPanel), fed the points that the cloud's window hands on. */
class ToolbarPanelTest {

	/**
	 * The project opened by the current test, which close removes again.
	 */
	private RvProject project;

	@AfterEach
	void close() {
		// Leaves no tool active for the next test.
		if (Tool.getActive() != null)
			Tool.getActive().setActive(false);
		RvProjectManager.getCurrent().removeProject(project);
		RvProjectManager.getCurrent().setActiveProject(null);
	}

	/** Opens the cloud of points as the active project, indexed in dir */
	private RvProject open(Path dir, List<IRvSpatialIndexingRecord> cloud) {
		project = new RvProject("site", "1", dir);
		// An empty cloud gets no octree and no acquisition campaign, but the project is still
		// added and made active.
		if (!cloud.isEmpty()) {
			// The octree is built from the points into the folder sioc, and the campaign scan
			// reads it through an indexing helper on that folder with the extension .oc.
			assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, dir.resolve("sioc")));
			project.addAcquisitionCampaign(new RvAcquisitionCampaign("scan",
					new RvOctreeSpatialIndexingHelper(project, dir.resolve("sioc"), "scan", ".oc", true)));
		}
		RvProjectManager.getCurrent().addProject(project);
		RvProjectManager.getCurrent().setActiveProject(project);
		return project;
	}

	/** Clicks the button of the tool bar's row and place, then hands it the points as clicks in the view do */
	private static Object use(int row, int place, double[]... points) {
		// A fresh AppContext3 and panel are made on each call, so each use starts from a new tool
		// bar.
		new AppContext3();
		ToolbarPanel panel = new ToolbarPanel(AppContext.getInstance(), 24);
		((ToolRow) panel.getComponent(row)).getButtons().get(place).doClick();
		Object result = null;
		// Each point becomes a Waypoint with no further data, and the result of the last pick is
		// returned.
		for (double[] p : points)
			result = Tool.getActive().pick(new Waypoint(new Point32(p[0], p[1], p[2]), null, null));
		return result;
	}

	/** Waits for the detection job to end, then gives the items of the active group */
	private List<RvDEItem> detected(Object job) throws InterruptedException {
		// Polls every 50 ms for at most 600 tries, about 30 seconds, and fails if the job is still
		// running.
		for (int i = 0; i < 600 && !((RvDetectionJob) job).isTerminated(); i++)
			Thread.sleep(50);
		assertTrue(((RvDetectionJob) job).isTerminated());
		return project.getDE().getActiveGroup(true).items();
	}

	/**
	 * A 101x101 grid with 0.01 spacing over 0 to 1 in x and y, at height z = 0.5.
	 */
	private static List<IRvSpatialIndexingRecord> plane() {
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		for (int i = 0; i <= 100; i++)
			for (int j = 0; j <= 100; j++)
				cloud.add(new SimpleCoord3D(i * 0.01, j * 0.01, 0.5));
		return cloud;
	}

	@Test
	void theFillToolFindsThePlaneUnderThePointThenSelectAndEraserTakeIt(@TempDir Path dir) throws Exception {
		open(dir, plane());
		List<RvDEItem> items = detected(use(1, 1, new double[] {0.5, 0.5, 0.5}));
		assertEquals(1, items.size());
		RvBoundingBox bb = items.get(0).getBoundingBox();
		assertEquals(0.5, bb.min().z, 0.01);
		assertEquals(0.5, bb.max().z, 0.01);
		// A width over 0.8 shows that the polygon covers most of the 1 m wide plane.
		assertTrue(bb.max().x - bb.min().x > 0.8, "the polygon spans the plane");

		RvDEItem plane = items.get(0);
		// Row 0 place 2 picks the item under a point, giving nothing at (3,3,3) and the plane at
		// (0.3,0.3,0.5); row 0 place 1 then takes the plane, leaving the group empty.
		assertNull(use(0, 2, new double[] {3, 3, 3}), "no item lies there");
		assertSame(plane, use(0, 2, new double[] {0.3, 0.3, 0.5}));
		assertSame(plane, use(0, 1, new double[] {0.3, 0.3, 0.5}));
		assertTrue(project.getDE().getActiveGroup(true).items().isEmpty());
	}

	@Test
	void theBrushToolFindsTheCylinderUnderThePoint(@TempDir Path dir) throws Exception {
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		// 101 rings of 60 points, each of radius 0.1 around the z axis, spaced 0.01 in height from
		// 0 to 1.
		for (int k = 0; k <= 100; k++)
			for (int a = 0; a < 60; a++)
				cloud.add(new SimpleCoord3D(0.1 * Math.cos(a * Math.PI / 30), 0.1 * Math.sin(a * Math.PI / 30), k * 0.01));
		open(dir, cloud);
		List<RvDEItem> items = detected(use(0, 0, new double[] {0.1, 0, 0.5}));
		assertEquals(1, items.size());
		RvBoundingBox bb = items.get(0).getBoundingBox();
		assertEquals(0.2, bb.max().x - bb.min().x, 0.02, "diameter");
		// A midpoint near 0 between min and max y puts the found axis on the z axis.
		assertEquals(0, (bb.max().y + bb.min().y) / 2, 0.01, "axis");

		Future<?> pipe = (Future<?>) use(2, 2, new double[] {0.1, 0, 0.5});
		// Row 2 place 2 gives a Future that must yield a non-null result within 60 seconds.
		assertNotNull(pipe.get(60, TimeUnit.SECONDS), "the pen follows the pipe from the point");
	}

	@Test
	void theStampToolFindsTheSphereUnderThePoint(@TempDir Path dir) throws Exception {
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		// Points on a sphere of radius 0.2 centred at (1, 0, 0); t runs from 1 to 39, so the poles
		// are left out.
		for (int t = 1; t < 40; t++)
			for (int a = 0; a < 80; a++) {
				double th = t * Math.PI / 40, ph = a * Math.PI / 40;
				cloud.add(new SimpleCoord3D(1 + 0.2 * Math.sin(th) * Math.cos(ph), 0.2 * Math.sin(th) * Math.sin(ph), 0.2 * Math.cos(th)));
			}
		open(dir, cloud);
		// (1.2, 0, 0) lies on the sphere's surface on its +x side.
		List<RvDEItem> items = detected(use(2, 1, new double[] {1.2, 0, 0}));
		assertEquals(1, items.size());
		RvBoundingBox bb = items.get(0).getBoundingBox();
		assertEquals(0.4, bb.max().x - bb.min().x, 0.02, "diameter");
		assertEquals(1, (bb.max().x + bb.min().x) / 2, 0.01, "center");
	}

	@Test
	void theLineToolMakesTheLineThatTheSegmentToolTakes() {
		// The points (0,0,0) and (10,0,0) give a line whose direction has x = 1, not 10, so the
		// direction is of unit length.
		ParametricShape line = (ParametricShape) use(1, 0, new double[] {0, 0, 0}, new double[] {10, 0, 0});
		assertTrue(line.isFlagA());
		assertEquals(1, line.getDirection().x, 1e-9);
		// A separately activated RouteBuilder accepts that line.
		RouteBuilder segments = new RouteBuilder(24, new ArrayList<>());
		segments.activate();
		assertTrue(segments.isValid(line));
	}

	@Test
	void theTextAndNoteToolsLabelTheirMarkers() {
		Segment distance = (Segment) use(0, 3, new double[] {0, 0, 0}, new double[] {3, 4, 0});
		// (0,0,0) to (3,4,0) is 5 long, so the label is 5 with three decimals and "m", and the
		// offset x of 1.5 is the midpoint of 0 and 3.
		assertEquals(String.format("%.3f m", 5.0), distance.getLabel());
		assertEquals(1.5, distance.getOffset().x, 1e-6);
		// The note at (1,2,3) is labelled with its own coordinates and sits at z = 3.
		Segment note = (Segment) use(2, 0, new double[] {1, 2, 3});
		assertEquals(String.format("%.3f %.3f %.3f", 1.0, 2.0, 3.0), note.getLabel());
		assertEquals(3, note.getOffset().z, 1e-6);
	}

	@Test
	void theGridCropAndImageToolsPlaceTheirItemsInTheCloudsProject(@TempDir Path dir) {
		// An RvAppState is made current before the project opens with an empty cloud.
		RvAppState.setCurrent(new RvAppState(null, null));
		open(dir, List.of());
		// Row 1 place 3 makes a site structure node whose default altitude is the picked y, 1.25.
		assertEquals(1.25, ((app.site.RvSiteStructureNode) use(1, 3, new double[] {0, 1.25, 0})).getDefaultAltitudeInDataSystem());
		// A box picked from the corners (0,0,0) and (1,2,3) has a y length of 2.
		RvGenericBoxItem box = (RvGenericBoxItem) use(1, 2, new double[] {0, 0, 0}, new double[] {1, 2, 3});
		assertEquals(2, box.getBoundingBox().lengthY(), 1e-6);
		RvPhotoItem photo = (RvPhotoItem) use(0, 5, new double[] {4, 5, 6});
		assertEquals(4, photo.getCenter().x, 1e-6);
		// The box and the photo both end up in the project's active group.
		assertTrue(project.getDE().getActiveGroup(true).items().containsAll(List.of(box, photo)));
	}
}
