package algo.detection;

import app.project.RvProject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import octree.RvPointCloudOctreeNode;

import rv3D.NotNull;

import settings.RvAlgoSettings;

import tuples.Points.Point3d;
import tuples.Vectors.Vector3d;

import unnamed.ItemGenerator;

import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

public class RvAlgoCircleDetection
{
	public final static List<Vector3d> remarkableAxisList = new ArrayList<Vector3d>();
	/**
	 * Holds 9 unit axes in a fixed order, which is the order they are tried after any preferred
	 * axes. Callers share these very instances.
	 */
	static
	{
		// We add all "DXF trivial" axis (X, Y, Z)
		remarkableAxisList.add(RvUtilGeom.axisX());
		remarkableAxisList.add(RvUtilGeom.axisY());
		remarkableAxisList.add(RvUtilGeom.axisZ());

		Vector3d axisProposition = null;

		// and the axis of the "diagonals of the main cube's faces"
		axisProposition = new Vector3d(RvUtilGeom.HALF_SQRT2,  RvUtilGeom.HALF_SQRT2, 0.0);
		// The components are already close to unit length; normalizing removes the rounding left
		// in HALF_SQRT2.
		axisProposition.normalize();
		remarkableAxisList.add(axisProposition);
		axisProposition = new Vector3d(RvUtilGeom.HALF_SQRT2, -RvUtilGeom.HALF_SQRT2, 0.0);
		axisProposition.normalize();
		remarkableAxisList.add(axisProposition);
		axisProposition = new Vector3d(RvUtilGeom.HALF_SQRT2, 0.0, RvUtilGeom.HALF_SQRT2);
		axisProposition.normalize();
		remarkableAxisList.add(axisProposition);
		axisProposition = new Vector3d(RvUtilGeom.HALF_SQRT2, 0.0, -RvUtilGeom.HALF_SQRT2);
		axisProposition.normalize();
		remarkableAxisList.add(axisProposition);
		axisProposition = new Vector3d(0.0,  RvUtilGeom.HALF_SQRT2, RvUtilGeom.HALF_SQRT2);
		axisProposition.normalize();
		remarkableAxisList.add(axisProposition);
		axisProposition = new Vector3d(0.0,  RvUtilGeom.HALF_SQRT2, -RvUtilGeom.HALF_SQRT2);
		axisProposition.normalize();
		remarkableAxisList.add(axisProposition);
	}


	// Return true if radius1 and radius2 are "similar", with a tolerance defined in RvAlgoSettings
	public static boolean withinTolerance(double radius1, double radius2)
	{
		return withinTolerance(radius1, radius2, RvAlgoSettings.ratioToleranceDeltaRadius);
	}


	// Return true if radius1 and radius2 are "similar", with a tolerance defined as a parameter
	public static boolean withinTolerance(double radius1, double radius2, double ratioToleranceDeltaRadius)
	{
		// Strict comparison against a tolerance relative to the larger radius, so the test is
		// symmetric. For example, radii 10 and 9 with ratio 0.15 give 1 < 1.5 (similar), but with
		// ratio 0.1 give 1 < 1.0 (not similar). Two zero radii never match, since 0 < 0 is false.
		boolean bRadiusCriteriaOk = Math.abs(radius1 - radius2) < ratioToleranceDeltaRadius * Math.max(radius2, radius1);
		return bRadiusCriteriaOk;
	}


	/**
	 * Try to find a circle by testing several axes.
	 * We first check the preferred axes estimated by region growth, 
	 * then the fixed "remarkable" axes (X, Y, Z and the 6 "diagonals" axis).
	 * 
	 * @param pivotInDestProject the origin of the planes in which a circle is searched.
	 * @param destProject the project "material" we want to search. Originally designed to search into the Snake cloud.
	 * @param ptsInitialSearchArea the initial set of points that will be considered. They can be all points in the scanned point cloud, points included in a Processing Region, or points located in a certain part of the scanned point cloud, etc. 
	 * @param circleSearchParam the allowable range of radius
	 * @param circleSearchCellSize precision we search for this circle. 
	 * @param circleSearchThickness precision we search for this circle. 
	 * @param algoResultPath optional: path to output image results, typically used for debugging
	 * @param searchPrefixName optional: name prefix for debugging images
	 */
	@Deprecated
	private static RvCircleSearchElement tryFindCircleUsingRegionGrowth_ONLY_USED_IN_DETECT_SNAKE(@NotNull Point3d pivotInDestProject, RvProject destProject,
			List<IRvSpatialIndexingRecord> ptsInitialSearchArea, RvAlgoCircleSearchParameters circleSearchParam, 
			double circleSearchCellSize, double circleSearchThickness,
			double circleScoreThreshold, Path algoResultPath, String searchPrefixName, boolean bSaveImageOnlyIfFoundCircle,
			double radiusMinAllowed, double radiusMaxAllowed, int circleSearchNbPointsMin)
	{
		Vector3d[] searchAxesInDestProject = null;

		// Get remarkable axes 
		List<Vector3d> preferredAxisList = ItemGenerator.collectDirections(-1.0,
				pivotInDestProject, destProject, ptsInitialSearchArea, RvAlgoSettings.colinearityAngularThreshold,
				algoResultPath);

		// This array contains all axes we will search along
		searchAxesInDestProject = new Vector3d[remarkableAxisList.size() + (preferredAxisList != null ? preferredAxisList.size() : 0)];
		int ind = 0;
		// If we founded some preferred axes, we pass it first in the axes to be searched
		if (preferredAxisList != null)
		{
			for (Vector3d axis : preferredAxisList)
				searchAxesInDestProject[ind++] = axis;
		}

		// We add the remarkable axes (X, Y, Z and "diagonals") in the axis to be searched
		for (int i = 0 ; i < remarkableAxisList.size() ; i++)
		{
			searchAxesInDestProject[ind++] = remarkableAxisList.get(i);
		}

		// We'll search all axes, in priority successively: certain preferred (vertical, horizontal...) axes and our fixed set of "remarkable" axes 
		final double searchRadiusSize = RvAlgoSettings.searchRadiusSize;
		// The order matters: preferred axes are tried before remarkable ones, and the first axis
		// that yields a circle wins. The later axes are not tried.
		for (int i = 0 ; i < searchAxesInDestProject.length ; i++)
		{
			RvCartesianSystem cartPlaneThisAxis = new RvCartesianSystem();
			cartPlaneThisAxis.setOrigin(pivotInDestProject);
			cartPlaneThisAxis.setVerticalAxis(searchAxesInDestProject[i], false);

			// The clipping window is a square 2 * searchRadiusSize on each side around the pivot.
			// The axis index is appended to the prefix so each axis writes its own debug image
			// names.
			RvCircleSearchElement circleFoundInfoInDestProject = 
					tryFindCircleInApproxPlane_ONLY_USED_IN_DETECT_SNAKE(cartPlaneThisAxis, 2.0 * searchRadiusSize, 2.0 * searchRadiusSize, cartPlaneThisAxis.getOrigin(), destProject, ptsInitialSearchArea, circleSearchParam, algoResultPath, 
							searchPrefixName != null ? searchPrefixName + "_" + i : null, bSaveImageOnlyIfFoundCircle, circleSearchCellSize, circleSearchThickness, circleScoreThreshold, radiusMinAllowed, radiusMaxAllowed, circleSearchNbPointsMin);
			// As soon as we find something which is acceptable, we interrupt the search!
			if (circleFoundInfoInDestProject != null)
				return circleFoundInfoInDestProject;
		}
		// Reached only when every axis returned null, including when there were no preferred axes
		// and none of the 9 remarkable ones matched.
		Rvlog.logger.debug("Axis investigation didn't lead to any satisfying result");
		return null;
	}


	/**
	 * Search a circle in the given approximate plane, within a clipping area of size width x height.
	 * 
	 * @param cartPlaneInRefProject a good approximation of the plane, where we will search using Bins rather than 3D points (much faster)
	 * @param width the width of the searched area
	 * @param height the height of the searched area
	 * @param pivotInRefProject optional: if not null, the method will search for a circle having this as its center.
	 * @param algoResultPath optional: path to output image results, typically used for debugging
	 * @param seedCirclePrefix optional: name prefix for debugging images
	 */
	@Deprecated
	private static RvCircleSearchElement tryFindCircleInApproxPlane_ONLY_USED_IN_DETECT_SNAKE(RvCartesianSystem cartPlaneInRefProject,
			double width, double height, Point3d pivotInRefProject, RvProject refProject, 
			List<IRvSpatialIndexingRecord> recordsInRefProject,
			RvAlgoCircleSearchParameters circleSearchParams, Path algoResultPath, String seedCirclePrefix, boolean bSaveImageOnlyIfFoundCircle,
			double circleSearchCellSize, double circleSearchThickness, double circleScoreThreshold,
			double radiusMinAllowed, double radiusMaxAllowed, int circleSearchNbPointsMin)
	{	
		// Search for the best circle that can be drawn into this face. We will reject it later if its size is not compatible with our expectation
		RvCircleSearchResult thisFaceResultMgr = RvCircleSearchResult.findCirclesInClippingPolygon(cartPlaneInRefProject, 
				width, height, refProject, recordsInRefProject, circleScoreThreshold, 0.0, algoResultPath, 
				seedCirclePrefix, bSaveImageOnlyIfFoundCircle, pivotInRefProject, circleSearchCellSize, circleSearchThickness, 
				radiusMinAllowed, radiusMaxAllowed, circleSearchNbPointsMin);
		// A null search result and a result without a cartesian system are both treated as "no
		// circle".
		List<RvCircleSearchElement> circlesFound = thisFaceResultMgr != null ? thisFaceResultMgr.getCirclesFound() : null;
		RvCartesianSystem cartesianThisFace = thisFaceResultMgr != null ? thisFaceResultMgr.getCartesian() : null;

		if (RvUtil.isNullOrEmpty(circlesFound) || cartesianThisFace == null)
			return null;

		RvCircleSearchElement circleFoundInfoInRefProject = null;
		// If a pivotInRefProject is specified, we take the first acceptable circle
		if (pivotInRefProject != null)
		{
			for (RvCircleSearchElement circleInfo : circlesFound)
			{
				// Null entries in the result list are skipped rather than failing. Only the radius
				// decides validity here.
				boolean bIsValidCircle = circleInfo != null ? circleSearchParams.isValidCircle(circleInfo.r) : false;
				if (bIsValidCircle)
				{
					circleFoundInfoInRefProject = circleInfo;
					break;
				}
			}
		}
		// Otherwise we only look at the first acceptable circle, kept if its center distance is finite
		else
		{
			double dmin = Double.POSITIVE_INFINITY;
			for (RvCircleSearchElement circleInfo : circlesFound)
			{
				boolean bIsValidCircle = circleInfo != null ? circleSearchParams.isValidCircle(circleInfo.r) : false;
				if (bIsValidCircle)
				{
					// Because of the break below, the loop stops at the first valid circle, so
					// dmin is only ever compared against infinity and that first valid circle is
					// what gets returned.
					double d = Math.sqrt(circleInfo.cu * circleInfo.cu + circleInfo.cv * circleInfo.cv);
					if (d < dmin)
					{
						dmin = d;
						circleFoundInfoInRefProject = circleInfo;
					}
					break;
				}
			}
		}

		return circleFoundInfoInRefProject;
	}








	/**
	 * Search a circle attached to a given approximate searchPivotInDestProject.
	 * 1. We take all neighbor points within a given searchRadius. 
	 * 2. We search remarkable axis and, in particular, the preferred axes returned by estimateHypotheticCylinderAxisUsingRegionGrowth(). 
	 * 3. For each of these axes, we try searching for a circle in this plane
	 * 
	 * @param circleSearchCellSize precision we search for this circle. 
	 * @param circleSearchThickness precision we search for this circle. 
	 * @param circleSearchParam the allowable range of radius
	 * @param destProject the project "material" we want to search. Originally designed to search into the Snake cloud.
	 * @param algoResultPath optional: path to output image results, typically used for debugging
	 * @param searchPrefixName optional: name prefix for debugging images
	 */
	@Deprecated
	public static RvCircleSearchElement tryFindCircleAttachedToThisPoint_ONLY_USED_IN_DETECT_SNAKE(Point3d searchPivotInDestProject, double searchRadius, double circleSearchCellSize, double circleSearchThickness,
			RvAlgoCircleSearchParameters circleSearchParam,
			RvProject destProject, List<RvSpatialIndexingHelper> spatialIndexingHelpers,
			List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask, int mask, 
			Path algoResultPath, String searchPrefixName, boolean bSaveImageOnlyIfFoundCircle,
			Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes, int searchPointsNbAncestorsFromLeaf)
	{
		// The constructor reference sets the record type the neighbour points are collected as.
		List<IRvSpatialIndexingRecord> ptsInitialSearchArea =
				RvUtilPointCloud.getNeighborPoints(
						searchPivotInDestProject, destProject, searchRadius, null, spatialIndexingHelpers,
						outsideTheseVolumes, bFilteredWithMask, mask, IRvSpatialIndexingRecord.Coord3D::new, 
						searchPointsNbAncestorsFromLeaf, temporarilyLoadedOctreeNodes);
		// An empty neighbourhood returns early, so axis estimation and the per-axis searches never
		// run on zero points.
		if (RvUtil.isNullOrEmpty(ptsInitialSearchArea))
		{
			return null;
		}
		// The radius bounds are passed as 0 and positive infinity. This leaves
		// circleSearchParam.isValidCircle as the only radius restriction applied to the circles
		// found.
		return tryFindCircleUsingRegionGrowth_ONLY_USED_IN_DETECT_SNAKE(searchPivotInDestProject, destProject, ptsInitialSearchArea, circleSearchParam, 
				circleSearchCellSize, circleSearchThickness, RvAlgoSettings.circleScoreThreshold, algoResultPath, searchPrefixName, 
				bSaveImageOnlyIfFoundCircle, 0, Double.POSITIVE_INFINITY, RvAlgoSettings.circleSearchNbPointsMin);
	}
}
