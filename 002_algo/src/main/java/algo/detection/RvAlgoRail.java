/*
 * Traces a rail through the main campaign's octree point cloud from a seed point and draws it as a
 * tube item in the destination group. POC_DETECT_RAIL runs a background task that probes
 * horizontal directions from the seed for two pivot points on opposite sides, then calls
 * detectRail once per pivot. detectRail grows a list of cartesian frames forward with
 * propagateTowards, then flips the first frame and grows backward, prepending. Each step,
 * tryAndFindSomethingHere slices points near the pivot, keeps the highest altitude peak, fits a
 * principal direction and returns a new frame. addVertebra rebuilds the tube's polyline after each
 * frame once two exist.
 */
package algo.detection;

import unnamed.AppPaths;
import unnamed.Messages;
import unnamed.Config;
import algo.gen.RvAlgo;
import algo.gen.RvEigenStructure;

import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.RvDEItemGroup;
import app.project.RvProject;

import campaign.RvAcquisitionCampaign;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import object.obj3d.volumes.RvGenericBoxItem;
import object.obj3d.volumes.RvGenericCylinderItem;
import object.obj3d.volumes.RvGenericTubeItem;

import octree.RvOctreeContext;
import octree.RvPointCloudOctree;

import settings.RvAlgoSettings;

import tasks.RvTask;

import tuples.Points.Point2d;
import tuples.Points.Point3d;
import tuples.Vectors.Vector2f;
import tuples.Vectors.Vector3d;

import util.gen.RvBoundingBox;
import util.gen.RvHistogram;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvUtilGeom;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.Coord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;

public class RvAlgoRail
{
	/**
	 * Loops until tryAndFindSomethingHere returns null; that is the only exit, so the stop
	 * conditions of that method decide the track's length.
	 */
	private static RvDEItem propagateTowards(Point3d currPivot, RvCartesianSystem lastFoundCartesian, RvOctreeContext octreeContext,
			double stepIncr, List<RvCartesianSystem> vertebrae, boolean insertAtTheEnd, RvDEItem line, RvDEItemGroup grpDest)
	{
		RvDEItem returnedLine = line;
		boolean bDone = false;
		int iter = 0;
		int test = 0;
		while(!bDone)
		{
			iter++;
			
			// A non-null previous frame makes the search an oriented box and enforces direction
			// continuity; a null one (first step) gives a vertical cylinder search.
			lastFoundCartesian = tryAndFindSomethingHere(currPivot, octreeContext, octreeContext.getProject(), lastFoundCartesian, stepIncr);
			
			if(lastFoundCartesian == null)
			{
				bDone = true;
				break;
			}
			
			returnedLine = addVertebra(lastFoundCartesian, vertebrae, insertAtTheEnd, returnedLine, grpDest);
			
			// Example: stepIncr 0.5, origin (2,0,0), Z axis (1,0,0) puts the next pivot at
			// (2.5,0,0).
			currPivot = RvUtilGeom.additionne(lastFoundCartesian.getOrigin(), lastFoundCartesian.axisZ_double(), stepIncr);
		}
		
		return returnedLine;
		
	}
	
	/**
	 * Backward frames were found walking the reversed axis, so their X and Z are negated on a copy
	 * before prepending, keeping the list in one consistent direction.
	 */
	private static RvDEItem addVertebra(RvCartesianSystem lastFoundCartesian, List<RvCartesianSystem> vertebrae, boolean atTheEnd,
			RvDEItem line, RvDEItemGroup grpDest)
	{
		RvDEItem returnedLine = line;
		
		if(lastFoundCartesian == null)
			return returnedLine;
		
		if(atTheEnd)
			vertebrae.add(lastFoundCartesian);
		else
		{
			RvCartesianSystem lastFoundCartesianNegated = new RvCartesianSystem(lastFoundCartesian);
			lastFoundCartesianNegated.negateXZ();
			vertebrae.add(0, lastFoundCartesianNegated);
		}
		
		// A tube needs two vertices, so it is created lazily on the second vertebra; afterwards
		// the whole vertex list is reassigned on every call so the geometry follows the list
		// order.
		if(vertebrae.size() >= 2)
		{
			if (returnedLine == null)
			{
				returnedLine = new RvGenericTubeItem(null, grpDest.getRelatedProject());
				List<Point2d> shapeSection = new ArrayList<>();
				// Trapezoid section: (-0.02,-0.16), (0.02,-0.16), (0.06,0), (-0.06,0), i.e. 0.04
				// wide at the bottom, 0.12 wide at the top, 0.16 deep.
				double Lu = 0.12;
				double Lv = 0.16;
				shapeSection.add(new Point2d(-Lu / 6.0, -Lv));
				shapeSection.add(new Point2d(Lu / 6.0, -Lv));
				shapeSection.add(new Point2d(Lu / 2.0, 0.0));
				shapeSection.add(new Point2d(-Lu / 2.0, 0.0));
				((RvGenericTubeItem) returnedLine).setShapeSection_DUM(shapeSection);
				((RvGenericTubeItem) returnedLine).setIsRail_DUM();
				// Introduced into grpDest only once; later calls just update the existing item's
				// geometry.
				returnedLine.introduceToDE(grpDest, null, true, true, true, true);
			}
			
			List<Point3d> vertices = new ArrayList<>();
			for(RvCartesianSystem vertebra : vertebrae)
			{
				vertices.add(vertebra.getOrigin());
			}
			((RvGenericTubeItem)returnedLine).setGeometry_DUM(vertices, 0.06);
			// After new geometry, fields are recalculated, the shape invalidated and a
			// recalculation event fired, in that order.
			returnedLine.calculateInnerFields();
			returnedLine.makeShapeObsolete();
			returnedLine.fireEvent(RvDEItemEvent.Type.RECALCULATE_SHAPE, true);
			
			return returnedLine;
		}
		
		return returnedLine;
	}
	
	/**
	 * Returns silently if there is no project, no main campaign, a non-octree indexer, no octree
	 * or an invalid octree bounding box; the detection itself runs asynchronously once execute is
	 * called.
	 */
	public static void POC_DETECT_RAIL(Point3d seed, RvDEItemGroup grpDest, Config progressBar)
	{
		RvProject project = grpDest.getRelatedProject();
		if (project == null)
			return;

		RvAcquisitionCampaign mainCampaign = project.getMainAcquisitionCampaign();
		if (mainCampaign == null)
			return;

		RvSpatialIndexingHelper helper = mainCampaign.spatialIndexingHelper();
		if (!(helper instanceof RvOctreeSpatialIndexingHelper))
			return;

		RvOctreeSpatialIndexingHelper SIH = (RvOctreeSpatialIndexingHelper) helper;
		RvPointCloudOctree octree = SIH.getOctree();
		if (octree == null)
			return;

		List<RvSpatialIndexingHelper> spatialIndexingHelpers = new ArrayList<RvSpatialIndexingHelper>();
		spatialIndexingHelpers.add(SIH);

		RvBoundingBox octreeBB = octree.getOctreeBoundingBox(true);
		if (!RvBoundingBox.isValid(octreeBB))
			return;

		RvTask task = new RvTask(progressBar)
		{
			// Sets progress to 100, closes the progress bar and yields null as the task result.
			private Integer endOfTheStory()
			{
				getNotif().setPercent(100);
				Config.close(progressBar);
				return null;
			}

			@Override
			public Integer doInBackground()
			{
				super.doInBackground();
				
				Config progressBar = getProgressBar();
				Config.begin(progressBar, Messages.getString("RAIL DETECTION"), 0.0);
				if (progressBar != null)
					progressBar.setIndeterminate(false);

				int progress = 0;
				getNotif().setPercent(progress);
				
				// One octree context is shared by every point query of this task, including those
				// in detectRail.
				RvOctreeContext octreeContext = new RvOctreeContext(octree, null, true, "context for RAIL DETECTION");
				
				Path path = Paths.get(project.getDEDirectory(), "ALGO");
				AppPaths.createDirectories(path);
				String tmpFolder = path.toString();
				
				boolean bSaveResults = true;
				double maxSearch = 1.5;
				double altiRangeThreshold = 0.2;
				
				//Directions
				List<Vector3d> searchUnsignedDirections = new ArrayList<>();
				// The first half of 16 unit-circle normals is used, each mapped into the
				// horizontal XZ plane with Y as the vertical; each is probed with both signs
				// below.
				Vector2f[] circleNormals = RvAlgoCircle.getUnitCircleNormals(16);
				int nbUnsignedDirs = (int)(0.5*circleNormals.length);
				for(int i=0; i<nbUnsignedDirs; i++)
				{
					Vector2f n = circleNormals[i];
					Vector3d dir = new Vector3d(n.x, 0.0, n.y);
					dir.normalize();
					searchUnsignedDirections.add(dir);
				}
				
				
				//main loop : iterate over directions
				Vector3d V = RvUtilGeom.axisY();
				Point3d[] pivots = new Point3d[] {null, null};
				for(Vector3d dir : searchUnsignedDirections)
				{
					// Both signs must yield a pivot for this direction to be accepted.
					Vector3d[] Ns = new Vector3d[] {dir, new Vector3d(dir)};
					Ns[1].negate();
					
					Point3d[] pivotsFound = new Point3d[] {null, null};
					for(int iSide=0; iSide<2; iSide++)
					{
						Vector3d N = Ns[iSide];
						
						// U is V × N with V the Y axis, giving the frame whose box extents are
						// -0.2..0.2, -0.5..0.5 and 0..maxSearch in its local axes.
						Vector3d U = RvUtilGeom.produitVectoriel(V, N);
	
						//Cartesian
						RvCartesianSystem cart = new RvCartesianSystem();
						cart.setOrigin(seed);
						cart.setAxis(U, V, false, false);
						
						//Slice point cloud with box (cf searchUnsignedDirections)
						//note : on considère la normale extérieure
						RvDEItem searchVolume = RvGenericBoxItem.createBox(cart, project, -0.2, -0.5, 0.0, 0.2, 0.5, maxSearch);
						List<IRvSpatialIndexingRecord> slicePoints = octreeContext.getPointsInsideVolume(searchVolume, Coord3D::new);
						// Breaking leaves this side's pivot null, so the whole direction fails.
						if(RvUtil.isNullOrEmpty(slicePoints))
							break;
						
						//Direction histogram (pics)
						double histoStep = 0.05;
						// Bins of 0.05 over distance from the seed, up to maxSearch.
						int histoSize = (int)(maxSearch/histoStep);
						RvHistogram histo = new RvHistogram(histoSize, histoStep, 0.0);
						
	
						Point2d[] altiRanges = new Point2d[histo.getHistogram().length];
						for(IRvSpatialIndexingRecord rec : slicePoints)
						{
							// Distance is the 3D distance to the seed; per bin the min and max Y
							// are tracked, and indices outside the array are skipped.
							int ind = histo.addRecord(RvUtilGeom.distance(rec.getCoordsD(), seed));
							if(ind < 0 || ind >= histo.getHistogram().length)
								continue;
							if(altiRanges[ind] == null)
								altiRanges[ind] = new Point2d(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
							double alti = rec.getYD();
							if(alti < altiRanges[ind].x)
								altiRanges[ind].x = alti;
							if(alti > altiRanges[ind].y)
								altiRanges[ind].y = alti;
						}
						
	
						int integralRange = 1;
						boolean bKeepOnlyTheBigOnes = true;
						double bigOnesPruneRatio = 0.05;
						// A null peak histogram ends this side like an empty slice.
						RvHistogram histoPic = histo.getPicHistogram(integralRange, bKeepOnlyTheBigOnes, bigOnesPruneRatio);
						
						if(histoPic == null)
						{
							break;
						}
						
						int railIndex = -1;
						// The nearest peak bin whose altitude spread exceeds 0.2 wins. Example:
						// bin 12 spanning Y -0.05..0.18 (spread 0.23) gives a pivot 0.6 from the
						// seed along N.
						for(int i=0; i<histoSize; i++)
						{
							if(histoPic.getHistoVal(i) > 0 && altiRanges[i] != null)
							{
								double altiDelta = altiRanges[i].y - altiRanges[i].x;
								Rvlog.logger.debug(N + " : altiDelta = " + altiDelta);
								
								if(altiDelta > altiRangeThreshold)
								{
									railIndex = i;
									break;
								}
							}
						}
						
						if(railIndex == -1)
						{
							break;
						}
						
						pivotsFound[iSide] = RvUtilGeom.additionne(seed, N, railIndex*histoStep);
					}
					
					// The first direction where both sides succeed is kept and the search stops.
					if(pivotsFound[0] != null && pivotsFound[1] != null)
					{
						pivots[0] = pivotsFound[0];
						pivots[1] = pivotsFound[1];
						break;
					}
				}
				
				// Fallback: with no accepted direction, tracking starts from the seed alone.
				if(pivots[0] == null && pivots[1] == null)
				{
					pivots[0] = seed;
					pivots[1] = null;
				}
				int test = 2;
				
				// Each pivot starts detectRail with no line, so each produces its own tube item.
				for(int i=0; i<2; i++)
				{
					Point3d pivot = pivots[i];
					if(pivot != null)
					{
						detectRail(octreeContext, pivot, grpDest);
					}
				}
				
				return endOfTheStory();
			}
		};
		task.execute();
	}
	
	/**
	 * Forward pass appends frames; backward pass prepends negated ones to the same list and
	 * extends the same line.
	 */
	private static RvDEItem detectRail(RvOctreeContext octreeContext, Point3d pivot, RvDEItemGroup grpDest)
	{
		double stepIncr = 0.5;
		RvDEItem line = null;
		List<RvCartesianSystem> vertebrae = new ArrayList<>();
		boolean insertAtTheEnd = true;
		
		RvCartesianSystem lastFoundCartesian = null;
		Point3d currPivot = new Point3d(pivot);
		
		line = propagateTowards(currPivot, lastFoundCartesian, octreeContext, stepIncr, vertebrae, insertAtTheEnd, line, grpDest);
		
		insertAtTheEnd = false;
		// Backward start is the first vertebra with X and Z negated, stepped stepIncr along the
		// reversed axis; with nothing found forward, the backward pass redoes a fresh search from
		// the pivot.
		if(!RvUtil.isNullOrEmpty(vertebrae))
		{
			lastFoundCartesian = new RvCartesianSystem(vertebrae.get(0));
			lastFoundCartesian.negateXZ();
			currPivot = RvUtilGeom.additionne(lastFoundCartesian.getOrigin(), lastFoundCartesian.axisZ_double(), stepIncr);
		}
		else
		{
			lastFoundCartesian = null;
			currPivot = new Point3d(pivot);
		}
		line = propagateTowards(currPivot, lastFoundCartesian, octreeContext, stepIncr, vertebrae, insertAtTheEnd, line, grpDest);
		
		// Only fired when a tube exists, i.e. at least two vertebrae were found.
		if(line != null)
			line.fireEventSpecificDataModified(false);
		
		return line;
	}
	
	/**
	 * Returns a frame at the local rail top, or null when there are no points, no altitude peak,
	 * no retained points, a direction change beyond 2.5°, or no movement from the previous origin.
	 */
	private static RvCartesianSystem tryAndFindSomethingHere(Point3d currPivot, RvOctreeContext octreeContext, RvProject project,
			RvCartesianSystem lastFoundCartesian, double oneStepForward)
	{
		RvDEItem searchVolume = null;
		
		double halfSearchRange = 0.8;
		double height = 0.5;
		if(lastFoundCartesian != null)
		{
			RvCartesianSystem cartesian = new RvCartesianSystem(lastFoundCartesian);
			cartesian.setOrigin(currPivot);
			
			//sagittal search
			searchVolume = RvGenericBoxItem.createBox(cartesian, project, halfSearchRange, height/2.0, 0.5);
			
		}
		else
		{
			//virgin search
			searchVolume = new RvGenericCylinderItem(null, project);
			double radius = halfSearchRange;
			Vector3d verticalAxis = new Vector3d(0.0, 1.0, 0.0);
			((RvGenericCylinderItem)searchVolume).set_DUM(
					RvUtilGeom.additionne(currPivot, verticalAxis, -0.5*height),
					RvUtilGeom.additionne(currPivot, verticalAxis, 0.5*height), radius);
			searchVolume.doneCreating_DUM();

		}

		List<IRvSpatialIndexingRecord> slicePoints = octreeContext.getPointsInsideVolume(searchVolume, Coord3D::new);
		if(RvUtil.isNullOrEmpty(slicePoints))
			return null;
		
		//Altitude histogram (pics)
		double histoStep = 0.025;
		// Altitude histogram of 0.025 bins covering pivot.y ± 0.25.
		double histoZmin = currPivot.y - 0.5*height;
		int histoSize = (int)(height/histoStep);
		RvHistogram histo = new RvHistogram(histoSize, histoStep, histoZmin);
		for(IRvSpatialIndexingRecord rec : slicePoints)
		{
			histo.addRecord(rec.getYD());
		}
		
		int integralRange = 1;
		boolean bKeepOnlyTheBigOnes = true;
		double bigOnesPruneRatio = 0.05;
		RvHistogram histoPic = histo.getPicHistogram(integralRange, bKeepOnlyTheBigOnes, bigOnesPruneRatio);
		if(histoPic == null)
			return null;
		
		double altiRail = Double.POSITIVE_INFINITY;
		// Scans from the top bin down, so the highest peak is taken as the rail altitude, at the
		// bin centre. Example: pivot.y 1.0 gives histoZmin 0.75; bin 14 gives 0.75 + 14.5 × 0.025
		// = 1.1125.
		for(int i=histoSize-1; i>=0; i--)
		{
			if(histoPic.getHistoVal(i) > 0)
			{
				altiRail = histoZmin + (i+0.5)*histoStep;
				break;
			}
		}
		if(altiRail == Double.POSITIVE_INFINITY)
			return null;
		
		List<IRvSpatialIndexingRecord> retainedPoints = new ArrayList<>();
		for(IRvSpatialIndexingRecord rec : slicePoints)
		{
			// Keeps points within one bin width (0.025) of that altitude.
			if(Math.abs(altiRail - rec.getYD()) < histoStep)
			{
				retainedPoints.add(rec);
			}
		}
		
		if(RvUtil.isNullOrEmpty(retainedPoints))
			return null;
		
		// The eigenvector of the largest eigenvalue gives the rail direction, with arbitrary sign.
		RvEigenStructure eigenStruct = RvAlgo.calculateEigenStructure(retainedPoints, null);
		Vector3d direction = new Vector3d(eigenStruct.eigenVectors[eigenStruct.indHighestValue]);
		
		double angularThresholdCos = Math.cos(RvUtilGeom.deg2rad(2.5));
		Vector3d currDirection = (lastFoundCartesian != null) ? lastFoundCartesian.axisZ_double() : null;
		if(currDirection != null)
		{
			// Rejects more than 2.5° of deviation from the previous frame's Z axis, then flips the
			// sign if needed so the walk never reverses.
			if(!RvUtilGeom.areSimilar(direction, currDirection, angularThresholdCos, true))
				return null;
				
			//and check direction sign
			if(RvUtilGeom.produitScalaire(direction, currDirection) < 0.0)
				direction.negate();
		}
		
		Point3d barycentre = eigenStruct.barycenter;
		// A barycentre that has not moved from the previous origin stops propagation instead of
		// producing the same frame again.
		if(lastFoundCartesian != null && RvUtilGeom.distance(lastFoundCartesian.getOrigin(), barycentre) < RvAlgoSettings.geometryEpsilon)
		{
			return null;
		}
		
		// Callers step along and compare against this frame's Z axis.
		RvCartesianSystem newCartesian = new RvCartesianSystem();
		newCartesian.setOrigin(barycentre);
		newCartesian.setVerticalAxis(direction, false);
		
		return newCartesian;
	}
}
