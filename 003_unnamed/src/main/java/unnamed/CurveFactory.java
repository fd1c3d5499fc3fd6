package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import algo.detection.RvAlgoCircleSearchParameters;

import app.group.RvGroupStructureNode;
import app.project.RvProject;

import object.obj3d.volumes.RvGenericCylinderItem;

import tuples.Points;
import tuples.Vectors;

import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

/** Finds the cylinder of a radius around a point whose axis leads in a direction. */
public class CurveFactory {

	/**
	 * @param maxAngle largest angle (radians) between the axis and direction
	 * @param node the group the cylinder is meant for (its project is project)
	 * @return the cylinder found by the sections of the points around center, across direction or across an axis that
	 *         they show within maxAngle of it; null when none is found
	 */
	public static RvGenericCylinderItem create(Points.Point3d center, Vectors.Vector3d direction, double maxAngle, double radius,
			List<RvSpatialIndexingHelper> sihs, List<RegionContainer> excludedVolumes, RvProject project, RvGroupStructureNode node,
			boolean bFilteredWithMask, int mask, Path debugPath, String name, RvAlgoCircleSearchParameters circleSearchParam, Accessory log,
			String logPrefix) {
		List<IRvSpatialIndexingRecord> points = RvUtilPointCloud.getNeighborPoints(center, project, SpacingMath.searchRadius(radius), null, sihs,
				excludedVolumes, bFilteredWithMask, mask, IRvSpatialIndexingRecord.Coord3D::new, 2, null);
		if (points == null || points.isEmpty())
			return null;
		List<Vectors.Vector3d> axes = new ArrayList<>(List.of(direction));
		List<Vectors.Vector3d> shown = ItemGenerator.collectDirections(radius, center, project, points, Math.cos(RvUtilGeom.deg2rad(2.0)), debugPath);
		if (shown != null)
			axes.addAll(shown);
		for (Vectors.Vector3d axis : axes) {
			if (Math.abs(RvUtilGeom.produitScalaire(axis, direction)) < Math.cos(maxAngle) * RvUtilGeom.norme(axis) * RvUtilGeom.norme(direction))
				continue;
			RvCartesianSystem frame = new RvCartesianSystem();
			frame.setOrigin(center);
			frame.setVerticalAxis(axis, true);
			CandidateSet set = ItemGenerator.createLayout(frame, SpacingMath.lineLength(radius), radius, points, name, SpacingMath.samplePitch(radius),
					circleSearchParam.radiusMin, circleSearchParam.radiusMax, null, false, debugPath, 0, 0);
			set.solve();
			Pair<Points.Point3d[], Double> found = set.result();
			if (found != null) {
				log.append(ItemGenerator.class.getSimpleName(), logPrefix + name + " " + found.getValue(), false);
				return ItemGenerator.createSegmentItem(found.getKey()[0], found.getKey()[1], project, found.getValue());
			}
		}
		return null;
	}
}
