/*
 * Fits planes to point-cloud data and turns a detected plane into a polygon item. Least-squares
 * fitting uses three parameters (theta, phi, p): the plane normal comes from the two angles, and p
 * is the plane's offset along that normal. Single-plane detection runs detectStructurePlane, then
 * detectPolygonWithHoles, then doSlabDetection, which fits a local plane around the pivot.
 * propagateWithSlabAreaMethod then grows slab areas over that plane, and getPrimitivePolygon
 * converts the retained slabs into a contour with holes. Progress goes out as PropagationOperation
 * events through RvDetectionFactory. Separately, detectPossiblePlaneAreas gathers low-residual
 * normals from octree seeds, and clusterizeCandidatePlanes merges them into planes keyed by a
 * local frame.
 */
package algo.detection;

import unnamed.PropertyMap;
import unnamed.AppPaths;
import unnamed.Config;
import unnamed.Phase;
import unnamed.PropagationOperation;
import unnamed.ReportTask;
import unnamed.Status;
import algo.detection.RvDetectionFactory.RvDetectionJob;
import algo.primitives.RvAlgoPolygon;
import algo.segmentation.RvCell2D;
import algo.segmentation.RvGrid2D;
import algo.segmentation.RvSlab2D_Boolean;
import algo.segmentation.RvSlabArea;
import algo.segmentation.RvSlabDetectionResult;

import app.appstate.RvAppState;
import app.appstate.RvAppState.OperationType;
import app.appstate.RvSelectionManager;
import app.de.RvDE;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.RvDEItemGroup;
import app.deitem.RvDEItemHelper;
import app.deitem.RvElementStatusFlag;
import app.group.RvGroupStructure;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.project.RvProjectManager;

import demolition.ClippingContainer;

import io.project.IRvProject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javafx.util.Pair;

import object.obj3d.lines.RvLineItem;
import object.obj3d.volumes.RvGenericBoxItem;
import object.obj3d.volumes.RvMeshItem;

import octree.RvPointCloudOctree;
import octree.RvPointCloudOctreeNode;

import rv3D.NotNull;
import rv3D.Nullable;

import settings.RvAlgoSettings;

import tag.object.RvSegmentationItemHelper;

import tuples.Point2;
import tuples.Point3;
import tuples.Points.Point2d;
import tuples.Points.Point2f;
import tuples.Points.Point2i;
import tuples.Points.Point3d;
import tuples.Points.Point3f;
import tuples.Vector3;
import tuples.Vectors.Vector3d;

import util.gen.RvArrayPoint3f;
import util.gen.RvBoundingBox;
import util.gen.RvBoundingBox2D;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;
import util.model.RvIndexedGroup;
import util.model.primitives.RvPrimIndexedMesh;
import util.model.primitives.RvPrimPolygon;
import util.model.primitives.RvPrimitive;
import util.pointcloud.RvPointCloudNormalCalculator;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

/**
 * CE PEUT ETRE TRES LONG!
 */
public class RvAlgoPlaneDetection extends RvMeanSquareFitParameters {
	/**
	 * Identifier that classId() hands back for this fitter type.
	 */
	public static final int classId = 100004 ;
	/**
	 * Compared, in square metres, against the bounding box of retained slabs (slab index span
	 * times slab size on each axis); exceeding it only produces a debug message.
	 */
	private static final float LARGE_SURFACE_THRESHOLD = 500f ;	//m2
	/**
	 * Number of fitted parameters passed to initialize: theta, phi and p, addressed by the three
	 * index constants below.
	 */
	public static final int searchDim = 3;	// dimension de l'espace de recherche

	/**
	 * Positions in the parameter array; toStandardParameters fills them and deriveePartielleFast
	 * dispatches on them.
	 */
	public static final int index_theta = 0;
	public static final int index_phi = 1;
	public static final int index_p = 2;

	private record PlaneResult(@NotNull RvCartesianSystem cartesian, Point2d min, Point2d max) {}

	@Override
	public int classId() {
		return classId;
	}
	
	/**
	 * Constructeur classique
	 *
	 */
	public RvAlgoPlaneDetection () {
		// initialization
		initialize(searchDim);
	}

	/**
	 * Version "Fast" de la méthode
	 */
	@Override
	public double deriveePartielleFast(int i, double x, double y, double z, double[] parameters, double[] supportParams, double D) {
		// Any index other than the three plane parameters yields a zero derivative, so it has no
		// influence on the fit.
		switch (i) {
			case index_theta:
				return deriveeThetaPlaneFast(x, y, z, parameters, supportParams, D);
			case index_phi:
				return deriveePhiPlaneFast(x, y, z, parameters, supportParams, D);
			case index_p:
				return deriveePPlaneFast(x, y, z, parameters, supportParams, D);
			default:
				return 0.0;
		}
	}

	/**
	 * Retourne la distance signee d'un point (de coordonnees x, y, z)
	 * a la primitive courante
	 *
	 * @param x
	 * @param y
	 * @param z
	 * @param parameters
	 * @param supportParams
	 * @return
	 */
	@Override
	public double distanceSigneeFast(double x, double y, double z, double[] parameters, double[] supportParams, double D1) {
		// D1 is taken as the point's projection onto the plane normal, so the signed distance is
		// that projection minus the offset p. For example, with p = 2 and a caller passing D1 = 5
		// for a point, the result is 3; a point on the other side with D1 = 1 gives -1.
		return D1- parameters[index_p];

	}

	@Override
	public double distanceToCenter(double x, double y, double z, double[] parameters, double[] supportParams) {
		// Indices 0..2 of the support array hold the direction u that toStandardParameters also
		// uses to compute p. The result is therefore the point's coordinate along that direction,
		// which feeds D1 in distanceSigneeFast.
		double ux = supportParams[0];
		double uy = supportParams[1];
		double uz = supportParams[2];
		return (x * ux) + (y * uy) + (z * uz);
	}

	@Override
	public double[] calculateSupportParameters(double[] parameters) {
		// The support frame is rebuilt from the current theta and phi. The derivative methods read
		// indices 0..8 and 13 of the returned array, so their layout must match what
		// getCartesianSystemSupportParameters produces.
		return RvAlgoCylinderLevenbergMarquardt.getCartesianSystemSupportParameters(parameters[index_theta], parameters[index_phi]);
	}

	/**
	 * Retourne la derivee partielle suivant theta du plan courant
	 *
	 * @param x
	 * @param y
	 * @param z
	 * @param parameters
	 * @param supportParams
	 * @return
	 */
	private static double deriveeThetaPlaneFast(double x, double y, double z, double[] parameters, double[] supportParams, double D1) {
		// The theta derivative is the dot product of the point with the vector stored at support
		// indices 3..5. The parameter array and D1 are not read.
		double vx = supportParams[3];
		double vy = supportParams[4];
		double vz = supportParams[5];

		double PscalV = RvUtilGeom.produitScalaire(x, y, z, vx, vy, vz);
		return PscalV;

	}
	
	/**
	 * Retourne la derivee partielle suivant phi du plan courant
	 *
	 * @param x
	 * @param y
	 * @param z
	 * @param parameters
	 * @param supportParams
	 * @return
	 */
	private static double deriveePhiPlaneFast(double x, double y, double z, double[] parameters, double[] supportParams, double D1) {
		// The phi derivative is the dot product with the vector at indices 6..8, scaled by the
		// value at index 13. For example, point (2,0,0), w = (1,0,0) and a stored sine of 0.5 give
		// 1.0.
		double wx = supportParams[6];
		double wy = supportParams[7];
		double wz = supportParams[8];
		double sinTheta = supportParams[13];

		double PscalW = RvUtilGeom.produitScalaire(x, y, z, wx, wy, wz);
		return sinTheta * PscalW;

	}

	/**
	 * Retourne la derivee partielle suivant p du plan courant
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param parameters
	 * @param supportParams
	 * @return
	 */
	private static double deriveePPlaneFast(double x, double y, double z, double[] parameters, double[] supportParams, double D) {
		// p enters the distance as D1 - p, so its partial derivative is the constant -1 for every
		// point.
		return -1;
	}
	
	/**
	 * Builds a fresh fitter, seeds it with (theta, phi, p) derived from the point and normal
	 * estimate, and runs Levenberg-Marquardt over pts, with pointsActifs passed along. Returns the
	 * fitter holding the refined parameters, or null when the point, normal or point list is
	 * missing or empty.
	 */
	public static RvMeanSquareFitParameters doLevenbergMarquardt(Point3d aPointOnThePlane, Vector3d aNormalEstimates, List<IRvSpatialIndexingRecord> pts, short[] pointsActifs) {
		if (aPointOnThePlane == null || aNormalEstimates == null || RvUtil.isNullOrEmpty(pts)) {
			return null;
		}

		RvMeanSquareFitParameters param = new RvAlgoPlaneDetection();

		// The initial parameters must be set before the iterative method runs, because it starts
		// from them.
		double[] parametresInitiaux = toStandardParameters(aPointOnThePlane.x, aPointOnThePlane.y, aPointOnThePlane.z, aNormalEstimates.x, aNormalEstimates.y, aNormalEstimates.z);
		param.setParameters(parametresInitiaux);

		// One score slot per point is allocated for the solver to fill; the scores are not
		// returned to the caller.
		double[] pointsScores = new double[pts.size()];
		param.methodeLevenbergMarquardt(pts, pointsActifs, pointsScores);

		return param;
	}
	
	/**
	 * Compute standard plane parameters (theta, phi, d)
	 * from a point on the plane and the normal.
	 * 
	 * @param px
	 * @param py
	 * @param pz
	 * @param towardsx
	 * @param towardsy
	 * @param towardsz
	 * @return
	 */
	public static double[] toStandardParameters(double px, double py, double pz, double towardsx, double towardsy, double towardsz) {
		// Theta and phi are read from indices 16 and 17 of the support array built from the given
		// direction. p is the dot product of the point with the direction u at indices 0..2. For
		// example, if u comes back as (0,0,1), the point (1,1,3) gives p = 3.
		double[] params = new double[3];

		double[] supportParams = RvAlgoCylinderLevenbergMarquardt.getCartesianSystemSupportParameters(towardsx, towardsy, towardsz);
		double theta = supportParams[16];
		double phi = supportParams[17];
		double ux = supportParams[0];
		double uy = supportParams[1];
		double uz = supportParams[2];

		params[index_theta] = theta;
		params[index_phi] = phi;
		params[index_p] = (px * ux) + (py * uy) + (pz * uz);

		return params;
	}

	/**
	 * 
	 * select the form associated with the pivot and builds its polygon
	 * (with holes if required).
	 * 
	 * @param cartesian
	 * @param formSlabs
	 * @param formBB
	 * @param slabSize
	 * @param pivot
	 * @param nbCellsMinPerHole
	 * @param bSimplifyPolygon
	 * @param bWithHoles
	 * @param bRectangular
	 * @param algoResultPath
	 * @return
	 */
	private static RvPrimPolygon getPrimitivePolygon(
			RvCartesianSystem cartesian, 
			List<RvSlab2D_Boolean> formSlabs, 
			RvBoundingBox2D formBB, 
			double slabSize, 
			Point3f pivot, 
			int nbCellsMinPerHole, 
			boolean bSimplifyPolygon, 
			boolean bWithHoles, 
			boolean bRectangular, 
			Path algoResultPath) {

		// Timestamp used for the debug timings below; it is reset after the polygon extraction
		// step.
		long time = System.currentTimeMillis();

		// The grid is built from the retained slabs and their slab-index bounding box; if no grid
		// can be built, no polygon is produced.
		RvGrid2D grid = RvGrid2D.createAndProcessGrid_mosaiq(cartesian, formSlabs, formBB, slabSize, algoResultPath);
		if (grid == null) {
			Rvlog.logger.debug("getPrimitivePolygon : couldn't create grid_mosaiq");
			return null;
		}

		// This flag is fixed to false here, so the form's cells always come from the distinctForms
		// map rather than from a pivot-centred walk.
		boolean bSpreadingFromPivot = false;

		// The pivot is expressed in plane-local coordinates to find its grid cell. A form index of
		// -1 marks a cell with no data, so there is no form to outline.
		Point3f pivot_cart = cartesian.globalToLocal(pivot);
		RvCell2D pivotCell = grid.getConcernedCell(pivot_cart.x, pivot_cart.y);
		if (pivotCell == null || pivotCell.getFormIndex() == -1) {
			Rvlog.logger.debug("getPrimitivePolygon : pivotCell_mosaiq is null or attached to no data");
			return null;
		}

		// pour l'instant on ne retponds que sur la forme principale.
		int formId = pivotCell.getFormIndex();
		// Only the form containing the pivot is kept in the grid, so later steps ignore other
		// disconnected forms on the same plane.
		List<Integer> formIds = new ArrayList<>();
		formIds.add(formId);
		grid.restrictTo(formIds);

		if (bSimplifyPolygon) {
			// When simplifying, the grid is first cropped from its borders using a fill ratio of
			// 0.2.
			double fillRatioThreshold = 0.2;
			grid.cropFromBorders(fillRatioThreshold);
		}

		// distinctForms is looked up by form index; a missing key gives null, which aborts the
		// extraction.
		List<RvCell2D> formCells = bSpreadingFromPivot ? 
			grid.getCentricOrganizedFormCells(pivotCell) : 
			grid.distinctForms().get(formId);

		if (formCells == null) {
			Rvlog.logger.debug("getPrimitivePolygon : centric organized form is empty (no cell found) ");
			return null;
		}

		Rvlog.logger.debug("getPrimitivePolygon : starting getFormPolygonalDescriptionWithHoles ");
		// A debug output folder is derived only when a result path was supplied; otherwise null is
		// passed down.
		Path resultPath = algoResultPath != null ? algoResultPath.resolve("topoResult_holes_form") : null;
		// The returned list holds the outer contour first and the holes after it, which the log
		// below relies on when it counts size - 1 holes.
		List<RvArrayPoint3f> polygonAndHoles = grid.getFormPolygonalDescriptionWithHoles(formCells, cartesian, nbCellsMinPerHole, bWithHoles, bRectangular, resultPath != null ? resultPath.toString() : null);
		Rvlog.logger.debug("getPrimitivePolygon : grid_mosaiq.getFormPolygonalDescriptionWithHoles took " + (System.currentTimeMillis() - time) + " ms");

		time = System.currentTimeMillis();

		if (polygonAndHoles == null || polygonAndHoles.isEmpty()) {
			Rvlog.logger.debug("getPrimitivePolygon : unable to get form polygonal description ");
			return null;
		}
		
		Rvlog.logger.debug("Création du polygone à trous" + (polygonAndHoles.size() > 1 ? " : " + (polygonAndHoles.size() - 1) + " trous" : ""));

		double size = slabSize / 16;
		double xmin = formBB.min().x * slabSize;
		double xmax = formBB.max().x * slabSize;
		double ymin = formBB.min().y * slabSize;
		double ymax = formBB.max().y * slabSize;
		int nbCellsX = (int) ((xmax - xmin + 1) / size);
		int nbCellsY = (int) ((ymax - ymin + 1) / size);


		// reprojection des points dans le plan
		List<RvArrayPoint3f> polygonAndHoles_corr = new ArrayList<>();
		// Each vertex is replaced by its orthogonal projection onto the plane: its local x and y
		// are kept and its local z is forced to 0 before converting back to global. For example,
		// local (2, 3, 0.04) becomes local (2, 3, 0).
		for (RvArrayPoint3f lst: polygonAndHoles) {
			RvArrayPoint3f lst_corr = new RvArrayPoint3f();
			polygonAndHoles_corr.add(lst_corr);
			for (int k=0 ; k<lst.size() ; k++) {
				Point3f pt = lst.get(k);
				double xcart = cartesian.getLocalX(pt.x, pt.y, pt.z);
				double ycart = cartesian.getLocalY(pt.x, pt.y, pt.z);
				lst_corr.add(new Point3f (cartesian.localToGlobal(xcart, ycart, 0)));
			}

		}

		// simplification eventuelle des contours
		List<RvArrayPoint3f> polygonAndHoles_corr_simplifies = new ArrayList<RvArrayPoint3f>();
		for (RvArrayPoint3f lst: polygonAndHoles_corr) {
			// A ring that ends with 3 or fewer points after optional simplification is dropped. If
			// that happens to the first ring (the outer contour), the method returns null because
			// there is no contour. A collapsed hole later in the list is simply skipped.
			RvArrayPoint3f lst_corr_simplifiee = bSimplifyPolygon ? RvAlgoPolygon.getSimplifiedPolygon(lst, false) : lst;
			if (lst_corr_simplifiee.size() <= 3)  {
				if (RvUtil.isNullOrEmpty(polygonAndHoles_corr_simplifies))  {
					return null;
				}
			} else  {
				if (RvUtil.isNullOrEmpty(polygonAndHoles_corr_simplifies)) {
					polygonAndHoles_corr_simplifies.add(lst_corr_simplifiee);
				}
				else {
					polygonAndHoles_corr_simplifies.add(lst_corr_simplifiee);
				}

			}
		}

		// The polygon is created with a null argument and takes the projected, simplified rings
		// directly as its contour and holes.
		RvPrimPolygon primPoly = new RvPrimPolygon(null);
		primPoly.contourAndHoles = polygonAndHoles_corr_simplifies;
		Rvlog.logger.debug("Simplification du polygone : took " + (System.currentTimeMillis() - time) + " ms");
		time = System.currentTimeMillis();
		return primPoly;
	}

	/**
	 * 
	 * Detects plane and extracts corresponding polygon 
	 * with a given amount of holes, depending on true/false
	 * parameter 'bWithHoles'.
	 * 
	 * @param helper
	 * @param searchPointsNbAncestorsFromLeaf
	 * @param excludedVolumes
	 * @param bFilteredWithMask
	 * @param mask
	 * @param bUpdateOnTheFly
	 * @param bInformAppState
	 * @param parentGsNode : 
	 * @param itemName
	 * @return
	 */
	public static RvSlabDetectionResult detectPolygonWithHoles(RvAlgoDetectionHelperPlanarSurface helper, int searchPointsNbAncestorsFromLeaf, List<RegionContainer> excludedVolumes, boolean bFilteredWithMask, int mask, boolean bUpdateOnTheFly, boolean bInformAppState, RvGroupStructureNode parentGsNode, String itemName) {
		// If slab detection fails and app-state reporting is on, a DETECT event with status
		// DONE_FAIL is fired before returning null.
		RvSlabDetectionResult slabMgrInParentGroupProject = doSlabDetection(helper, searchPointsNbAncestorsFromLeaf, excludedVolumes, bFilteredWithMask, mask, bUpdateOnTheFly, bInformAppState, parentGsNode, itemName);
		if (slabMgrInParentGroupProject == null)  {
			if (bInformAppState) {
				PropagationOperation progressInfo = new PropagationOperation(helper.job);
				progressInfo.setPhase(Phase.DETECT);
				progressInfo.setResult(null);
				progressInfo.setStatus(Status.DONE_FAIL);
				RvDetectionFactory.fireEvent(new ReportTask(progressInfo));
			}
			return null;
		}
		
		RvCartesianSystem cartesian = slabMgrInParentGroupProject.cartesian;
		RvBoundingBox2D formBB = slabMgrInParentGroupProject.formBB;
		List<RvSlab2D_Boolean> formSlabs = slabMgrInParentGroupProject.formSlabs;
		// A result lacking its frame, bounding box or slabs is rejected without firing any event.
		if (cartesian == null  ||  formBB == null  ||  formSlabs == null) {
			return null;
		}
		
		boolean bSimplifyPolygon = helper.simplifyPolygon;
		// The frame origin, set by the best-fit plane around the search pivot, serves as the pivot
		// for choosing which form to outline. Slab size and the minimum cells per hole come from
		// the algorithm settings.
		slabMgrInParentGroupProject.resultPolygon = getPrimitivePolygon(cartesian, formSlabs, formBB, RvAlgoSettings.searchSlabSize, cartesian.origin(), 
				RvAlgoSettings.searchNbMosaiksMinPerHole, bSimplifyPolygon, helper.bWithHoles, helper.bRectangular, helper.algoResultPath);
		if (bInformAppState) {
			PropagationOperation progressInfo = new PropagationOperation(helper.job);
			progressInfo.setPhase(Phase.DETECT);
			progressInfo.setResult(null);
			
			// On success the status stays ONGOING and the scale is set to the contour area. In
			// detectStructurePlane, the DONE_SUCCESS event is fired only after the item is
			// created.
			if (slabMgrInParentGroupProject.resultPolygon != null) {
				progressInfo.setStatus(Status.ONGOING);
				progressInfo.setScale(RvAlgoPolygon.getArea(slabMgrInParentGroupProject.resultPolygon.getContour(false)));
			}
			else {
				progressInfo.setStatus(Status.DONE_FAIL);
			}
			
			RvDetectionFactory.fireEvent(new ReportTask(progressInfo));
		}

		return slabMgrInParentGroupProject;
	}

	/**
	 * 
	 * Do slab detection :
	 * - computes plane parameters
	 * - generates a logical grid on the plane
	 * - next, propagate search from the initial points, using specific strategy depending on the algorithm using the plane detection function
	 * 
	 * @param helper
	 * @param searchMaxNeighbors
	 * @param excludedVolumes
	 * @param bFilteredWithMask
	 * @param mask
	 * @param bUpdateOnTheFly
	 * @param bInformAppState
	 * @param parentGsNode
	 * @param itemName
	 * @return a slab manager, containing info on the successfully detected plane
	 */
	private static RvSlabDetectionResult doSlabDetection(
			RvAlgoDetectionHelperPlanarSurface helper,
			int searchMaxNeighbors, 
			List<RegionContainer> excludedVolumes, 
			boolean bFilteredWithMask,
			int mask, 
			boolean bUpdateOnTheFly, 
			boolean bInformAppState, 
			RvGroupStructureNode parentGsNode, 
			String itemName) {
		
		// Without a search pivot there is nothing to fit a plane around.
		if (helper.getSearchPivot() == null) {
			return null;
		}

		//project in which the result must be created. Depends on source group node
		RvProject destProject = parentGsNode != null ? parentGsNode.getRelatedProject() : null;
		//***
		//First : determine the local plane in its original project (all primitives seek in the original project since they ignore the existence of other projects)
		//***
		RvCartesianSystem cartesianInDestProject = RvPointCloudNormalCalculator.getBestFitPlane(helper.getSearchPivot(), helper.searchTowards, helper.refProject, destProject, RvAlgoSettings.seedNormalSearchRadius, helper.getSpatialIndexingHelpers(), searchMaxNeighbors, excludedVolumes, bFilteredWithMask, mask, true, true, 0.0001);
		if (cartesianInDestProject == null) {
			return null;
		}

		Rvlog.logger.debug("Found local plane (in dest projects): origin = " + cartesianInDestProject.origin() + ", U = " + cartesianInDestProject.axisX() + ", V = " + cartesianInDestProject.axisY() + ", N = " + cartesianInDestProject.axisZ());
		// Slab size, Z scale, default half-thickness and slabs per area all come from
		// RvAlgoSettings.
		return propagateWithSlabAreaMethod(helper, cartesianInDestProject, destProject, RvAlgoSettings.searchSlabSize, RvAlgoSettings.searchSlabScaleZ, RvAlgoSettings.searchHalfThicknessDefault, 
				RvAlgoSettings.searchHalfNbSlabsPerAreaPerAxis, searchMaxNeighbors, excludedVolumes, bFilteredWithMask, mask, bUpdateOnTheFly, bInformAppState, parentGsNode, itemName);
	}

	/**
	 * Propagate plane search (detection) :
	 * 
	 * - projection topology : region growth
	 *
	 * @param helper
	 * @param cartesianInRefProject
	 * @param refProject
	 * @param slabSize
	 * @param scaleZ
	 * @param halfThickness
	 * @param halfNbSlabsPerAreaPerAxis
	 * @param searchPointsNbAncestorsFromLeaf
	 * @param excludedVolumes
	 * @param bFilteredWithMask
	 * @param mask
	 * @param bUpdateItemOnTheFly
	 * @param bInformAppState
	 * @param parentGsNode
	 * @param itemName
	 * @return
	 */
	private static RvSlabDetectionResult propagateWithSlabAreaMethod(
			@NotNull RvAlgoDetectionHelperPlanarSurface helper,
			RvCartesianSystem cartesianInRefProject,
			RvProject refProject,
			double slabSize, double scaleZ, double halfThickness, short halfNbSlabsPerAreaPerAxis,
			int searchPointsNbAncestorsFromLeaf, List<RegionContainer> excludedVolumes, boolean bFilteredWithMask, int mask, boolean bUpdateItemOnTheFly, boolean bInformAppState, RvGroupStructureNode parentGsNode, String itemName) {

		//***
		//Second : search retained slabs within the local plane. At this point, we are independent of the project
		//***

		//holds the resulting set of slabs
		RvBoundingBox2D formBB = new RvBoundingBox2D();
		// These accumulate the union of retained slabs from every successfully processed area,
		// plus their bounding box in slab indices; multiplying that box by slabSize gives metres.
		List<RvSlab2D_Boolean> formSlabs = new ArrayList<>();

		//holds the different search areas
		Map<String, RvSlabArea> searchAreaManager = new HashMap<>();
		RvMeshItem meshItem = null;

		RvPrimIndexedMesh primToSaveTemporarily = null;
		// A temporary indexed mesh with one unnamed group is prepared only when on-the-fly display
		// is requested and a parent node exists to attach it to.
		if (bUpdateItemOnTheFly && parentGsNode != null) {
			primToSaveTemporarily = new RvPrimIndexedMesh(null);
			primToSaveTemporarily.indexedGroups = new ArrayList<>();
			RvIndexedGroup indexedGroup = new RvIndexedGroup("");
			primToSaveTemporarily.indexedGroups.add(indexedGroup);
		}

		boolean bDone = false;
		boolean bFirst = true;
		RvSlabArea seedArea = null;
		while (!bDone) {

			// On cancellation, the temporary mesh item already shown in the application is deleted
			// before returning null.
			if (RvAlgoDetectionHelper.isTerminated(helper)) {
				//delete temporary mesh item
				if (meshItem != null && RvAppState.getCurrent() != null) {
					List<RvDEItem> itemsToDelete = new ArrayList<>();
					itemsToDelete.add(meshItem);
					RvAppState.getCurrent().processChangeInApplication(OperationType.DELETE_ITEMS, itemsToDelete);
				}
				return null;
			}

			RvSlabArea areaToPerform = null;
			// The first pass always creates area (0,0) around the frame origin and records it as
			// the seed area, whose pivot is later used to find the pivot slab.
			if (bFirst) {
				//process pivot area
				short area_ix = 0;
				short area_iy = 0;
				String areaKey = area_ix + "#" + area_iy;
				areaToPerform = new RvSlabArea(area_ix, area_iy, halfNbSlabsPerAreaPerAxis, (float) slabSize, (float) halfThickness, (float) scaleZ, cartesianInRefProject);
				areaToPerform.setPivot(cartesianInRefProject.getOrigin());
				seedArea = areaToPerform;
				searchAreaManager.put(areaKey, areaToPerform);
			} else {
				// Later passes take the first unprocessed area in HashMap iteration order, which
				// is unspecified, so areas are not visited in order of distance from the pivot.
				for (Map.Entry<String, RvSlabArea> entry : searchAreaManager.entrySet()) {
					String slabKey = entry.getKey();
					RvSlabArea area = entry.getValue();
					if (area.isProcessed()) continue;

					areaToPerform = area;
					break;
				}
			}

			// No unprocessed area remains, so the propagation is finished.
			if (areaToPerform == null) {
				bDone = true;
				break;
			}

			boolean bSuccessfullyProcessed = false;
			List<Point2i> areaToPerformPivotSlabIndices = areaToPerform.getPivotSlabIndices();
			// The seed area is always processed. Any other area is processed only when it has
			// pivot slab indices.
			if (bFirst || !RvUtil.isNullOrEmpty(areaToPerformPivotSlabIndices)) {
				bSuccessfullyProcessed = areaToPerform.processMe(helper.getSpatialIndexingHelpers(), refProject, searchPointsNbAncestorsFromLeaf, excludedVolumes, bFilteredWithMask, mask);
			}
			// Cleared whatever the outcome, so from the second pass on, areas are always taken
			// from the map.
			bFirst = false;

			//update mesh primitive on the fly, if required
			if (bSuccessfullyProcessed) {
				// The area's mesh primitive is merged into the temporary on-the-fly mesh item,
				// which is created on first use and kept in meshItem.
				if (bUpdateItemOnTheFly && parentGsNode != null) {
					RvPrimIndexedMesh primThisArea = areaToPerform != null ? areaToPerform.getPrimitive() : null;
					meshItem = RvUtilDetection.addPrimitiveToMeshItem(primThisArea, primToSaveTemporarily, meshItem, parentGsNode, itemName, "APPMESH");
				}

				//Inflate this slab area with neighbors
				RvBoundingBox2D areaToPerformRetainedSlabFormBB = areaToPerform.getRetainedSlabFormBB();
				List<RvSlab2D_Boolean> areaToPerformRetainedSlabForm = areaToPerform.getRetainedSlabForm();
				// Only an area with a valid retained-slab bounding box and a non-null slab list
				// contributes slabs and extends formBB. Only then is it asked to add its
				// neighbouring areas to the map.
				if (RvBoundingBox2D.isValid(areaToPerformRetainedSlabFormBB) &&  areaToPerformRetainedSlabForm != null) {
					formSlabs.addAll(areaToPerformRetainedSlabForm);
					formBB.add(areaToPerformRetainedSlabFormBB.min());
					formBB.add(areaToPerformRetainedSlabFormBB.max());
					areaToPerform.inflateSearchAreas(searchAreaManager);
				}

				// un petit warning si la zone de recherche est vraiment immense
				if (formBB != null  &&  !bDone) {
					// The extent comes from slab indices times slab size. For example, a span of
					// 60 by 40 slabs at 0.5 m gives 30 m by 20 m = 600 m², which is above the 500
					// m² threshold and triggers the message.
					float lengthX = (float) ((formBB.max().x - formBB.min().x) *slabSize) ;
					float lengthY = (float) ((formBB.max().y - formBB.min().y) *slabSize) ;
					if (lengthX * lengthY > LARGE_SURFACE_THRESHOLD)  {
						Rvlog.logger.debug ("ATTENTION : zone de recherche importante (deltaX = " + lengthX + ", deltaY = " + lengthY + ", surface = " + lengthX * lengthY + "m2)");
					}
				}

				if (bInformAppState) {
					PropagationOperation progressInfo = new PropagationOperation(helper.job);
					progressInfo.setPhase(Phase.PROPAG);
					progressInfo.setStatus(Status.ONGOING);
					progressInfo.setResult(null);
					if (formSlabs != null) {
						// The reported scale is the slab count times the slab area; for example,
						// 200 slabs of 0.25 m give 12.5 m².
						progressInfo.setScale(formSlabs.size() * slabSize * slabSize);
					}
					RvDetectionFactory.fireEvent(new ReportTask(progressInfo));
				}
			}
		}

		// If no area retained anything, formBB never became valid and no result is returned.
		if (formBB == null || !formBB.isValid() || formSlabs == null) {
			return null;
		}

		// The result carries everything the polygon step and later consumers need: slabs, bounding
		// box, frame, seed area, the whole area map and the temporary mesh item.
		RvSlabDetectionResult resultMgr = new RvSlabDetectionResult();
		resultMgr.formBB = formBB;
		resultMgr.formSlabs = formSlabs;
		resultMgr.meshItem = meshItem;
		resultMgr.cartesian = cartesianInRefProject;
		resultMgr.pivotSlabArea = seedArea;
		resultMgr.searchAreaManager = searchAreaManager;
		resultMgr.slabSize = slabSize;
		resultMgr.halfNbSlabsPerAreaPerAxis = halfNbSlabsPerAreaPerAxis;
		resultMgr.refProject = refProject;

		Point3d seedAreaPivot = seedArea != null ? seedArea.getPivot() : null;
		if (seedAreaPivot == null)  {
			Rvlog.logger.error("seedAreaPivot is null !");
		} else {
			// The seed pivot is converted to slab indices in the plane frame, and the seed area's
			// slab at those indices is kept as the pivot slab.
			short[] pivotSlabIndex = RvSlab2D_Boolean.getSlabIndex(	seedAreaPivot.x, 
																	seedAreaPivot.y,
																	seedAreaPivot.z, 
																	cartesianInRefProject, 
																	slabSize);
			//Retient le slab pivot
			RvSlab2D_Boolean pivotSlab = seedArea.getSlab(pivotSlabIndex[0], pivotSlabIndex[1]);	
			resultMgr.pivotSlab = pivotSlab;
		}

		return resultMgr;
	}

	/**
	 * 
	 * Detects plane, and extracts the corresponding polygon IN THE plane
	 * 
	 * @param job
	 * @param SIHs
	 * @param pivot
	 * @param pivotTowards
	 * @param pivotRefProject
	 * @param searchPointsNbAncestorsFromLeaf
	 * @param bFilteredWithMask
	 * @param mask
	 * @param algoResultPath
	 * @param specificData
	 * @param parentGsNode
	 * @param ctr
	 * @return a message if an error occurs
	 */
	public static String detectStructurePlane(
			RvDetectionJob job, 
			List<RvSpatialIndexingHelper> SIHs, 
			Point3d pivot, 
			Vector3d pivotTowards, 
			RvProject pivotRefProject,
			int searchPointsNbAncestorsFromLeaf, 
			boolean bFilteredWithMask, 
			int mask, 
			Path algoResultPath, 
			Object specificData, 
			RvGroupStructureNode parentGsNode, 
			int ctr) {

		// Defaults for this detection; several of them can be overridden by the optional key/value
		// parameters parsed below.
		boolean bDetectHole = false;
		boolean bRectangular = false;
		boolean bWithTexture = false;
		boolean bVerbose = false;

		// The helper carries the job, feature flags, pivot, search direction, spatial index
		// helpers and output path that every later detection step reads.
		@SuppressWarnings("resource")
		RvAlgoDetectionHelperPlanarSurface helper = new RvAlgoDetectionHelperPlanarSurface(job, bDetectHole, bRectangular, bWithTexture, RvAlgoSettings.planeWithTextureHQ);
		helper.setSearchPivot(pivot, pivotRefProject);
		helper.searchTowards = pivotTowards;
		helper.addSpatialIndexingHelpers(SIHs);
		helper.algoResultPath = algoResultPath;

		List<RegionContainer> exclusionVolumes = null;
		boolean  bUpdateOnTheFly = false;
	
		boolean bInformAppState= true ;
		boolean bShowIn3D = true;	// par défaut
		boolean bShowInPovView = true;	// par défaut
		boolean bShowInTopView = false;	// par défaut
		boolean bSelectResult = false;		// par défaut

		// Keys are compared in lower case. A key with a null value or the value "1" sets its flag
		// to true, and any other value sets it to false; for example, withholes=0 turns holes off.
		// Unrecognised keys are ignored.
		if (specificData instanceof String)  {
			PropertyMap paramMgr = RvDEItemHelper.parseItemParameters((String) specificData);
			if (paramMgr != null) {
				Set<Map.Entry<Object, Object>> set = paramMgr.entries();
				for (Map.Entry<Object, Object> entry : set) {
					String tag = (String) entry.getKey();
					String valStr = (String) entry.getValue();
					switch (tag.toLowerCase())  {

					case "updateonthefly" :
						bUpdateOnTheFly = valStr == null || "1".equals(valStr);
						break;
					case "informappstate" :
						bInformAppState = valStr == null || "1".equals(valStr);
						break;
					case "showin3d" :
						bShowIn3D = valStr == null || "1".equals(valStr);
						break;
					case "showinpovview" :
						bShowInPovView = valStr == null || "1".equals(valStr);
						break;
					case "showintopview" :
						bShowInTopView = valStr == null || "1".equals(valStr);
						break;
					case "select" :
						bSelectResult = valStr == null || "1".equals(valStr);
						break;
					case "verbose" :
						bVerbose = valStr == null || "1".equals(valStr);
						break;
					case "usingpanofortexture" :
						helper.bUsingPanoForTextures = valStr == null || "1".equals(valStr);
						break;
					case "texturehq" :
						helper.bUsingPanoForTextures = valStr == null || "1".equals(valStr);
						break;
					case "createtextures" :
						helper.bCreateTextures = valStr == null || "1".equals(valStr);
						break;
					case "withholes" :
						helper.bWithHoles = valStr == null || "1".equals(valStr);
						break;
					case "rectangular" :
						helper.bRectangular = valStr == null || "1".equals(valStr);
						break;
					}
				}
			}
		}

		// The final item is named "Plane_" plus the counter; the on-the-fly mesh uses the same
		// name with a "tmp_" prefix.
		String itemName = "Plane_" + ctr;

		//project in which the result must be created. Depends on source group node
		RvProject destProject = parentGsNode != null ? parentGsNode.getRelatedProject() : null;

		//***
		//Two first :
		//First : determine the local plane in its original project (all primitives seek in the original project since they ignore the existence of other projects)
		//Second : search retained slabs within the local plane. At this point, we are independent of the project
		//***
		RvPrimPolygon primPolyInParentGroupProject = null;
		RvMeshItem meshItemTmp = null;
		RvSlabDetectionResult slabMgrInParentGroupProject = detectPolygonWithHoles(helper, searchPointsNbAncestorsFromLeaf, exclusionVolumes, bFilteredWithMask, mask, bUpdateOnTheFly, bInformAppState, parentGsNode, "tmp_" + itemName);
		if (slabMgrInParentGroupProject == null) {
			// On failure the progress bar is closed. A message is returned only in verbose mode;
			// otherwise null is returned, the same value as on success.
			Config.close(helper.progressBar);
			Rvlog.logger.error("AUCUNE STRUCTURE DETECTEE");
			return bVerbose ? "Aucune structure d\u00e9tect\u00e9e" : null;
		}

		primPolyInParentGroupProject = slabMgrInParentGroupProject.resultPolygon;
		if (primPolyInParentGroupProject != null) {
			// The slab detection result is attached to the polygon as "slabMgr" metadata; the
			// metadata is cleared again before the final item is created.
			primPolyInParentGroupProject.metadataset.addMetadata("slabMgr", slabMgrInParentGroupProject);
		}
		meshItemTmp = slabMgrInParentGroupProject.meshItem;

		if (primPolyInParentGroupProject == null) {
			Config.close(helper.progressBar);
			Rvlog.logger.error("AUCUNE STRUCTURE DETECTEE");
			return bVerbose ? "Aucune structure d\u00e9tect\u00e9e" : null;
		}

		// A throw-away item is built from the polygon without an app state. Fit results are
		// computed only when that item turns out to be a line item.
		RvDEItem itemtmp = primPolyInParentGroupProject.createDEItem(true, null, destProject, false, false);
		RvMeanSquareFitParameters fitResults = null;
		if (itemtmp instanceof RvLineItem) {
			Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = new HashMap<>();					//garde en mémoire les noeuds qui ont été chargés pendant l'opération afin de les décharger à la fin				
			fitResults = ((RvLineItem) itemtmp).computeFitResults(SIHs, exclusionVolumes, bFilteredWithMask, mask);
			RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
		}

		// The contour area is computed here from the untextured polygon and reported as the scale
		// of the final success event.
		double approxAreaFound = RvAlgoPolygon.getArea(primPolyInParentGroupProject.getContour(false));

		//***
		//Third : store data in the appropriate representation as item 
		//***

		if (helper.bCreateTextures && bInformAppState) {
			// Before texturing, the progress bar is advanced by half of the helper's progress
			// range and switched to determinate mode.
			int progressAtStart = (int) Config.getProgress(helper.progressBar); 
			Config.setProgress(helper.progressBar, progressAtStart + (0.5 * helper.progressRange));
			if (helper.progressBar != null)  {
				helper.progressBar.setIndeterminate(false);
			}

			PropagationOperation progressInfo = new PropagationOperation(job);
			progressInfo.setPhase(Phase.TEXTURING);
			progressInfo.setResult(null);
			progressInfo.setStatus(Status.ONGOING);
			RvDetectionFactory.fireEvent(new ReportTask(progressInfo));
		}

		// The textured primitive is created in the parent node's project. This path and the item
		// creation below dereference parentGsNode, so they require a non-null parent node.
		RvPrimitive resultPrimInParentGroupProject = helper.bCreateTextures ? 
				RvAlgoTexture.createTexturedPrimitive(primPolyInParentGroupProject, parentGsNode.getRelatedProject(), helper, true)
				: primPolyInParentGroupProject ;

		//remove temporary mesh item
		if (meshItemTmp != null) {
			// The temporary on-the-fly mesh item is deleted before the result is checked, so it is
			// removed on both success and failure.
			List<RvDEItem> itemsToDelete = new ArrayList<>();
			itemsToDelete.add(meshItemTmp);
			RvAppState.getCurrent().processChangeInApplication(OperationType.DELETE_ITEMS, itemsToDelete);
		}

		if (resultPrimInParentGroupProject == null) {
			Config.close(helper.progressBar);
			Rvlog.logger.error("AUCUNE STRUCTURE DETECTEE");

			if (bInformAppState) {
				PropagationOperation progressInfo = new PropagationOperation(job);
				progressInfo.setPhase(Phase.DETECT);
				progressInfo.setStatus(Status.DONE_FAIL);
				RvDetectionFactory.fireEvent(new ReportTask(progressInfo));
			}
			return bVerbose ? "Aucune structure d\u00e9tect\u00e9e" : null;
		}

		// Metadata on the final primitive is cleared, which drops the "slabMgr" entry when the
		// untextured polygon itself is used.
		if (resultPrimInParentGroupProject.metadataset != null)  {
			resultPrimInParentGroupProject.metadataset.removeAll();
		}
		// Passed to createDEItem as false.
		boolean bAutosetId=false;
		RvDEItem item = resultPrimInParentGroupProject.createDEItem(true, RvAppState.getCurrent(), parentGsNode.getRelatedProject(), bAutosetId, true);
		// For a textured mesh item, its description is stored in an attached file.
		if (helper.bCreateTextures && item instanceof RvMeshItem) {
			((RvMeshItem) item).setDeportDescriptionInAttachedFile_DUM(true);
		}
		
		item.name(itemName, false);

		Date dateCreation = new Date();
		item.setDateCreation(dateCreation);

		boolean bStoreInDB = true;		
		if (fitResults != null) {
			item.addMetadata("meanSquareFitParameters", fitResults.toString(), false);
		}

		// The target project is the one related to the parent node, falling back to the active
		// project from the selection manager.
		IRvProject activeProject = RvProjectManager.getRelatedProject(parentGsNode);
		if (activeProject == null) {
			activeProject = RvSelectionManager.getActiveProject();
		}

		RvDE activeDE = activeProject.getDE();
		RvGroupStructure activeGroupStructure = activeProject.getGroupStructure();
		// The show-in-3D, POV-view and top-view flags become the item's status flags; bStoreInDB
		// and -1 are passed as given.
		activeDE.processAddItem(item, parentGsNode, new RvElementStatusFlag(bShowIn3D, bShowInPovView, bShowInTopView), bStoreInDB, -1, null);				
		if (bSelectResult) {
			RvSelectionManager.getCurrent().selectElement(item);
		}

		Rvlog.logger.debug("Done creating item " + item.getName());

		// The ITEM_ADDED event is fired on the group structure after the item has been added to
		// the DE.
		activeGroupStructure.fireEvent(RvDEItemEvent.Type.ITEM_ADDED, parentGsNode, false, item);
		// The final event reports DONE_SUCCESS, with the contour area computed before texturing as
		// its scale.
		if (bInformAppState) {
			PropagationOperation progressInfo = new PropagationOperation(job);
			progressInfo.setPhase(Phase.DETECT);
			progressInfo.setResult(null);
			progressInfo.setStatus(Status.DONE_SUCCESS);
			progressInfo.setScale(approxAreaFound);
			RvDetectionFactory.fireEvent(new ReportTask(progressInfo));
		}

		// Null signals success; a non-null string is returned only for failures in verbose mode.
		return null;
	}

	@Override
	public int nbPointsMinRequired() {
		// The least-squares fit of a plane needs at least 5 points.
		return 5;
	}

	/**
	 * Detects possible plane areas, with a region growth strategy over the octree
	 * spatial indexing helper, using normals direction.
	 * 
	 * @param project
	 * @param octreeSIH
	 * @param searchRadiusForNormal
	 * @param nbPtsMinForNormal
	 * @param voxelSize
	 * @param useSeedsFromThisDepth
	 * @param useSeedsToThisDepthIncluded
	 * @param progressBar
	 * @param dedicatedProgressRange
	 * @return
	 */
	public static List<RvPointCloudNormalCalculator> detectPossiblePlaneAreas(
			RvProject project,
			@NotNull RvOctreeSpatialIndexingHelper octreeSIH,
			double searchRadiusForNormal,
			int nbPtsMinForNormal,
			double voxelSize,
			int useSeedsFromThisDepth,
			int useSeedsToThisDepthIncluded,
			@Nullable Config progressBar,
			double dedicatedProgressRange) {
		// A seed's local normal is kept only when its fit score is below this limit.
		double scoreLimit = 1.0e-6;
		
		RvPointCloudOctree octree = octreeSIH.getOctree();
		RvBoundingBox octreeBB = octree != null ? octree.getOctreeBoundingBox(true) : null;
		if (!RvBoundingBox.isValid(octreeBB)) {
			Config.incrementProgress(progressBar, dedicatedProgressRange);
			return null;
		}
		// The octree bounding box is widened by 0.5 and used as the only inclusion volume, so
		// every record of the octree lies inside it.
		RvBoundingBox embeddingBB = new RvBoundingBox(octreeBB);
		double marginBB = 0.5;
		embeddingBB.enhance(marginBB);
		RvGenericBoxItem embeddingBox = new RvGenericBoxItem(null, project);
		embeddingBox.set_DUM(embeddingBB);
		embeddingBox.doneCreating_DUM();
		List<RegionContainer> insideTheseVolumes = new ArrayList<>();
		insideTheseVolumes.add(new ClippingContainer(embeddingBox));
		List<RegionContainer> outsideTheseVolumes = null;
		
		//search the pivots
		List<RvPointCloudNormalCalculator> planeCandidates = new ArrayList<>();
		List<IRvSpatialIndexingRecord> searchPivots = new ArrayList<>();
		// Seed records are taken only from the octree depths in the given range, inclusive of the
		// upper depth; there is no exclusion volume.
		octreeSIH.getSpatialIndexingRecords(insideTheseVolumes, outsideTheseVolumes, searchPivots, Integer.MAX_VALUE, false, 0, null, 0, IRvSpatialIndexingRecord.Default::new, null, useSeedsFromThisDepth, useSeedsToThisDepthIncluded);
		if (RvUtil.isNullOrEmpty(searchPivots)) {
			Config.incrementProgress(progressBar, dedicatedProgressRange);
			return planeCandidates;
		}
		
		// Progress is split evenly across seeds; for example, a range of 50 over 200 seeds gives
		// 0.25 per seed. On cancellation, the full range is added and the candidates found so far
		// are returned.
		double unitProgress = dedicatedProgressRange / searchPivots.size();
		int ctr = 0;
		for (IRvSpatialIndexingRecord rec : searchPivots) {
			ctr++;
			if (Config.isCancelled(progressBar)) {
				Config.incrementProgress(progressBar, dedicatedProgressRange);
				return planeCandidates;
			}
			
			Rvlog.logger.debug("Processing seed n° " + ctr + " / " + searchPivots.size());
			
			// Each seed's local normal is computed by region growth within the search radius,
			// requiring the minimum point count and using the voxel size.
			RvPointCloudNormalCalculator calculator = RvPointCloudNormalCalculator.calculateLocalNormalUsingRegionGrowth(octreeSIH, rec.getCoordsD(), rec.getId(), searchRadiusForNormal, nbPtsMinForNormal, voxelSize);
			if (calculator != null && calculator.normal != null) {
			    if (calculator.score < scoreLimit) {					
					planeCandidates.add(calculator);
				}
			}
			
			Config.incrementProgress(progressBar, unitProgress);
		}
		
		return planeCandidates;
	}
	
	public static Map<RvCartesianSystem, List<RvPointCloudNormalCalculator>> clusterizeCandidatePlanes(
			@NotNull List<RvPointCloudNormalCalculator> planeCandidates,
			double distanceThreshold,
			int nbResultsMin,
			boolean bMagnetizeWithCanonicalAxes) {
		// Two normals count as the same within 4 degrees, and a normal snaps to a canonical axis
		// within 1 degree; both tests compare cosines.
		double colinearityAngularThreshold = RvUtilGeom.deg2rad(4f);
		double colinearityAngularThresholdCos = Math.cos(colinearityAngularThreshold);
		double colinearityCanoAxis = RvUtilGeom.deg2rad(1f);
		double colinearityCanoAxisCos = Math.cos(colinearityCanoAxis);
	
	
		int nbCandidates = planeCandidates.size();
		
		//for all possibles pairs, manage indices
		int[] indexTab = new int[nbCandidates];
		for (int i = 0 ; i < nbCandidates ; i++) {
			indexTab[i] = -1;
		}
		
		for (int i = 0 ; i < nbCandidates ; i++) {
			RvPointCloudNormalCalculator candidate1 = planeCandidates.get(i);
			// The last candidate has no later partner to compare against.
			if (i == nbCandidates - 1) continue;
			
			for (int j = i + 1 ; j < nbCandidates ; j++) {
				RvPointCloudNormalCalculator candidate2 = planeCandidates.get(j);
				
				//comparaison des normales: grossière...
				boolean bSameNormal = RvUtilGeom.areSimilar(candidate1.normal, candidate2.normal, colinearityAngularThresholdCos, true);
				if (!bSameNormal) continue;
				
				//calcule distance entre les deux plans
				double distToPlane = RvUtilGeom.distanceAuPlan(candidate1.barycenter, candidate2.barycenter, candidate2.normal);
				// j joins only if still unassigned, taking i's group head, found by following the
				// chain. For example, if 0 and 1 match, then indexTab[1] = 0; if 1 and 2 then
				// match, the chain from 1 leads to 0, so indexTab[2] = 0. The negated test also
				// admits a NaN distance.
				if (!(distToPlane > distanceThreshold)) {
					if (indexTab[j] == -1) {
						int smallestI = indexTab[i];
						if (smallestI == -1) {
							indexTab[j] = i;
						} else {
							boolean bDone = false;
							while (!bDone) {
								if (indexTab[smallestI] == -1) {
									bDone = true;
									break;
								}
								smallestI = indexTab[smallestI];
							}
							
							indexTab[j] = smallestI;
						}
					}
				}
			}
		}
		
		//build map of associated normal calculators
		Map<Integer, List<RvPointCloudNormalCalculator>> mapCalculators = new HashMap<>();
		List<RvPointCloudNormalCalculator> calculators;
		// A head always has a lower index than its members and is never reassigned later. Its list
		// is therefore created before any member appends to it.
		for (int i = 0 ; i < nbCandidates ; i++) {
			if (indexTab[i] == -1) {
				calculators = new ArrayList<>();
				mapCalculators.put(i, calculators);
			} else {
				calculators = mapCalculators.get(indexTab[i]);
			}
			
			calculators.add(planeCandidates.get(i));
		}

		
		Map<RvCartesianSystem, List<RvPointCloudNormalCalculator>> mapPlanes = new HashMap<>();
		for (Map.Entry<Integer, List<RvPointCloudNormalCalculator>> entry : mapCalculators.entrySet()) {
			calculators = entry.getValue();
			// Groups with fewer than nbResultsMin candidates are discarded.
			if (RvUtil.isNullOrEmpty(calculators) || calculators.size() < nbResultsMin) continue;
			
			//compute a mean normal and average position
			List<Point3d> points = new ArrayList<>();
			for (RvPointCloudNormalCalculator calculator : calculators)  {
				points.add(calculator.barycenter);
			}
			// The group's plane is fitted through the candidates' barycenters, not through their
			// raw points.
			RvPointCloudNormalCalculator meanPlane = RvPointCloudNormalCalculator.getLocalNormal(points, 0, false);
			if (meanPlane == null  ||  RvUtil.isSomethingWrongWith(meanPlane.normal)  ||  RvUtil.isSomethingWrongWith(meanPlane.barycenter)) continue;
			
			boolean bFusion = false;
			// The group merges into the first existing plane with a similar normal whose plane
			// lies within the distance threshold of the group's mean barycenter.
			for (Map.Entry<RvCartesianSystem, List<RvPointCloudNormalCalculator>> entryPlane : mapPlanes.entrySet()) {
				RvCartesianSystem cart = entryPlane.getKey();
				List<RvPointCloudNormalCalculator> attachedResults = entryPlane.getValue();
				
				boolean bSameNormal = RvUtilGeom.areSimilar(meanPlane.normal, cart.axisZ(), colinearityAngularThresholdCos, true);
				if (!bSameNormal) continue;
				
				double distToPlane = RvUtilGeom.distanceAuPlan(meanPlane.barycenter, cart.getOrigin(), cart.axisZ());
				if (distToPlane > distanceThreshold) continue;
				
				//update plane
				List<Point3d> points2 = new ArrayList<Point3d>();
				for (RvPointCloudNormalCalculator result : attachedResults)  {
					points2.add(result.barycenter);
				}
				points2.addAll(points);
				// The merged plane is refitted through the barycenters of both groups. It is
				// optionally snapped to an axis, and the existing frame key is updated in place.
				RvPointCloudNormalCalculator meanPlane2 = RvPointCloudNormalCalculator.getLocalNormal(points2, 0, false);
				if (meanPlane2 == null  ||  RvUtil.isSomethingWrongWith(meanPlane2.normal)  ||  RvUtil.isSomethingWrongWith(meanPlane2.barycenter)) continue;

				if (bMagnetizeWithCanonicalAxes) {
					meanPlane2.normal = magnetizeIfRelevant(meanPlane2.normal, colinearityCanoAxisCos, true);
				}
				cart.setVerticalAxis(meanPlane2.normal, true);
				cart.setOrigin(meanPlane2.barycenter);
				attachedResults.addAll(calculators);
				bFusion = true;
				
				break;
			}
			
			if (!bFusion)  {
				// With no merge, the group gets a new frame whose vertical axis is its mean normal
				// and whose origin is its mean barycenter.
				RvCartesianSystem cartesian = new RvCartesianSystem();		// plan en coordonnées locales (centre + 2 vecteurs + normale)
				cartesian.setVerticalAxis(meanPlane.normal, true);
				cartesian.setOrigin(meanPlane.barycenter);
				mapPlanes.put(cartesian, calculators);
			}
		}
		
		return mapPlanes;
	}
	
	/**
	 * Returns the first canonical axis (X, then Y, then Z) within the cosine threshold of vec;
	 * otherwise it returns vec converted. With bIgnoreSign the positive axis is returned even for
	 * a reversed vector. Otherwise the sign follows vec, so (0,-1,0) snaps to (0,-1,0).
	 */
	public static Vector3d magnetizeIfRelevant(@NotNull Vector3 vec, double colinearityAxisCos, boolean bIgnoreSign) {
		Vector3[] vectors = new Vector3[] {RvUtilGeom.axisX(), RvUtilGeom.axisY(), RvUtilGeom.axisZ()};
		for (Vector3 axis : vectors) {
			if (RvUtilGeom.areSimilar(vec, axis, colinearityAxisCos, bIgnoreSign)) {
				Vector3d result = axis.toVector3d();
				if (bIgnoreSign) {
					return result;
				}
				if (RvUtilGeom.produitScalaire(vec, axis) > 0) {
					return result;
				}
				
				result.negate();
				return result;
			}
		}
		
		return vec.toVector3d();
	}

	@Deprecated
	private static void detectWalls_USING_SEGMENT_DETECTION(@NotNull RvGenericBoxItem horizontalSurface, @NotNull List<RvSpatialIndexingHelper> spatialIndexingHelpers) {
			double voxelApproxSize = 0.1;
			double offsetFromSurface = 1;
			double marginBB = 0.5;
			double altiSlice = 0.5;
	
			RvProject project = horizontalSurface.getRelatedProject();
			Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = new HashMap<>();			
			
			// relative offset
	
			int offsetDir = 0;
			// Horizontal type 1 puts the slice above the surface and type 2 below it; any other
			// type ends the method.
			byte sType = RvSegmentationItemHelper.getHorizontalType(horizontalSurface.name());
			switch (sType) {
			case 1 : offsetDir = 1; break;
			case 2 : offsetDir = -1; break;
			}
			if (offsetDir == 0)  {
				return;
			}
	
			RvBoundingBox bb = horizontalSurface.getBoundingBox();
			RvBoundingBox offsetedBB = new RvBoundingBox();
			// The slice starts 1 m above or below the surface's top y and is 0.5 m high, with x
			// and z widened by 0.5. For example, with a top y of 10 and type 1 the slice is 11 to
			// 11.5; with type 2 it is 9 to 9.5.
			offsetedBB.add(bb.min().x - marginBB, bb.max().y + (offsetDir * offsetFromSurface), bb.min().z - marginBB);
			offsetedBB.add(bb.max().x + marginBB, bb.max().y + (offsetDir * offsetFromSurface) + altiSlice, bb.max().z + marginBB);
			
			RvGenericBoxItem offsetedBox = new RvGenericBoxItem(horizontalSurface.appState(), horizontalSurface.getRelatedProject());
			offsetedBox.set_DUM(offsetedBB);
			offsetedBox.doneCreating_DUM();
			List<RegionContainer> insideTheseVolumes = new ArrayList<>();
			insideTheseVolumes.add(new ClippingContainer(offsetedBox));
			// Points inside the slice are gathered from all spatial index helpers at roughly 0.1
			// voxel size; loaded octree nodes are tracked so they can be unloaded at the end.
			List<IRvSpatialIndexingRecord> records = RvUtilPointCloud.getPoints(	insideTheseVolumes, 
																				spatialIndexingHelpers, 
																				null, 
																				project, 
																				false, 
																				0, 
																				null, 
																				0,
																				IRvSpatialIndexingRecord.Coord3D::new, 
																				temporarilyLoadedOctreeNodes, 
																				voxelApproxSize, 
																				1) ;
			if (RvUtil.isNullOrEmpty(records)) return;
	
			double alti = offsetedBB.center().y;
	
			// local cartesian system
			RvCartesianSystem cartesian = new RvCartesianSystem();
			// With Y as the vertical axis, local x and y span the horizontal slice, centred on it.
			cartesian.setOrigin(offsetedBB.center());
			cartesian.setVerticalAxis(RvUtilGeom.axisY() , false);
	
			// cropped bb + grid
			RvBoundingBox2D bb2d = new RvBoundingBox2D();
			List<Point2d> pointsCart = new ArrayList<>();
			for (IRvSpatialIndexingRecord rec : records) {
				double x = rec.getXD();
				double y = rec.getYD();
				double z = rec.getZD();
	
				double xcart = cartesian.getLocalX(x, y, z);
				double ycart = cartesian.getLocalY(x, y, z);
				pointsCart.add(new Point2d(xcart, ycart));
	
				bb2d.add(xcart, ycart);
			}
	
			bb2d.inflate(marginBB);
	
			Point2f min = new Point2f(bb2d.min());
	
			//grid size = approximated voxel size
			int nbCellsU = (int) (bb2d.lengthX() / voxelApproxSize);
			int nbCellsV = (int) (bb2d.lengthY() / voxelApproxSize);
	
			if (nbCellsU == 0 || nbCellsV == 0) return;
	
			// Debug images are written to a GC_DETECTION folder under the project's DE directory,
			// which is created if needed.
			Path algoResultPath = Paths.get(project.getDEDirectory(), "GC_DETECTION") ;
			AppPaths.createDirectories(algoResultPath);
	
			RvGrid2D grid = new RvGrid2D(min, nbCellsU, nbCellsV, voxelApproxSize, false);
	
			grid.setSourceData(pointsCart, 1, null, false, true);
	
			List<Pair<Point3, Point3>> detectedSegments = new ArrayList<>();
			// Detected 2D segments are converted back through the grid to coordinates that are
			// treated below as local to the slice frame.
			List<RvAlgoLine2d> detectedSegmentsInLocalGrid = grid.detectSegmentsInLocalGrid_POC();
			if (!RvUtil.isNullOrEmpty(detectedSegmentsInLocalGrid)) {
				for (RvAlgoLine2d algoLine : detectedSegmentsInLocalGrid) {
					Point2d P1local = algoLine.getMinP1();
					Point2d P2local = algoLine.getMinP2();
					Point3d P1 = grid.toSourceCoordinateSystem(P1local);
					Point3d P2 = grid.toSourceCoordinateSystem(P2local);
	
					detectedSegments.add(new Pair<>(P1, P2));
				}
			}
	
			boolean bInvertY = false;
			// The overlay draws a 3-pixel red dot for each segment point at its grid cell, shifted
			// by one pixel to centre it, with the optional Y flip.
			Consumer<BufferedImage> otherThingsToDrawAfterwards = 
	
					(image) -> {
						if (!RvUtil.isNullOrEmpty(detectedSegmentsInLocalGrid)) {
							Graphics2D g2d = image.createGraphics();
							g2d.setPaint(Color.RED);
	
							for (RvAlgoLine2d algoLine : detectedSegmentsInLocalGrid) {
								List<Point2> points = algoLine.getPoints();
	
								if (!RvUtil.isNullOrEmpty(points)) {
									for (Point2 localPoint : points) {
	
										Point2i index = grid.getConcernedCellIndex(localPoint.xd(), localPoint.yd());
										int ixTopLeft;
										int iyTopLeft;
	
										ixTopLeft = index.x - 1;
										iyTopLeft = bInvertY ? image.getHeight() - 1 - index.y - 1 : index.y - 1;								
	
										g2d.fillOval(ixTopLeft, iyTopLeft, 3, 3);
								
									}
								}
	
							}
	
							g2d.dispose();
						}
	
					};
	
					// The image name carries the slice altitude to one decimal.
					Path filePath = algoResultPath.resolve("PLAN " + RvUtil.getStringScalar(alti, 1) + " m.png");
					grid.saveTopologyImage(filePath, 50, bInvertY, otherThingsToDrawAfterwards) ;				
	
	
					// Each segment becomes a two-vertex line item in global coordinates, added to
					// the current project's unlocked active group.
					if (!RvUtil.isNullOrEmpty(detectedSegments)) {
						for (Pair<Point3, Point3> segment : detectedSegments) {
							Point3 P1local = segment.getKey();
							Point3 P2local = segment.getValue();
	
							RvLineItem seg = new RvLineItem(RvAppState.getCurrent(), project);
							List<Point3d> vertices = new ArrayList<>();
	
							Point3d P1 = cartesian.localToGlobal(P1local.xd(), P1local.yd(), P1local.zd());
							Point3d P2 = cartesian.localToGlobal(P2local.xd(), P2local.yd(), P2local.zd());
	
							vertices.add(P1);
							vertices.add(P2);
							seg.setGeometry_DUM(vertices);
							seg.doneCreating_DUM();
	
							RvDEItemGroup grp = RvDE.getNotLockedCurrentProjectActiveGroup();							
							seg.introduceToDE(grp, null);
						}
					}
	
					// Octree nodes loaded while gathering points are unloaded once the segments
					// have been created.
					RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
		}

}
