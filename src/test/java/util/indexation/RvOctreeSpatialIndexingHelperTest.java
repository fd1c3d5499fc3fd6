/*
 * Builds an octree from a flat grid of points, and checks the helper that serves it. The checks
 * cover a radius neighbour query, picking along a ray, export of the points in a clipping box, and
 * refusal of an empty cloud, an excluding box or a missing clip list. A layer map read from text
 * is also checked. plane gives 51 × 51 = 2601 points from 0 to 1 m in X and Y at z = 0. index
 * writes the octree under dir/sioc, wraps it in a helper, and registers it in the project as the
 * "scan" campaign.
 */
package util.indexation;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import algo.IRvRegion;
import app.project.RvProject;
import campaign.RvAcquisitionCampaign;
import demolition.ClippingContainer;
import io.files.CloudFileFormat;
import object.obj3d.volumes.RvGenericBoxItem;
import tuples.Points.Point3d;
import tuples.Vectors.Vector3d;
import unnamed.PropertyMap;
import util.gen.RvBoundingBox;
import util.indexation.IRvSpatialIndexingRecord.Coord3D;
import util.pointcloud.RvUtilPointCloud;

class RvOctreeSpatialIndexingHelperTest
{
	/** A 1 m square of the plane z = 0, one point every 2 cm */
	static List<IRvSpatialIndexingRecord> plane()
	{
		List<IRvSpatialIndexingRecord> points = new ArrayList<>();
		for (int i = 0; i <= 50; i++)
			for (int j = 0; j <= 50; j++)
				points.add(new IRvSpatialIndexingRecord.SimpleCoord3D(i * 0.02, j * 0.02, 0));
		return points;
	}

	static RvOctreeSpatialIndexingHelper index(Path dir, RvProject project)
	{
		Path sioc = dir.resolve("sioc");
		// The octree must be built before the helper is made on its folder; dir/ws is passed as a
		// separate folder next to it.
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), plane(), sioc));
		RvOctreeSpatialIndexingHelper helper = new RvOctreeSpatialIndexingHelper(project, sioc, "scan", ".oc", true);
		project.addAcquisitionCampaign(new RvAcquisitionCampaign("scan", helper));
		return helper;
	}

	@Test
	void indexesQueriesPicksAndExportsAPlane(@TempDir Path dir) throws Exception
	{
		RvProject project = new RvProject("site", "1", dir);
		RvOctreeSpatialIndexingHelper helper = index(dir, project);

		Point3d pivot = new Point3d(0.5, 0.5, 0);
		// The radius is just over 0.1 m so that grid points exactly five 2 cm steps away stay in
		// despite rounding of i * 0.02.
		List<IRvSpatialIndexingRecord> near = RvUtilPointCloud.getNeighborPoints(pivot, project, 0.1001, null, List.of(helper), null,
				false, 0, Coord3D::new, 2, new HashMap<>());
		// Offsets (a, b) in grid steps with a² + b² ≤ 25 number 81: 1 + 4 × 5 axis points + 4 × 15
		// off-axis points.
		assertEquals(81, near.size(), "grid points within 5 steps of the pivot");
		for (IRvSpatialIndexingRecord p : near)
			assertTrue(p.getCoordsD().distance(pivot) <= 0.1001);

		// The ray starts 2 m above (0.3, 0.7) and points straight down, so it meets the plane at
		// that grid point.
		IRvSpatialIndexingRecord picked = helper.getPickedPoint(new Point3d(0.3, 0.7, 2), new Vector3d(0, 0, -1), 0, 10, 0.01f, false,
				0, 0, null, false, null, IRvRegion.IntersectMode.UNION, null, null);
		assertNotNull(picked);
		// The 1.5 cm tolerance is less than the 2 cm grid step.
		assertEquals(0, picked.getCoordsD().distance(new Point3d(0.3, 0.7, 0)), 0.015);

		RvBoundingBox bb = new RvBoundingBox();
		// The box corners sit 1 mm outside 0.2 and 0.4, so the grid points on its edges count:
		// indices 10 to 20 in X and in Y give 11 × 11 = 121.
		bb.add(0.199, 0.199, -0.1);
		bb.add(0.401, 0.401, 0.1);
		Path out = dir.resolve("box.xyz");
		PropertyMap result = helper.createPointCloudFile(List.of(new ClippingContainer(RvGenericBoxItem.createBox(bb, project))), false,
				0, out, null, project, null, CloudFileFormat.XYZ);
		assertEquals(121, ((Number) result.getValue("NB POINTS HR")).intValue());
		// The XYZ file holds one non-blank line per exported point, matching the count reported in
		// the result.
		assertEquals(121, Files.readAllLines(out).stream().filter(l -> !l.isBlank()).count());
	}

	@Test
	void refusesAnEmptyCloudAndAnExcludingExport(@TempDir Path dir)
	{
		assertFalse(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), new ArrayList<>(), dir.resolve("sioc")));
		RvProject project = new RvProject("site", "1", dir);
		RvOctreeSpatialIndexingHelper helper = index(dir, project);
		RvBoundingBox bb = new RvBoundingBox();
		bb.add(0, 0, -1);
		bb.add(1, 1, 1);
		ClippingContainer excluding = new ClippingContainer(RvGenericBoxItem.createBox(bb, project),
				demolition.RvClippingManager.ClippingState.EXCLUDE);
		// An excluding box over the whole 1 m square leaves nothing to export, so the result is
		// null.
		assertNull(helper.createPointCloudFile(List.of(excluding), false, 0, dir.resolve("x.xyz"), null, project, null,
				CloudFileFormat.XYZ));
		assertNull(helper.createPointCloudFile(null, false, 0, dir.resolve("x.xyz"), null, project, null, CloudFileFormat.XYZ));
	}

	@Test
	void readsALayerMapSkippingALineWithoutANumericId(@TempDir Path dir) throws Exception
	{
		Path map = Files.writeString(dir.resolve("_layerMap.txt"), "a::1\nb::x\nc::2\n");
		// Lines take the form name::id; "b::x" has a non-numeric id and is skipped, while the
		// other lines are kept.
		assertEquals(Set.of("a", "c"), RvOctreeSpatialIndexingHelper.readLayerMap(map.toFile()).keySet());
	}
}
