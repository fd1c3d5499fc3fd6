/*
 * Runs the plane detection task on synthetic point clouds written into an octree and registered as
 * the project of the running program, then inspects what the task adds. The open helper installs a
 * fresh program state, builds the octree, attaches it to the project as an acquisition campaign
 * and registers the project with the manager. The close step removes the project after each test,
 * so each test sets the project field, as open and the stateless test do. Seeds are point and
 * normal pairs, and the tests check item names in the active group and the colours of the texture
 * written for a mesh.
 */
package tasks;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;
import app.project.RvProjectManager;
import campaign.RvAcquisitionCampaign;
import object.obj3d.volumes.RvMeshItem;
import tuples.Points.Point3d;
import tuples.Vectors.Vector3d;
import util.gen.RvTriplet;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

class RvTaskAutodetectPlanesTest
{
	/**
	 * Set by open and by the stateless test, and read by close after each test.
	 */
	RvProject project;

	/** Opens the cloud as the project of the running program */
	RvProject open(Path dir, List<IRvSpatialIndexingRecord> cloud)
	{
		// Installs a fresh program state first, replacing whatever an earlier test left as
		// current.
		RvAppState.setCurrent(new RvAppState(null, null));
		project = new RvProject("site", "1", dir);
		// Builds the octree files from the points under sioc; the campaign below reads them from
		// that same folder with the .oc extension, so the two paths must match.
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, dir.resolve("sioc")));
		project.addAcquisitionCampaign(
				new RvAcquisitionCampaign("scan", new RvOctreeSpatialIndexingHelper(project, dir.resolve("sioc"), "scan", ".oc", true)));
		// This registration is undone by close after each test.
		RvProjectManager.getCurrent().addProject(project);
		return project;
	}

	@AfterEach
	void close()
	{
		RvProjectManager.getCurrent().removeProject(project);
	}

	/**
	 * Collects the names of the items in the project's active group in list order, for comparison
	 * with the expected plane names.
	 */
	static List<String> names(RvProject project)
	{
		List<String> names = new ArrayList<>();
		for (RvDEItem item : project.getDE().getActiveGroup(true).items())
			names.add(item.getName());
		return names;
	}

	@Test
	void detectsAPlanePerSeedAndSkipsTheSeedsOfAPlaneFound(@TempDir Path dir)
	{
		// a floor and a wall, 1 m square, a point every centimetre
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		for (int i = 0; i <= 100; i++)
			for (int j = 0; j <= 100; j++)
			{
				// Floor points lie at z = 0 and wall points at x = 0, each shifted 0.05 m off the
				// shared edge so the two planes share no point: 101 by 101 = 10201 points each.
				cloud.add(new SimpleCoord3D(0.05 + i * 0.01, j * 0.01, 0));
				cloud.add(new SimpleCoord3D(0, j * 0.01, 0.05 + i * 0.01));
			}
		RvProject p = open(dir, cloud);
		// with no seed, the task ends at once and adds nothing
		new RvTaskAutodetectPlanes(p, List.of(), new ArrayList<>(), false, 0, true, true, false, false, false, false, null).doInBackground();
		// Two seeds lie on the floor and one on the wall, each with that plane's normal; the
		// second floor seed falls inside the plane found from the first, so only two planes are
		// expected, named in the order found.
		List<RvTriplet<Point3d, Vector3d, RvProject>> seeds = List.of(new RvTriplet<>(new Point3d(0.5, 0.5, 0), new Vector3d(0, 0, 1), p),
				new RvTriplet<>(new Point3d(0.8, 0.2, 0), new Vector3d(0, 0, 1), p),
				new RvTriplet<>(new Point3d(0, 0.5, 0.5), new Vector3d(1, 0, 0), p));
		new RvTaskAutodetectPlanes(p, seeds, new ArrayList<>(), false, 0, true, true, false, false, false, false, null).doInBackground();
		assertEquals(List.of("PLANE_1", "PLANE_2"), names(p));
	}

	@Test
	void runsWithoutAProgramState(@TempDir Path dir)
	{
		RvAppState state = RvAppState.getCurrent();
		RvAppState.setCurrent(null);
		try
		{
			project = new RvProject("site", "1", dir);
			// With no program state and no seeds, the background step is expected to return null
			// rather than throw.
			assertNull(new RvTaskAutodetectPlanes(project, List.of(), new ArrayList<>(), false, 0, true, true, false, false, false, false, null).doInBackground());
		}
		finally
		{
			RvAppState.setCurrent(state);
		}
	}

	@Test
	void texturesThePlaneOfASeedWithTheColoursOfItsPoints(@TempDir Path dir) throws Exception
	{
		// a floor 1 m square, its left half red and its right half blue, a point every centimetre
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		for (int i = 0; i <= 100; i++)
			for (int j = 0; j <= 100; j++)
				cloud.add(new IRvSpatialIndexingRecord.Default(i * 0.01f, j * 0.01f, 0, i < 50 ? 0xFF0000 : 0x0000FF, 0, 0));
		RvProject p = open(dir, cloud);
		// The only flag that differs from the other runs is the fifth boolean, and with it the
		// first item is expected to be a mesh with a texture file in the DE folder.
		new RvTaskAutodetectPlanes(p, List.of(new RvTriplet<>(new Point3d(0.5, 0.5, 0), new Vector3d(0, 0, 1), p)), new ArrayList<>(), false, 0, true,
				true, false, false, true, false, null).doInBackground();
		assertTrue(p.getDE().getActiveGroup(true).items().get(0) instanceof RvMeshItem);
		Path texture;
		try (var files = Files.list(dir.resolve("DE")))
		{
			// The texture is found by its file name prefix; orElseThrow fails the test when none
			// was written.
			texture = files.filter(f -> f.getFileName().toString().startsWith("TEXTURE_")).findFirst().orElseThrow();
		}
		BufferedImage image = ImageIO.read(texture.toFile());
		int red = 0, blue = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
			{
				Color c = new Color(image.getRGB(x, y), true);
				// A pixel counts only when it is not fully transparent and its main channel
				// exceeds 200 while the other stays under 50, so blended or empty pixels count for
				// neither colour.
				red += c.getAlpha() > 0 && c.getRed() > 200 && c.getBlue() < 50 ? 1 : 0;
				blue += c.getAlpha() > 0 && c.getBlue() > 200 && c.getRed() < 50 ? 1 : 0;
			}
		int all = image.getWidth() * image.getHeight();
		// Each colour must cover over a third of the pixels; for a 100 by 100 image that is more
		// than 3333 each, which leaves room for transparent or mixed pixels along the edges and
		// the seam.
		assertTrue(red > all / 3 && blue > all / 3, "each half of the texture takes the colour of its points");
	}
}
