/*
 * Drives RvPointCloudWindow across several checks. It checks that a cloud's project keeps its
 * launch file, and that a click on the canvas hands the point beneath it to the active tool. It
 * checks the drawing of points in their colour at the set size, the view from a station's
 * panorama, and the detection of rebar bars. window makes a new RvAppState current, builds the
 * octree of the given points under the project folder, and opens the window. image writes a
 * single-colour 8 × 4 PNG. await polls a condition every 100 ms, up to 600 times.
 */
package view.gen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import algo.detection.RvAlgoFerraillage;
import app.appstate.RvAppState;
import app.project.MySurveyProject;
import app.project.RvProject;
import main.launch.MySurvey_ProjectLaunchFile;
import object.obj3d.volumes.RvGenericCylinderItem;
import pov.PovRepresentation;
import pov.RvLocator;
import pov.panoramic.PanoLocParams;
import tuples.Points.Point2d;
import tuples.Points.Point3d;
import unnamed.Config;
import unnamed.GridTool;
import unnamed.Tool;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvLocatorSerializer;
import util.pointcloud.RvPointCloudBranchGroup;
import util.pointcloud.RvUtilPointCloud;

class RvPointCloudWindowTest
{
	@Test
	void theProjectOfACloudKeepsItsLaunchFileFromOneOpeningToTheNext(@TempDir Path dir)
	{
		MySurveyProject first = RvPointCloudWindow.openProject("scan.xyz", dir);
		// The first opening writes MySurvey.myp into the folder and gives the project a non-empty
		// ID.
		assertTrue(Files.exists(dir.resolve("MySurvey.myp")));
		assertFalse(first.getProjectID().isEmpty());

		// A second opening of the same folder reads that launch file back, keeping the ID, and
		// names the project after the cloud file.
		MySurveyProject again = RvPointCloudWindow.openProject("scan.xyz", dir);
		assertEquals(first.getProjectID(), again.getProjectID());
		assertEquals("scan.xyz", again.getName());
		MySurvey_ProjectLaunchFile launch = new MySurvey_ProjectLaunchFile(dir.toFile(), true, false);
		assertEquals(first.getProjectID(), launch.get_XML_PROJECT_ID());
		// The launch file, read directly, holds the same ID, with "DATA" as its data folder.
		assertEquals("DATA", launch.get_XML_PROJECT_DATAFOLDER());
	}

	/** The window of a cloud indexed in the folder of project */
	static RvPointCloudWindow window(RvProject project, List<IRvSpatialIndexingRecord> cloud)
	{
		RvAppState.setCurrent(new RvAppState(null, null));
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(project.getFolder().resolve("ws"), cloud, project.getFolder().resolve("sioc")));
		return new RvPointCloudWindow(project);
	}

	static void image(Path file, int rgb) throws Exception
	{
		BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		// Pixel i of 32 lies at column i % 8, row i / 8, so every pixel of the 8 × 4 image is
		// filled.
		for (int i = 0; i < 32; i++)
			img.setRGB(i % 8, i / 8, rgb);
		ImageIO.write(img, "png", file.toFile());
	}

	static void await(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		// await returns quietly after about 60 s even if the condition never holds; the asserts
		// that follow catch that case.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
	}

	@Test
	void aClickHandsThePointUnderItToThePickToolChosen(@TempDir Path dir)
	{
		RvProject project = new RvProject("site", "1", dir);
		RvPointCloudWindow w = window(project, List.of(new IRvSpatialIndexingRecord.Default(0, 0.5f, 0, 0xFFFF0000, 1, 0)));
		RvCanvas3D canvas = ((RvPanel) w.getContentPane().getComponents()[0]).canvas();
		canvas.setSize(200, 100);
		// The camera sits 3 m in front of the single point and looks straight at it, so the point
		// falls inside the 200 × 100 canvas.
		canvas.lookAt(new Point3d(0, 0.5, 3), new Point3d(0, 0.5, 0));
		Tool levels = new GridTool(24, new ArrayList<>());
		try
		{
			// The grid tool must be active to receive the pick; the finally block turns it off
			// again.
			levels.activate();
			// The click is sent at the pixel where the point projects, so the point under it is
			// the one picked.
			Point2d p = canvas.toPixel(new Point3d(0, 0.5, 0));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, (int) p.x, (int) p.y, 1, false, MouseEvent.BUTTON1));
			List<Double> altitudes = new ArrayList<>();
			// All site nodes are visited, including the root; the newest key plan is expected
			// last, with altitude 0.5, the Y of the point clicked.
			project.getSiteStructure().getRoot().forAllNodesRecursiveIncludingMe(n -> altitudes.add(n.getDefaultAltitudeInDataSystem()));
			assertEquals(0.5, altitudes.get(altitudes.size() - 1), 1e-3, "a key plan at the altitude of the point clicked");
		}
		finally
		{
			levels.setActive(false);
			w.dispose();
		}
	}

	@Test
	void drawsEachPointOfTheCloudInItsColourAtThePointSize(@TempDir Path dir)
	{
		RvPointCloudWindow w = window(new RvProject("site", "1", dir), List.of(new IRvSpatialIndexingRecord.Default(0, 0, 0, 0xFFFF0000, 1, 0),
				new IRvSpatialIndexingRecord.Default(1, 0, 0, 0xFF00FF00, 1, 0)));
		RvCanvas3D canvas = ((RvPanel) w.getContentPane().getComponents()[0]).canvas();
		canvas.setSize(200, 100);
		canvas.lookAt(new Point3d(0.5, 0, 3), new Point3d(0.5, 0, 0));
		try
		{
			for (int size : new int[] { 1, 5 })
			{
				// Point size is set statically, so the finally block puts it back to 1 for the
				// later tests.
				RvPointCloudBranchGroup.updatePointSize(size);
				BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
				canvas.paint(img.getGraphics());
				Point2d red = canvas.toPixel(new Point3d(0, 0, 0)), green = canvas.toPixel(new Point3d(1, 0, 0));
				// The mask drops the top byte, so only the RGB colour is compared.
				assertEquals(0xFF0000, img.getRGB((int) red.x, (int) red.y) & 0xFFFFFF);
				assertEquals(0x00FF00, img.getRGB((int) green.x, (int) green.y) & 0xFFFFFF);
				// Two pixels right of and below the red point's centre: at size 5 the point still
				// covers that pixel, while at size 1 the background there is 0.
				assertEquals(size == 5 ? 0xFF0000 : 0, img.getRGB((int) red.x + 2, (int) red.y + 2) & 0xFFFFFF);
			}
		}
		finally
		{
			RvPointCloudBranchGroup.updatePointSize(1);
			w.dispose();
		}
	}

	@Test
	void looksFromAStationThatHasItsPanoramaOnly(@TempDir Path dir) throws Exception
	{
		RvPointCloudWindow w = window(new RvProject("site", "1", dir), List.of(new IRvSpatialIndexingRecord.Default(0, 0, 0, 0xFFFF0000, 1, 0)));
		RvCanvas3D canvas = ((RvPanel) w.getContentPane().getComponents()[0]).canvas();
		Path img = Files.createDirectories(dir.resolve("st/IMG"));
		// Only ST1 gets a panorama image, named ST1_HIGH_RES_COLOR.png, in the IMG subfolder.
		image(img.resolve("ST1_HIGH_RES_COLOR.png"), 0x0000FF);
		assertTrue(RvLocatorSerializer.writeLocFile(new RvLocator(1, "ST1", null, new Point3d(1, 2, 3)), dir.resolve("st"), true));
		// ST2 has a .loc file but no image.
		assertTrue(RvLocatorSerializer.writeLocFile(new RvLocator(2, "ST2", null, new Point3d(4, 5, 6)), dir.resolve("st"), true));
		// ST3: an UHD panorama in two tiles, green then red
		RvLocator uhd = new RvLocator(3, "ST3", null, new Point3d(1, 2, 3));
		uhd.setUHD(true);
		uhd.setParams(new PanoLocParams(2, 1, null));
		assertTrue(RvLocatorSerializer.writeLocFile(uhd, dir.resolve("st"), true));
		image(img.resolve("ST3_HIGH_RES_COLOR_0_0.png"), 0x00FF00);
		image(img.resolve("ST3_HIGH_RES_COLOR_1_0.png"), 0xFF0000);

		// ST2 has no panorama; after half a second the canvas still has no point of view.
		w.viewFromStation(RvLocatorSerializer.readLocFile(dir.resolve("st/ST2.loc")), new Point3d());
		Thread.sleep(500);
		assertNull(canvas.getPointOfView(), "no panorama: the view stays");
		RvLocator st1 = RvLocatorSerializer.readLocFile(dir.resolve("st/ST1.loc"));
		// The target is straight up the Z axis from ST1's position (1, 2, 3).
		PovRepresentation pov = w.viewFromStation(st1, new Point3d(1, 2, 10));
		await(() -> canvas.getPointOfView() != null);
		assertSame(st1, canvas.getPointOfView().usedLocator());
		// Only the panorama is shown; no depth is loaded for the station.
		assertFalse(pov.hasDepthLoaded());
		canvas.setSize(40, 30);
		BufferedImage view = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		canvas.paint(view.getGraphics());
		// The centre pixel of the 40 × 30 canvas shows the blue of ST1's panorama.
		assertEquals(0x0000FF, view.getRGB(20, 15) & 0xFFFFFF, "the panorama of the station");

		w.viewFromStation(RvLocatorSerializer.readLocFile(dir.resolve("st/ST3.loc")), new Point3d(1, 2, 10));
		// The wait lasts until the point of view has switched to the locator with id 3, not merely
		// until it is present.
		await(() -> canvas.getPointOfView() != null && canvas.getPointOfView().usedLocator().id() == 3);
		canvas.paint(view.getGraphics());
		assertEquals(0x00FF00, view.getRGB(20, 15) & 0xFFFFFF, "looking along Z: the first tile");
		w.dispose();
	}

	@Test
	void findsTheAsBuiltBarsOfARebarCage(@TempDir Path dir) throws Exception
	{
		// three bars of radius 1 cm, 60 cm long, along X, Y and Z
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		// k steps 4 mm from 0 to 0.6 m along each bar, and a steps 7.5° round a 1 cm circle: 151 ×
		// 48 points per bar.
		for (int k = 0; k <= 150; k++)
			for (int a = 0; a < 48; a++)
			{
				double t = k * 0.004, u = 0.01 * Math.cos(a * Math.PI / 24), v = 0.01 * Math.sin(a * Math.PI / 24);
				// One bar runs along X at y = 0.3, z = 0; the next along Y at x = 0.3, z = 0.3;
				// the last along Z at x = 0.15, y = 0.45.
				cloud.add(new IRvSpatialIndexingRecord.SimpleCoord3D(t, 0.3 + u, v));
				cloud.add(new IRvSpatialIndexingRecord.SimpleCoord3D(0.3 + u, t, 0.3 + v));
				cloud.add(new IRvSpatialIndexingRecord.SimpleCoord3D(0.15 + u, 0.45 + v, t));
			}
		RvProject project = new RvProject("site", "1", dir);
		RvPointCloudWindow w = window(project, cloud);
		// Detection counts as finished once this progress object is no longer visible.
		Config progress = new Config(false);
		RvAlgoFerraillage.POC_EIFFAGE_DETECT_AS_BUILT_CYLINDERS(project, progress);
		List<RvGenericCylinderItem> bars = new ArrayList<>();
		await(() -> {
			// The list is rebuilt on each poll, so cylinders found in earlier polls are not
			// counted twice.
			bars.clear();
			project.getDE().getRootGroup().forAllItemsRecursive(i -> {
				if (i instanceof RvGenericCylinderItem c)
					bars.add(c);
			});
			return bars.size() >= 3 && !progress.isVisible();
		});
		assertEquals(3, bars.size());
		for (RvGenericCylinderItem bar : bars)
			assertEquals(0.02, bar.getDiameter(false), 0.004);
		w.dispose();
	}
}
