package algo.detection;

import algo.detection.RvDetectionFactory.RvDetectionJob;
import algo.gen.RvAlgo;
import algo.gen.RvEigenStructure;

import app.deitem.RvDEItem;
import app.group.RvGroupStructureNode;
import app.project.RvProject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import object.obj3d.volumes.RvGenericCylinderItem;

import octree.RvOctreeContext;
import octree.RvPointCloudOctreeNode;

import settings.RvAlgoSettings;

import tuples.Points;
import tuples.Vectors;

import util.gen.RvUtil;
import util.indexation.IRvSpatialIndexingRecord;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

/**
 * Detection of a cylinder in the points around a pivot: its axis is the direction the local
 * normals are orthogonal to, its section a circle fitted to the points projected along the axis,
 * the whole refined by a least-squares cylinder fit; it may then be stretched along its axis as
 * far as points continue it.
 */
public class RvAlgoCylinderDetection
{
	/** Neighbours used to compute the normal at each sampled point */
	private static final int NB_NEIGHBORS_NORMAL = 12;
	private static final int NB_SAMPLES_MAX = 200;

	/**
	 * Axis of the cylinder the points around pivot lie on: the direction the normals of the
	 * points (by principal components of their neighbours) are orthogonal to
	 * @param radius radius expected, -1 when unknown (unused by this estimate)
	 * @return one axis, empty when the points give none
	 */
	public static List<Vectors.Vector3d> estimateHypotheticCylinderAxisUsingRegionGrowth(double radius, Points.Point3d pivot, RvProject project,
			List<IRvSpatialIndexingRecord> points, double angularThreshold, Path algoResultPath)
	{
		List<Vectors.Vector3d> ret = new ArrayList<>();
		if (RvUtil.isNullOrEmpty(points) || points.size() < NB_NEIGHBORS_NORMAL)
			return ret;
		// samples drawn at random (with a fixed seed): a regular stride can fall in step with the scan lines
		java.util.Random random = new java.util.Random(0);
		List<IRvSpatialIndexingRecord> normals = new ArrayList<>();
		for (int i = 0; i < Math.min(points.size(), NB_SAMPLES_MAX); i++)
		{
			IRvSpatialIndexingRecord p = points.get(random.nextInt(points.size()));
			List<IRvSpatialIndexingRecord> near = new ArrayList<>(points);
			near.sort((a, b) -> Double.compare(dist2(a, p), dist2(b, p)));
			RvEigenStructure e = RvAlgo.calculateEigenStructure(near.subList(0, NB_NEIGHBORS_NORMAL), null);
			if (e == null)
				continue;
			Vectors.Vector3d n = e.eigenVectors[e.indLowestValue];
			normals.add(new IRvSpatialIndexingRecord.SimpleCoord3D(n.x, n.y, n.z));
			normals.add(new IRvSpatialIndexingRecord.SimpleCoord3D(-n.x, -n.y, -n.z));
		}
		RvEigenStructure e = RvAlgo.calculateEigenStructure(normals, null);
		if (e == null)
			return ret;
		Vectors.Vector3d axis = new Vectors.Vector3d(e.eigenVectors[e.indLowestValue]);
		axis.normalize();
		ret.add(axis);
		return ret;
	}

	private static double dist2(IRvSpatialIndexingRecord a, IRvSpatialIndexingRecord b)
	{
		double dx = a.getXD() - b.getXD(), dy = a.getYD() - b.getYD(), dz = a.getZD() - b.getZD();
		return dx * dx + dy * dy + dz * dz;
	}

	/**
	 * The cylinder fitted to points (data coordinates of project), or null when the fit fails
	 * or its radius is outside the range of circleSearchParam
	 */
	public static RvGenericCylinderItem fitCylinder(List<IRvSpatialIndexingRecord> points, Points.Point3d pivot, RvProject project,
			RvAlgoCircleSearchParameters circleSearchParam)
	{
		List<Vectors.Vector3d> axes = estimateHypotheticCylinderAxisUsingRegionGrowth(-1, pivot, project, points, RvAlgoSettings.colinearityAngularThreshold, null);
		if (axes.isEmpty())
			return null;
		Vectors.Vector3d axis = axes.get(0);
		Vectors.Vector3d[] uv = util.geom.RvCartesianSystem.getGenericPlaneAxis(axis, true);
		List<IRvSpatialIndexingRecord> section = new ArrayList<>();
		for (IRvSpatialIndexingRecord r : points)
		{
			double x = r.getXD() - pivot.x, y = r.getYD() - pivot.y, z = r.getZD() - pivot.z;
			section.add(new IRvSpatialIndexingRecord.SimpleCoord2D(x * uv[0].x + y * uv[0].y + z * uv[0].z, x * uv[1].x + y * uv[1].y + z * uv[1].z));
		}
		double rMax = circleSearchParam != null && circleSearchParam.bWithRadiusRange ? circleSearchParam.radiusMax : Double.POSITIVE_INFINITY;
		IRvMeanSquareFitter circle = RvAlgoCircleLevenbergMarquardt.doLevenbergMarquardt(section, rMax);
		if (circle == null || !(circle.getScore() < Double.POSITIVE_INFINITY))
			return null;
		double[] c = circle.getParameters();
		Points.Point3d center = new Points.Point3d(pivot.x + c[0] * uv[0].x + c[1] * uv[1].x, pivot.y + c[0] * uv[0].y + c[1] * uv[1].y,
				pivot.z + c[0] * uv[0].z + c[1] * uv[1].z);
		RvAlgoCylinderLevenbergMarquardt fit = new RvAlgoCylinderLevenbergMarquardt(center, axis, c[2]);
		fit.methodeLevenbergMarquardt(points, null, null);
		double radius = fit.getParameters()[4];
		if (!(fit.getScore() <= RvAlgoSettings.circleScoreThreshold) || !(radius > 0)
				|| (circleSearchParam != null && !circleSearchParam.isValidCircle(radius)))
			return null;
		Vectors.Vector3d a = fit.getAxis();
		double[] s = fit.calculateSupportParameters(fit.getParameters());
		double[] p = fit.getParameters();
		Points.Point3d onAxis = new Points.Point3d(p[2] * s[3] + p[3] * s[6], p[2] * s[4] + p[3] * s[7], p[2] * s[5] + p[3] * s[8]);
		double tMin = Double.POSITIVE_INFINITY, tMax = Double.NEGATIVE_INFINITY;
		for (IRvSpatialIndexingRecord r : points)
		{
			double t = (r.getXD() - onAxis.x) * a.x + (r.getYD() - onAxis.y) * a.y + (r.getZD() - onAxis.z) * a.z;
			tMin = Math.min(tMin, t);
			tMax = Math.max(tMax, t);
		}
		RvGenericCylinderItem cyl = new RvGenericCylinderItem(null, project);
		cyl.set_DUM(new Points.Point3d(onAxis.x + tMin * a.x, onAxis.y + tMin * a.y, onAxis.z + tMin * a.z),
				new Points.Point3d(onAxis.x + tMax * a.x, onAxis.y + tMax * a.y, onAxis.z + tMax * a.z), radius);
		cyl.doneCreating_DUM();
		return cyl;
	}

	/**
	 * Detects the cylinder around the search pivot of helper, in the points of its indexes
	 * outside the excluded volumes; stretches it when helper asks for it; adds it to the group of
	 * node (shown as asked) when node is not null
	 * @return the cylinder, null when none is found
	 */
	public static RvDEItem detectCylinderOrTubeItem(RvAlgoDetectionHelperCylinder helper, List<RegionContainer> excludedVolumes, boolean bFilteredWithMask,
			int mask, RvGroupStructureNode node, Object userData, boolean bUpdateOnTheFly, boolean bShowIn3D, boolean bShowInPov,
			boolean bSaveInAlgoResultDirectory, boolean bShowInTopView, String name)
	{
		Points.Point3d pivot = helper.getSearchPivot();
		if (pivot == null)
			return null;
		List<IRvSpatialIndexingRecord> points = RvUtilPointCloud.getNeighborPoints(pivot, helper.refProject, RvAlgoSettings.searchRadiusSize, null,
				helper.getSpatialIndexingHelpers(), excludedVolumes, bFilteredWithMask, mask, IRvSpatialIndexingRecord.Coord3D::new, 2,
				helper.temporarilyLoadedOctreeNodes);
		if (points == null || points.size() < RvAlgoSettings.circleSearchNbPointsMin)
			return null;
		RvGenericCylinderItem cyl = fitCylinder(points, pivot, helper.refProject, helper.circleSearchParam);
		if (cyl == null)
			return null;
		if (helper.bTryToStrech && helper.refProject != null && helper.refProject.getMainCampaignOctree() != null)
			doStretchIncremental(cyl, new RvOctreeContext(helper.refProject.getMainCampaignOctree(), null, true, "context for CYLINDER STRETCH"),
					helper.circleSearchParam, false, null, 2, null, name);
		helper.calculatedCylinder = cyl;
		cyl.name(name, false);
		if (node != null)
			cyl.introduceToDE(node.getItemGroup(), name, bShowIn3D, bShowInPov, bShowInTopView, true);
		return cyl;
	}

	/**
	 * Detects a cylinder at the pivot of job and adds it to its group
	 * @return the message for the user
	 */
	public static String detectCylinder(RvDetectionJob job, int itemIndex, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes)
	{
		try (RvAlgoDetectionHelperCylinder helper = new RvAlgoDetectionHelperCylinder(job, false, 0, RvAlgoSettings.searchRadiusSize))
		{
			helper.setSearchPivot(job.pivot, job.pivotRefProject);
			helper.addSpatialIndexingHelpers(job.spatialIndexingHelpers);
			String name = job.name != null ? job.name : "CYLINDER_" + itemIndex;
			RvDEItem item = detectCylinderOrTubeItem(helper, null, job.bFilteredWithMask, job.mask, job.parentGsNode, job.userData, false, true, true, false,
					false, name);
			return item != null ? "Cylindre détecté : " + name : "Aucun cylindre trouvé";
		}
	}

	/**
	 * Lengthens cyl, step by step (stretchActionHistoStep) at each end, while the points of the
	 * octree of context around the next step lie on it; stops after
	 * stretchActionNbStepsStopCriteria steps without points
	 * @return whether the cylinder was lengthened
	 */
	public static boolean doStretchIncremental(RvGenericCylinderItem cyl, RvOctreeContext context, RvAlgoCircleSearchParameters circleSearchParam,
			boolean bVerbose, Path algoResultPath, int nbAncestors, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes,
			String name)
	{
		double step = RvAlgoSettings.stretchActionHistoStep;
		double radius = cyl.getDiameter(false) / 2;
		Vectors.Vector3d axis = cyl.getAxis_double(false);
		Points.Point3d[] ends = {cyl.getCenter_double(0, false), cyl.getCenter_double(1, false)};
		boolean bStretched = false;
		for (int end = 0; end < 2; end++)
		{
			double sign = end == 0 ? -1 : 1;
			int nbEmpty = 0;
			while (nbEmpty < RvAlgoSettings.stretchActionNbStepsStopCriteria)
			{
				Points.Point3d from = ends[end];
				Points.Point3d to = new Points.Point3d(from.x + sign * step * axis.x, from.y + sign * step * axis.y, from.z + sign * step * axis.z);
				RvGenericCylinderItem slice = new RvGenericCylinderItem(null, cyl.getRelatedProject());
				slice.set_DUM(from, to, radius * (1 + RvAlgoSettings.ratioCylinderRadiusNeighborhood));
				List<IRvSpatialIndexingRecord> pts = context.getPointsInsideVolume(slice, IRvSpatialIndexingRecord.Coord3D::new);
				long onSurface = pts.stream().filter(r -> {
							double[] a = {r.getXD() - from.x, r.getYD() - from.y, r.getZD() - from.z};
							double t = a[0] * axis.x + a[1] * axis.y + a[2] * axis.z;
							double d = Math.sqrt(Math.max(0, a[0] * a[0] + a[1] * a[1] + a[2] * a[2] - t * t));
							return Math.abs(d - radius) < RvAlgoSettings.ratioCylinderRadiusNeighborhood * radius;
						}).count();
				ends[end] = to;
				if (onSurface >= 3)
				{
					nbEmpty = 0;
					bStretched = true;
					cyl.set_DUM(end == 0 ? to : cyl.getCenter_double(0, false), end == 1 ? to : cyl.getCenter_double(1, false), radius);
				}
				else
					nbEmpty++;
			}
		}
		if (bStretched)
			cyl.doneCreating_DUM();
		return bStretched;
	}
}
