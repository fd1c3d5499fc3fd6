package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import algo.detection.RvAlgoDetectionHelper;
import algo.detection.RvAlgoDetectionHelperCylinder;

import app.deitem.RvDEItemEvent;

import object.obj3d.volumes.RvGenericCylinderItem;
import object.obj3d.volumes.RvGenericTubeItem;

import octree.RvPointCloudOctreeNode;

import tuples.Points;
import tuples.Vectors;

import util.geom.RvUtilGeom;

import volman.RegionContainer;

/** Propagates a tube along the points: past each of its ends, cylinder after cylinder. */
public class GroupLinker {

	/**
	 * Lengthens the tube past its ends (the first with fromStart, the last with fromEnd), one cylinder of its radius
	 * at a time found ahead of the end, while one is found and its axis leads on
	 *
	 * @param bShow the tube is redrawn at each step
	 * @return the number of cylinders added, -1 when the tube has no axis to start from
	 */
	public static int link(RvAlgoDetectionHelperCylinder helper, RvGenericTubeItem tube, List<RegionContainer> excludedVolumes,
			boolean bFilteredWithMask, int mask, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes,
			boolean fromStart, boolean fromEnd, boolean bShow, String logPrefix) {
		List<Points.Point3d> vertices = new ArrayList<>();
		tube.getCopyCalculatedVertices(false).forEach(v -> vertices.add(new Points.Point3d(v)));
		if (vertices.size() < 2)
			return -1;
		double radius = tube.getRadiusTube(false);
		double step = SpacingMath.searchLength(radius);
		int added = 0;
		for (int end = 0; end < 2; end++) {
			if (end == 0 ? !fromStart : !fromEnd)
				continue;
			int depth = 0;
			while (!RvAlgoDetectionHelper.isTerminated(helper)) {
				Points.Point3d last = vertices.get(end == 0 ? 0 : vertices.size() - 1);
				Points.Point3d before = vertices.get(end == 0 ? 1 : vertices.size() - 2);
				Vectors.Vector3d dir = RvUtilGeom.vecteurUnitaire(before, last);
				RvGenericCylinderItem next = ItemGenerator.createArcItem(last, RvUtilGeom.additionne(last, dir, 1), radius, tube.getRelatedProject(),
						null, helper, excludedVolumes, bFilteredWithMask, mask, temporarilyLoadedOctreeNodes, depth++, helper.algoResultPath, logPrefix);
				if (next == null)
					break;
				Points.Point3d[] ends = {next.getCenter_double(0, false), next.getCenter_double(1, false)};
				Points.Point3d far = RvUtilGeom.vecteur(last, ends[0]).dot(dir) > RvUtilGeom.vecteur(last, ends[1]).dot(dir) ? ends[0] : ends[1];
				if (RvUtilGeom.vecteur(last, far).dot(dir) < step / 2)
					break;
				vertices.add(end == 0 ? 0 : vertices.size(), far);
				added++;
				tube.setGeometry_DUM(vertices, radius);
				if (bShow)
					tube.fireEvent(RvDEItemEvent.Type.RECALCULATE_SHAPE, false);
				helper.log.append(ItemGenerator.class.getSimpleName(), logPrefix + added + " " + far, false);
			}
		}
		return added;
	}
}
