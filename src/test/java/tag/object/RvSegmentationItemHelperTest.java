/*
 * Tests doLevelDetectionFromSiteStructure on a synthetic two-storey cloud. Four horizontal layers
 * of points are indexed as an acquisition campaign, and KEYPLAN nodes at the given altitudes are
 * added to the site structure. One test reads the clipping items made in each level group under
 * CLIPPINGS. The other checks that two key plans at nearly the same altitude make detection fail.
 */
package tag.object;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.deitem.RvDEItem;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.site.RvSiteStructureNode;
import app.site.RvSiteStructureNode.TypeNodeSS;
import campaign.RvAcquisitionCampaign;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

class RvSegmentationItemHelperTest
{
	/** Two storeys (Y up), each 4 m square: floors at 0 and 3 m, ceilings at 2.8 and 5.6 m */
	static RvProject building(Path dir, double... keyPlanAltitudes)
	{
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		// Each layer is a 41 x 41 grid at 10 cm spacing over x and z from 0 to 4 m, at height y.
		for (double y : new double[] {0, 2.8, 3, 5.6})
			for (int i = 0; i <= 40; i++)
				for (int k = 0; k <= 40; k++)
					cloud.add(new SimpleCoord3D(i * 0.1, y, k * 0.1));
		RvProject project = new RvProject("building", "1", dir);
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, dir.resolve("sioc")));
		project.addAcquisitionCampaign(
				new RvAcquisitionCampaign("scan", new RvOctreeSpatialIndexingHelper(project, dir.resolve("sioc"), "scan", ".oc", true)));
		for (int i = 0; i < keyPlanAltitudes.length; i++)
			project.getSiteStructure().getRoot().addChild(new RvSiteStructureNode("L" + (int) keyPlanAltitudes[i], TypeNodeSS.KEYPLAN, keyPlanAltitudes[i]));
		return project;
	}

	@Test
	void createsTheFloorAndCeilingClippingsOfEachLevel(@TempDir Path dir)
	{
		// Key plans are given out of order; the TreeMap below sorts levels by name before the
		// comparison.
		RvProject project = building(dir, 3, 0);
		assertTrue(RvSegmentationItemHelper.doLevelDetectionFromSiteStructure(project));
		RvGroupStructureNode clippings = project.getGroupStructure().getFirstGroupNodeByName("CLIPPINGS", false);
		Map<String, List<String>> levels = new TreeMap<>();
		for (RvGroupStructureNode level : clippings.getChildren())
		{
			List<String> names = new ArrayList<>();
			for (RvDEItem item : level.getItemGroup().items())
				names.add(item.getName());
			levels.put(level.getItemGroup().getName(), names);
		}
		// L0 gets Sol and Plafond, while L3 gets only Sol, despite the layer at 5.6 m.
		assertEquals(Map.of("L0", List.of("Sol", "Plafond"), "L3", List.of("Sol")), levels);
	}

	@Test
	void refusesTwoKeyPlansAtTheSameAltitude(@TempDir Path dir)
	{
		// 3 and 3.0004 lie 0.4 mm apart, and detection returns false.
		assertFalse(RvSegmentationItemHelper.doLevelDetectionFromSiteStructure(building(dir, 3, 0, 3.0004)));
	}
}
