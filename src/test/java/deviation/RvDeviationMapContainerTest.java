/*
 * Tests how one face of a mesh turns nearby scan points into a deviation map, and how
 * RvDeviationMapContainer draws maps into a texture. The first test runs the whole path: an octree
 * built from points, the face's neighbours from getNeighbors, calculateDeviationMap on them,
 * textures written to the temp folder, then the image read back at the map's place in the
 * container. The other tests call calculateDeviationMap directly on hand-built points. They check
 * that a cell keeps its nearest point, and that a face of fewer than three vertices yields null.
 */
package deviation;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.project.RvProject;
import tuples.Points.Point3d;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.model.RvIndexedFace;
import util.model.RvIndexedFaceOctreeComponent;
import util.model.primitives.RvPrimIndexedMesh;
import util.pointcloud.RvUtilPointCloud;

class RvDeviationMapContainerTest
{
	@Test
	void mapsTheDeviationOfTheCloudFromAFaceIntoATexture(@TempDir Path dir) throws Exception
	{
		// the scan of a 1 m square slab: its left half 1 cm above the model, its right half 2 cm below
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		for (int i = 0; i <= 50; i++)
			for (int j = 0; j <= 50; j++)
				cloud.add(new SimpleCoord3D(i * 0.02, j * 0.02, i < 25 ? 0.01 : -0.02));
		RvProject project = new RvProject("site", "1", dir);
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, dir.resolve("sioc")));
		RvOctreeSpatialIndexingHelper sih = new RvOctreeSpatialIndexingHelper(project, dir.resolve("sioc"), "scan", ".oc", true);

		RvPrimIndexedMesh mesh = new RvPrimIndexedMesh("slab");
		mesh.tabVerticesLocal = new Point3d[] {new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0)};
		RvIndexedFace face = new RvIndexedFace();
		for (int i = 0; i < 4; i++)
			face.addVertexIndex(i);
		RvIndexedFaceOctreeComponent component = new RvIndexedFaceOctreeComponent(face, mesh, 0);

		// Collects the indexed points within 0.05 of the face.
		List<IRvSpatialIndexingRecord> near = component.getNeighbors(project, 0.05, sih, 0, null, new HashMap<>());
		RvDeviationMap map = component.calculateDeviationMap(near, null, 0.1, 0.05);
		// A width of 20 matches a 1 m face cut into 0.05 m cells: 1 / 0.05 = 20.
		assertEquals(20, map.getWidth());
		// Cells are indexed as row * width + column. 10 * 20 + 5 is row 10, column 5, near x =
		// 0.275 m on the 1 cm side; column 15 is near x = 0.775 m on the 2 cm side. Only
		// magnitudes and opposite signs are checked.
		assertEquals(0.01, Math.abs(map.getDeviation(10 * 20 + 5)), 1e-4);
		assertEquals(0.02, Math.abs(map.getDeviation(10 * 20 + 15)), 1e-4);
		assertEquals(-Math.signum(map.getDeviation(10 * 20 + 5)), Math.signum(map.getDeviation(10 * 20 + 15)));

		RvDeviationMapContainer container = new RvDeviationMapContainer(List.of(map), dir);
		// Writes the texture files into the folder given to the container.
		container.createTexturesInFolder(0.005, 0.05);
		Path texture = Path.of(container.getAppearanceDescriptor(map).getTextureRootPath().toString());
		BufferedImage image = ImageIO.read(texture.toFile());
		// The map's offset inside the shared texture; the test reads one pixel per cell from that
		// offset.
		var at = map.getStartPositionInContainer();
		assertNotEquals(image.getRGB(at.x + 5, at.y + 10), image.getRGB(at.x + 15, at.y + 10), "the two halves get different colours");
	}

	@Test
	void keepsInACellThePointNearestToTheFace()
	{
		// a point 3 cm above each cell of a 1 m square face, then a point 9 cm above in each cell
		List<IRvSpatialIndexingRecord> near = new ArrayList<>();
		// The outer loop on z adds all the 3 cm points first, then the 9 cm points. Each of the
		// 400 cells of 5 cm, centred at 0.025 + i * 0.05, gets one of each.
		for (double z : new double[] {0.03, 0.09})
			for (int i = 0; i < 20; i++)
				for (int j = 0; j < 20; j++)
					near.add(new SimpleCoord3D(0.025 + i * 0.05, 0.025 + j * 0.05, z));
		RvPrimIndexedMesh mesh = new RvPrimIndexedMesh("slab");
		mesh.tabVerticesLocal = new Point3d[] {new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0)};
		RvIndexedFace face = new RvIndexedFace();
		for (int i = 0; i < 4; i++)
			face.addVertexIndex(i);
		RvDeviationMap map = new RvIndexedFaceOctreeComponent(face, mesh, 0).calculateDeviationMap(near, null, 0.1, 0.05);
		// Cell 205 holds a point at 3 cm and a later one at 9 cm; the expected 0.03 shows the
		// nearer point is kept.
		assertEquals(0.03, Math.abs(map.getDeviation(10 * 20 + 5)), 1e-3);
	}

	@Test
	void givesNoMapForAFaceOfLessThanThreeVertices()
	{
		RvPrimIndexedMesh mesh = new RvPrimIndexedMesh("line");
		mesh.tabVerticesLocal = new Point3d[] {new Point3d(0, 0, 0), new Point3d(1, 0, 0)};
		RvIndexedFace face = new RvIndexedFace();
		face.addVertexIndex(0);
		face.addVertexIndex(1);
		// Two vertices give no surface to map, so the result is null even with an empty list of
		// points.
		assertNull(new RvIndexedFaceOctreeComponent(face, mesh, 0).calculateDeviationMap(new ArrayList<>(), null, 0.1, 0.05));
	}
}
