/*
 * Fits a local plane to point-cloud neighbourhoods around a pivot and reports the unit normal, the
 * mean point and a fit score, where lower scores mean a better fit. The core list-based
 * getLocalNormal runs RvAlgo.getNormalBestFit and can repeatedly drop high-scoring points and
 * refit. The other entry points first gather neighbours, either with a sphere-clipped query over
 * spatial indexing helpers or with voxel-grid region growth. They bring those points into one
 * project referential, call the core fit, then optionally snap the normal to a canonical axis and
 * flip it to face a known viewpoint or direction. Instances are plain result holders with public
 * fields, and getBestFitPlane wraps one into a cartesian system.
 */
package util.pointcloud;

import algo.gen.RvAlgo;
import algo.segmentation.IRvVoxel;
import algo.segmentation.RvVoxelGrid;
import algo.segmentation.RvVoxelRegionGrowthResult;

import app.project.RvProject;
import app.project.RvProjectManager;
import app.site.RvSiteStructure;

import demolition.ClippingContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.obj3d.volumes.RvSphereItem;

import octree.RvPointCloudOctreeNode;

import pov.RvLocator;

import rv3D.NotNull;

import tuples.Matrices;
import tuples.Point3;
import tuples.Points;
import tuples.Vectors;

import util.gen.RvHistogram;
import util.gen.RvUtil;
import util.gen.RvUtilStatistics;
import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.indexation.IRvMutableSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;

import volman.RegionContainer;

public class RvPointCloudNormalCalculator {

	/**
	 * Score thresholds for callers to compare against the fit score. Only the super-high value is
	 * used inside this class, as the point where pruning stops.
	 */
	public static final double NORMAL_SCORE_THRESHOLD_SUPER_HIGH_QUALITY = 1e-6;
	public static final double NORMAL_SCORE_THRESHOLD_HIGH_QUALITY = 1e-5;
	public static final double NORMAL_SCORE_THRESHOLD_MEDIUM_QUALITY = 1e-4;
	public static final double NORMAL_SCORE_THRESHOLD_POOR_QUALITY = 1e-2;
	public static final double NORMAL_SCORE_THRESHOLD_ANY = 1.0;

	public static final double neighborRadius10cm = 0.1;

	public Points.Point3d barycenter = null;
	/**
	 * Stays false, with a null normal and infinite score, when the core fit returns early, so
	 * callers test normal or status for "no fit".
	 */
	public boolean status = false;
	public Vectors.Vector3d normal = null;
	public double score = Double.POSITIVE_INFINITY;
	public boolean seemsToBeFlat = false;
	/**
	 * Set to true only by the voxel-grid overload, and only once it has flipped the normal against
	 * a known station position.
	 */
	public boolean trustOrientation = false; // do we assume normal is positive OR NEGATIVE? false: positive only true: has real orientation

	public RvPointCloudNormalCalculator() {
	}
	
    @Override
    public String toString() {
        // A calculator from an early return has no barycenter or normal, so it prints as "NULL".
        if(((barycenter == null) || (normal == null)))
        	return "NULL";
        String str = "n = ("+normal.x+" "+normal.y+" "+normal.z+")"
                         +"; barycenter = ("+barycenter.x+" "+barycenter.y+" "+barycenter.z+")"
                         +"; score = "+score;
        return str;
    }
	
	/**
	 * Calculates the Best Fit plan for a set of neighbors. The set could
	 * be filtered if bOptimize is true (at least up to nbNeighborsMinRequired):
	 * points with higher scores are discarded.
	 *
	 * It is important to note that the normal is not oriented yet.
	 */
	public static RvPointCloudNormalCalculator getLocalNormal(List<?> neighbors,
			int nbNeighborsMinRequired, boolean bOptimize) {

		RvPointCloudNormalCalculator result = new RvPointCloudNormalCalculator();

		// Even with nbNeighborsMinRequired at zero or below, an empty or null list still yields
		// the empty result.
		if((neighbors == null) || neighbors.isEmpty() || (neighbors.size() < nbNeighborsMinRequired)) {
		    return result;
		}

		Vectors.Vector3d bestN = new Vectors.Vector3d(0.0, 0.0, 0.0);
		double[] bestNormal = new double[3];

		double[] barycenter = new double[4];

		// Per-point flags, 1 for kept and 0 for discarded, shared by the fit, the histogram and
		// the final mean so that all three see the same subset.
		short[] pointsActifs = new short[neighbors.size()];
		for (int i = 0; i < neighbors.size(); i++)
			pointsActifs[i] = 1;

		double[] pointsScores = new double[neighbors.size()];

		double score = Double.POSITIVE_INFINITY;

		boolean bDone = false;

		int currNbActifs = pointsActifs.length;
		while (!bDone) {

			// Only flagged points take part; the call fills bestNormal, the four-element
			// barycenter and the per-point scores, and returns the overall fit score.
			score = RvAlgo.getNormalBestFit(neighbors, pointsActifs, pointsScores, bestNormal, barycenter);

			// Pruning only happens when asked for and while the fit is not yet below the
			// super-high-quality threshold; otherwise one fit is final.
			if(bOptimize && !(score < NORMAL_SCORE_THRESHOLD_SUPER_HIGH_QUALITY)	) {

				double percentKeep = 0.5;

				int histoSize = 100;
				RvHistogram histoScoreMgr = new RvHistogram(pointsScores, pointsActifs, histoSize);
				double scoreMin = histoScoreMgr.getHistoXMin();
				int[] histoScore = histoScoreMgr.getHistogram();
				long nbVals = histoScoreMgr.getHistoNbRecords();
				double step = histoScoreMgr.getHistoStep();

				int ctr = 0;
				double scoreCut = 0, scoreCutMaxInterval = 0;
				// Accumulates bin counts until more than half of the recorded scores are covered,
				// keeping that bin's upper edge as the cut. For example, with 40 values and bins
				// of 10, 8 and 5, the count reaches 23 at the third bin, so the cut is scoreMin +
				// 3*step. The last bin is never visited.
				for (int i = 0; i < histoScore.length - 1; i++) {
					scoreCut = scoreMin + (i * step);
					scoreCutMaxInterval = scoreMin + ((i + 1) * step);
					ctr += histoScore[i];
					if(ctr > percentKeep * nbVals) {
						break;
					}
				}

				/*
				 * Discard greater score values, but not too much
				 */
				int nbNewActifs = 0;
				// Limits survivors to half the current active count, rounded down, so 25 active
				// points allow at most 12. Those 12 are the first ones below the cut in list
				// order, not the lowest scores.
				int nbNewActifsMaxAllowed = (int)(currNbActifs * percentKeep);
				for (int i = 0; i < pointsScores.length; i++) {
					if(pointsActifs[i] == 1) {
						if(pointsScores[i] >= scoreCutMaxInterval) {
							pointsActifs[i] = 0;
						}
						else {
						    if(nbNewActifs < nbNewActifsMaxAllowed) {
						    	nbNewActifs++;
						    }
						    else {
						    	pointsActifs[i] = 0;
						    }
						}
					}
				}

				// When too few points survive, the loop ends without refitting, so score and
				// normal come from the previous fit, while the flags already hold the reduced set.
				if(nbNewActifs < nbNeighborsMinRequired) {
					bDone = true;
				}
				else {
					currNbActifs = nbNewActifs;
				}

			}
			else {
				bDone = true;
			}
		}

		bestN.set(bestNormal);

		/*
		 * NB> the sign is arbitrary
		 */
		bestN.normalize();

		double[] meanPoint = new double[3];
		// The reported barycenter is the mean of the points still flagged, not the barycenter
		// array filled by the fit.
		RvUtilStatistics.getMeanValue(neighbors, pointsActifs, meanPoint);
		result.barycenter = new Points.Point3d(meanPoint[0], meanPoint[1], meanPoint[2]);
		result.status = true;
		result.normal = bestN;
		result.score = score;

		pointsScores = null;
		pointsActifs = null;
		bestNormal = null;

		return result;
	}

    /**
     * Gathers points within neighborRadius of the pivot from every helper and expresses them in
     * pivotRefProject. It fits them, optionally snaps the normal to an axis, and turns the normal
     * towards a scanner locator when one is found.
     */
    public static RvPointCloudNormalCalculator getLocalNormal(
	    Point3 pivot,
	    RvProject pivotRefProject,
	    double neighborRadius,
	    List<RvSpatialIndexingHelper> spatialIndexingHelpers, 
	    int searchPointsNbAncestorsFromLeaf, 
	    List<RegionContainer> outsideTheseVolumes,
	    boolean bFilteredWithMask,
	    int mask,
	    boolean bAdjustToCanonicalAxis,
	    boolean bOptimizeNormal) {

	// set Embedding sphere around searched pivot
	RvSphereItem embeddingSphere = new RvSphereItem(null, pivotRefProject);
	// The sphere is defined in pivotRefProject; the helpers may live in other referentials, and
	// the query gets it as a clipping container.
	embeddingSphere.setRadius_DUM(neighborRadius, false);
	embeddingSphere.setCenter(pivot, pivotRefProject, false);
	embeddingSphere.calculateInnerFields();

	// find neighborhood points
	Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = null;
	List<RegionContainer> insideTheseVolumes = new ArrayList<>();
	insideTheseVolumes.add(new ClippingContainer(embeddingSphere));
	Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> seedNormalPointMap = 
		RvUtilPointCloud.getPoints(
		    insideTheseVolumes, 
		    spatialIndexingHelpers, // built in another referential
		    outsideTheseVolumes, 
		    searchPointsNbAncestorsFromLeaf, 
		    bFilteredWithMask, 
		    mask,
		    null,
		    0,
		    IRvSpatialIndexingRecord.Default::new, 
		    temporarilyLoadedOctreeNodes);

	// The core fit never returns null, so a null result from this overload means the point query
	// itself failed.
	if(seedNormalPointMap == null) {
	    return null;
	}
	
	/*
	 * Extract seeds points in the reference project referential
	 */
	Points.Point3d visibleFromHereInRefProject = null;
	List<IRvSpatialIndexingRecord> seedNormalPointsInRefProject = new ArrayList<>();
	for(Map.Entry<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> entry : seedNormalPointMap.entrySet()) {

	    RvSpatialIndexingHelper sih = entry.getKey();
	    List<IRvSpatialIndexingRecord> records = entry.getValue();
	    if(RvUtil.isNullOrEmpty(records)) {
		continue;
	    }
	    RvProject project = sih.getProject();
	    // The viewpoint is taken from the first record, in the first project with a site
	    // structure, whose id resolves to a locator. Its centre is converted into pivotRefProject
	    // for the orientation step below.
	    if((project != null) && (visibleFromHereInRefProject == null)) {
		RvSiteStructure siteStructure = project.getRelatedSiteStructure();
		if(siteStructure != null) {
		    for(IRvSpatialIndexingRecord record : records) {
			RvLocator locator = siteStructure.getLocatorById(record.getId());
			if(locator == null) {
			    continue;
			}
			visibleFromHereInRefProject = RvProjectManager.getPoint(locator.getCenter(), project, pivotRefProject);
			break;
		    }
		}
	    }
	    // Records are cloned before being transformed, so the helper's own records keep their
	    // original coordinates; without a matrix they are added unchanged.
	    Matrices.Mat4d mtx = RvProjectManager.getTransitionMatrix(project, pivotRefProject);
	    if(mtx != null) {
		IRvMutableSpatialIndexingRecord recInDestProject;
		for(IRvSpatialIndexingRecord record : records) {
		    recInDestProject = IRvMutableSpatialIndexingRecord.cloneAsMutable(record);
		    recInDestProject.applyTransform(mtx);
		    seedNormalPointsInRefProject.add(recInDestProject);
		}
	    }
	    else {
		seedNormalPointsInRefProject.addAll(records);
	    }
	}
	
	// The required count scales with the gathered set. For example, with an absolute minimum of 10
	// and a ratio of 0.3, 100 gathered points require 30 to survive pruning.
	int nbPtsMinAllowed = Math.max(
	    settings.RvAlgoSettings.nbPtsMinNeededForNormalCalculation, 
	    (int)(settings.RvAlgoSettings.normalCalculationPointsMinRatio * seedNormalPointsInRefProject.size())
	);

	// compute local normal in reference referential
	RvPointCloudNormalCalculator calculatorInRefProject = getLocalNormal(
		seedNormalPointsInRefProject, 
		nbPtsMinAllowed, 
		bOptimizeNormal);
	if((calculatorInRefProject == null) || (calculatorInRefProject.normal == null)) {
	    return null;
	}
	if(bAdjustToCanonicalAxis) {
	    RvUtilGeom.magnetizeNormal(calculatorInRefProject.normal,
		    settings.RvAlgoSettings.magnetAngularThresholdCos);
	}
	// The vector runs from the viewpoint to the pivot, so flipping on a positive dot product
	// leaves the normal facing the viewpoint. trustOrientation is not set here.
	if(visibleFromHereInRefProject != null) {
	    Vectors.Vector3d towards = RvUtilGeom.vecteur(visibleFromHereInRefProject, pivot);
	    if(RvUtilGeom.produitScalaire(calculatorInRefProject.normal, towards) > 0) {
		calculatorInRefProject.normal.negate();
	    }
	}
	return calculatorInRefProject;
    }

    /**
     * Region growth in voxel grid + calculation of local normal. Computed within point cloud referential.
     */
    public static RvPointCloudNormalCalculator calculateLocalNormalUsingRegionGrowth(
	    @NotNull
	    Points.Point3d pivot,
	    RvProject project,
	    double voxelSize,
	    List<IRvSpatialIndexingRecord> pointSet) {

	// Region growth must return at least the configured minimum number of points; the same minimum
	// is passed to the fit, which runs without pruning and leaves the sign arbitrary.
	int nbPtsNeeded = settings.RvAlgoSettings.nbPtsMinNeededForNormalCalculation;
	List<IRvSpatialIndexingRecord> neighbors = RvVoxelGrid.getNeighborsUsingRegionGrowth(
		pivot, 
		project, 
		100, // neighborRadius
		voxelSize, // voxelSize
		pointSet, 
		nbPtsNeeded);// nbPtsNeeded
	if((neighbors == null) || (neighbors.size() < nbPtsNeeded)) {
	    Rvlog.logger.error("No significant neighbors found!");
	    return null;
	}
	return getLocalNormal(neighbors, nbPtsNeeded, false);
    }

    /**
     * In the context of local normal calculation with a voxel grid : determines neighborhood using a Voxel grid and
     * Region Growth, starting from 'pivot'. Contrary to {@link #calculateLocalNormalUsingRegionGrowth(Points.Point3d, RvProject, double, java.util.List)}
     * (which works in any referential), this version works specifically in a point-cloud referential. Computed normal is
     * also expressed in this point cloud referential.
     */
    public static RvPointCloudNormalCalculator calculateLocalNormalUsingRegionGrowth(
	    @NotNull
	    RvSpatialIndexingHelper  sih,
	     @NotNull
	    Points.Point3d           searchPivot, // in PC referential
	    int                      pivotLocId, // for viewer detection
	    double                   searchRadiusForNormal, // in PC referential
	    int                      nbPtsMinForNormal,
	    double                   voxelSize) { // in PC referential
	
    	// Scales the cell search range with the grid, so a voxelSize of 0.02 searches up to 0.6
    	// from the pivot.
    	double neighborRangeAdaptive = 30 * voxelSize; // makes very small search ranges work, radius is in meters
    	
		/*
		 * Retrieve original neighbors in PC referential
		 */
		RvProject                                  project      = sih.getProject();
		RvSiteStructure                            siteStructure= project != null ? project.getRelatedSiteStructure() : null;
	    List<IRvSpatialIndexingRecord>             neighbors = null;
	    Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = new HashMap<>();
	    List<RvSpatialIndexingHelper> spatialIndexingHelpers = new ArrayList<>();
	    spatialIndexingHelpers.add(sih);
    	neighbors = RvUtilPointCloud.getNeighborPoints(
	    		searchPivot, 
	    		project,
	    		searchRadiusForNormal, // neighborRadius
	    		null, // List<RegionContainer> excludedVolumes
	    		spatialIndexingHelpers, // List<RvSpatialIndexingHelper> spatialIndexingHelpers
	    		null, // List<RegionContainer> outsideTheseVolumes
	    		false, // boolean bUseMask, 
	    		0, // int mask, 
	    		IRvSpatialIndexingRecord.Coord3D::new, // Returned IRvSpatialIndexingRecord type
	    		0, //nbAncestorsMinorEquals
	    		temporarilyLoadedOctreeNodes);
	    // Nodes loaded for the query are released straight away; the returned Coord3D records are
	    // used after that.
	    RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
	    if(RvUtil.isNullOrEmpty(neighbors)
	    		|| (neighbors.size() < nbPtsMinForNormal)) {
			Rvlog.logger.debug("..... not enough neighbors (" + ((neighbors == null) ? 0 : neighbors.size()) + ")");
	    	return null;
	    }
    	
    	/*
    	 * Create voxel grid in PC referential
    	 */
		RvVoxelGrid griddedLocalPointCloud = new RvVoxelGrid(
			100, // grid precision
			voxelSize, 
			neighbors, 
			project);
		// The grid must be compiled before cells can be queried or grown.
		griddedLocalPointCloud.compile();
		
    	/*
    	 * Query closest non-empty cell to the pivot
    	 */
		IRvVoxel pivotCellInDestProject = griddedLocalPointCloud.getClosestNonEmptyCell(searchPivot, neighborRangeAdaptive);
		// Returns null when no occupied cell lies within the adaptive range of the pivot.
		if(pivotCellInDestProject == null) {
			Rvlog.logger.debug("No pivot cell found!");
			return null;
		}
		
        /*
         * Grow region based on pivot
         */
        RvVoxelRegionGrowthResult regionGrowthResult = new RvVoxelRegionGrowthResult(griddedLocalPointCloud, pivotCellInDestProject);
        // Growth starts from the pivot cell, and the same count is passed as both the wanted and
        // the needed number of points.
        List<IRvSpatialIndexingRecord> neighborsRetained = regionGrowthResult.startGrowingAndGetNeighbors(
	    		nbPtsMinForNormal, // int nbPtsWanted, 
	    		nbPtsMinForNormal // int nbPtsNeeded
        );
        if(neighborsRetained == null) {
        	return null;
        }
	    
    	/*
    	 * Fit plane to neigborhood
    	 */
	    RvPointCloudNormalCalculator calculator = getLocalNormal(
			neighborsRetained, // List<?> neighbors, 
			nbPtsMinForNormal, // int nbNeighborsMinRequired,
			false); // boolean bOptimize
        
        if((calculator == null) || (calculator.normal == null)) {
        	return null;
        }
        
        /*
	     * Orientate normal towards the viewer
	     */
        RvLocator locator = (siteStructure != null) ? siteStructure.getLocatorById(pivotLocId) : null;
        // Flipping against the station-to-pivot vector makes the normal face the scanner station.
        // Only then is the orientation marked as trusted.
        if(locator != null) {
        	Vectors.Vector3d fromStationToPivot = RvUtilGeom.vecteur(locator.position(), searchPivot);
			if(RvUtilGeom.produitScalaire(calculator.normal, fromStationToPivot) > 0) {
				calculator.normal.negate();
			}
			calculator.trustOrientation = true;
        }
        return calculator;
    }

    /**
     * Version with root SIH. This uses a rather slow octree search based on sphere embedding
     * pivot. 
     */
	public static RvPointCloudNormalCalculator getLocalNormal(Points.Point3d pivot, double neighborRadius,
			RvSpatialIndexingHelper SIH, boolean bMagnetizeToCanonicalAxis) {
		// Null inputs give null rather than an empty calculator.
		if((pivot == null) || (SIH == null)) {
			return null;
		}
		List<RvSpatialIndexingHelper> spatialIndexingHelpers = new ArrayList<>();
		spatialIndexingHelpers.add(SIH);
		// Uses the helper's own project as the referential, searches two ancestors up from the
		// leaves, applies no exclusion volumes and no mask, and always enables pruning.
		return getLocalNormal(pivot, SIH.getRelatedProject(), 
				neighborRadius, spatialIndexingHelpers, 
				2, null, false, 0, 
				bMagnetizeToCanonicalAxis, true);
	}
    
	/**
	 * Calculates best fit plane directly within destProject referential, and normal orientation with 'pivotTowards' if
	 * passed.
	 */
	public static RvCartesianSystem getBestFitPlane(
	    Points.Point3d                         pivot,
	    Vectors.Vector3d                       pivotTowards,
	    RvProject                               pivotRefProject,
	    RvProject                              destProject,
	    double                                 neighborRadius,
	    List<RvSpatialIndexingHelper>           spatialIndexingHelpers,
	    int                                    searchPointsNbAncestorsFromLeaf,
	    List<RegionContainer>                  excludedVolumes,
	    boolean                                bFilteredWithMask,
	    int                                    mask,
	    boolean                                bMagnetizeToCanonicalAxis,
	    boolean                                bOptimizeNormal,
	    double                                 normalScoreThreshold) {

	//
	// calculate local normal in destProject referential
	//
	Points.Point3d pivotInDestProject = RvProjectManager.getPoint(pivot, pivotRefProject, destProject);
	// The pivot and the direction are both converted into destProject, so the fit and the
	// orientation test share one referential.
	Vectors.Vector3d pivotTowardsInDestProject = RvProjectManager.getVector(pivotTowards, pivotRefProject, destProject);
	RvPointCloudNormalCalculator calculatorInDestProject = getLocalNormal(	pivotInDestProject, 
						destProject, // reference referential
						neighborRadius, 
						spatialIndexingHelpers, 
						searchPointsNbAncestorsFromLeaf, 
						excludedVolumes, 
						bFilteredWithMask, 
						mask, 
						bMagnetizeToCanonicalAxis, 
						bOptimizeNormal);
	// Rejects fits worse than the caller's threshold, so with a threshold of 1e-4 a score of 3e-4
	// gives null.
	if(
	    (calculatorInDestProject == null)
	    || (calculatorInDestProject.normal == null)
	    || (calculatorInDestProject.score > normalScoreThreshold)) {
	    return null;
	}
	// Works on a copy so the calculator's normal is left untouched. When a direction is given, the
	// sign is forced to agree with it, overriding any orientation from the locator.
	Vectors.Vector3d orientedNormal = new Vectors.Vector3d(calculatorInDestProject.normal);
	if(pivotTowardsInDestProject != null) {
	    if(RvUtilGeom.produitScalaire(orientedNormal, pivotTowardsInDestProject) < 0) {
		orientedNormal.negate();
	    }
	}
	//
	// axis
	//
	RvCartesianSystem cartesianInDestProject = new RvCartesianSystem();
	cartesianInDestProject.setOrigin(pivotInDestProject);
	// The oriented normal becomes the vertical axis, and the origin is the converted pivot rather
	// than the fitted barycenter.
	cartesianInDestProject.setVerticalAxis(orientedNormal, false);
	return cartesianInDestProject;
    }

}
