/*
 * Static entry points that analyse a project's point cloud against straight cylinders and curved
 * tube items. They find such items slice by slice, grow curved tubes from seeds, fuse tubes, build
 * a voxel mesh and paint coverage textures. Most methods first check that the main acquisition
 * campaign has an octree-backed spatial index and a valid bounding box. They then run the heavy
 * work inside an RvTask whose doInBackground drives the progress bar, and start it with execute.
 * The two slice-based detectors share the per-axis slicing layout built by
 * calculateDetectionParameters. The detectors and the elbow search narrow the cloud by adding
 * ISOLATE or EXCLUDE volume clippings to one RvOctreeContext, so the order of add and remove calls
 * decides which points each later search sees.
 */
package algo.detection;

import unnamed.PropertyMap;
import unnamed.AppPaths;
import unnamed.Messages;
import unnamed.Config;
import unnamed.ItemGenerator;
import algo.primitives.RvAlgoCurve.RvCurveAnalyzer;
import algo.segmentation.IRvVoxel;
import algo.segmentation.RvVoxelGrid;

import app.appstate.RvAppState;
import app.de.RvDE;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.RvDEItemGroup;
import app.deitem.RvElementStatusFlag;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.project.RvProjectManager;

import campaign.RvAcquisitionCampaign;

import demolition.RvClippingManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import object.obj3d.volumes.RvGenericBoxItem;
import object.obj3d.volumes.RvGenericCylinderItem;
import object.obj3d.volumes.RvGenericTubeItem;

import octree.RvOctreeContext;
import octree.RvPointCloudOctree;
import octree.RvPointCloudOctreeNode;

import settings.RvAlgoSettings;

import tasks.RvTask;

import tuples.Matrices.Mat4f;
import tuples.Points.Point3d;
import tuples.Points.Point3f;
import tuples.Vectors.Vector3d;

import util.RvMutable;
import util.gen.RvBoundingBox;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvMatrixTransformation;
import util.geom.RvUtilGeom;
import util.graphics.RvDisplay3DManager;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;
import util.model.RvIndexedGroup;
import util.model.primitives.RvPrimIndexedMesh;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

public class RvAlgoFerraillage {

	/**
	 * Synchronous pass over every cylinder under the group, recursively. It counts cloud points
	 * lying within 1 cm of the cylinder surface to judge coverage. For cylinders with enough
	 * coverage it writes a PNG of the unrolled surface into the project's TEXTURES directory:
	 * green by default, with red pixels where points lie between 1 cm and 5 cm from the surface.
	 * Cylinders with too few points are only counted in the final debug log.
	 */
	public static void POC_EIFFAGE(RvDEItemGroup group) {
		// Search radius around each cylinder, in metres; points whose signed distance exceeds it
		// are dropped even if the neighbourhood query returned them.
		final double inThisNeighborhood = 0.05;
		// Points closer than this to the surface, on either side, count as matching the cylinder;
		// the rest of the neighbourhood is painted on the texture.
		final double fThreshold = 0.01;
		// Upper bound, in pixels, on the longer texture side; for long cylinders it coarsens the
		// pixel size below.
		final int maxTextureSizeAllowed = 8096;
		final double precisionTexture = 0.003;
		final double voxelSize = 0.003;
		// Fraction of the ideal surface sample count that must be matched for a cylinder to be
		// textured.
		final double couvertureRatioMinAllowed = 0.3;
		
		Path path = Paths.get(group.getRelatedProject().getDEDirectory(), "TEXTURES");
		String textureDirectory = path.toString();
		// Directory is created before the loop so every ImageIO.write below has a target.
		AppPaths.createDirectories(path);
		final String textureFormat = "png";
		
		List<RvDEItem> cylinders = new ArrayList<>();
		group.forAllItemsRecursive(child->{
			if(child instanceof RvGenericCylinderItem) {
				cylinders.add(child);
			}
		});
		
		// Nothing to do, and no directory other than TEXTURES is touched, when the group holds no
		// cylinder.
		if(RvUtil.isNullOrEmpty(cylinders)) return;
		
		List<RvGenericCylinderItem> cylindersNotFound = new ArrayList<>();
		
		int nbCylinders = cylinders.size();
		// Starts at -1 and is incremented first in the loop, so the log shows a 0-based index out
		// of nbCylinders.
		int ctr = -1;
		for(RvDEItem item : cylinders) {
			ctr++;
			
			RvGenericCylinderItem cylinder = ((RvGenericCylinderItem)item);
			
			List<IRvSpatialIndexingRecord> records = item.getNeighborsAndContainedPoints(inThisNeighborhood);
			
			List<IRvSpatialIndexingRecord> recordsInsideOrVeryClose = new ArrayList<>();
			List<IRvSpatialIndexingRecord> recordsFartherFromSignedDistance = new ArrayList<>();
			
			// A cylinder with no neighbouring point is recorded as not found and gets no texture.
			if(RvUtil.isNullOrEmpty(records)) {
				cylindersNotFound.add(cylinder);
				continue;
			}
			
			for(IRvSpatialIndexingRecord rec : records) {
				// Signed distance is computed on raw coordinates; only its absolute value is used,
				// so points inside and outside the wall are treated alike.
				double signedD = item.distanceToSigned_raw(rec.getCoordsD());
				if(Math.abs(signedD) > inThisNeighborhood) continue;
				if(Math.abs(signedD) < fThreshold) {
					recordsInsideOrVeryClose.add(rec);
				} else {
					recordsFartherFromSignedDistance.add(rec);
				}
			}
			
			int nbRecordsInsideOrVeryClose = recordsInsideOrVeryClose.size();
			
			// Lateral area of the cylinder, π·d·h, in square metres.
			final double surface = Math.PI * cylinder.getDiameter(false) * cylinder.getHeight(false);
			// Number of 3 mm × 3 mm cells needed to tile the lateral surface. Example: d = 0.02, h
			// = 1.0 gives area 0.0628 m², divided by 9e-6 gives 6981 cells.
			final int nbVoxelsCylSurface = (int)(surface/(voxelSize * voxelSize));
			
			// Minimum matched points. With the 6981 cells above, 6981 × 0.3 truncates to 2094; a
			// cylinder with 2093 close points is rejected.
			final int nbRecordsInsideOrVeryCloseMinAllowed = (int)(nbVoxelsCylSurface * couvertureRatioMinAllowed);
			
			if(nbRecordsInsideOrVeryClose < nbRecordsInsideOrVeryCloseMinAllowed) {
				cylindersNotFound.add(cylinder);
			} else {
				// File name is made unique by a timestamp from the logger rather than by the
				// cylinder name.
				final String textureFnNoExtension = "TEXTURE_"+Rvlog.setStartTimeStamp();
				
				// texture of the unrolled cylinder: width along the axis, height along the circumference
				final double WinMeters = cylinder.getHeight(false);
				final double HinMeters = Math.PI * cylinder.getDiameter(false);
				
				// Pixel size is the finer of 3 mm and the size forced by the 8096-pixel cap.
				// Example: h = 1.0, d = 0.02 gives 1/8096 ≈ 0.00012 m, so 3 mm wins. The texture
				// is 333 × 20 pixels (1/0.003 and 0.0628/0.003, truncated). For h = 30 m the cap
				// wins with ≈ 0.0037 m and the width stays near 8096.
				final double maxLengthInMeters = Math.max(WinMeters, HinMeters);
				final double finestPrecisionAllowed = maxLengthInMeters/maxTextureSizeAllowed;
				final double precisionTextureAllowed = Math.max(finestPrecisionAllowed, precisionTexture);
				
				final int textureW = (int)(WinMeters/precisionTextureAllowed);
				final int textureH = (int)(HinMeters/precisionTextureAllowed);
				
				// Green marks covered surface and is the background; red marks points found off
				// the surface.
				Color colC = new Color(0, 255, 0);
				Color colNC = new Color(255, 0, 0);
				final int rgbNC = colNC.getRGB();
				final int rgbC = colC.getRGB();
				
				BufferedImage textureBuff = null;
				// Allocation may fail for very large or zero sizes; the exception is logged and
				// textureBuff stays null.
				try {
					textureBuff = new BufferedImage(textureW, textureH, BufferedImage.TYPE_INT_RGB);
					Graphics2D graphics = textureBuff.createGraphics();
					graphics.setColor(colC);
					graphics.fillRect ( 0, 0, textureBuff.getWidth(), textureBuff.getHeight() );
				} catch(Exception e) {
					Rvlog.logger.error("Unable to initialize image buffer of size ("+textureW+", "+textureH+")");
					e.printStackTrace();
				}
				// Skips this cylinder without adding it to cylindersNotFound when the image could
				// not be created.
				if(textureBuff == null) continue;
				
				// Inverse placement matrix, used to bring world points into the cylinder's local
				// frame.
				Mat4f mtxInv = cylinder.getTransformationMatrixInverseByRef();
				
				// Only points between fThreshold and inThisNeighborhood from the surface are
				// painted; close points leave the green background untouched.
				for(IRvSpatialIndexingRecord record : recordsFartherFromSignedDistance) {
					double xloc = RvMatrixTransformation.getTransformedX(record.getXD(), record.getYD(), record.getZD(), 1, mtxInv);
					double yloc = RvMatrixTransformation.getTransformedY(record.getXD(), record.getYD(), record.getZD(), 1, mtxInv);
					double zloc = RvMatrixTransformation.getTransformedZ(record.getXD(), record.getYD(), record.getZD(), 1, mtxInv);
					
					// Column from local y. The formula maps y in [-W/2, W/2) to columns 0 …
					// textureW-1 with y = 0 at the middle column. y = +W/2 gives textureW and is
					// dropped by the bounds check below.
					int col = (int)Math.round(textureW*(0.5+yloc/WinMeters));
					// Angle of the point around the axis, from local x (u) and local z (v),
					// brought into [0, 2π) through the quadrant cases below.
					double angleBetween0and2PI = 0;
					double u = xloc;
					double v = zloc;
					if(u == 0) {
						angleBetween0and2PI = v>0? Math.PI/2 : - Math.PI/2;
					} else {
						// atan of v/u only covers ±π/2, so its absolute value is combined with the
						// signs of u and v. Example: u = -1, v = 1 gives π/4, and quadrant II
						// yields 3π/4.
						double angleAbsBetween0and90 = Math.abs(Math.atan(v / u));
						if(u<0) {
							if(v>0) { // II
								angleBetween0and2PI = Math.PI - angleAbsBetween0and90;
							} else { // III
								angleBetween0and2PI = Math.PI + angleAbsBetween0and90;
							}
						} else {
							if(v>0) { // I
								angleBetween0and2PI = angleAbsBetween0and90;
							} else { // IV
								// In this branch v = 0 with u > 0 yields 2π rather than 0; the row
								// formula maps both to row 0.
								angleBetween0and2PI = 2*Math.PI - angleAbsBetween0and90;
							}
						}
					}
					// Rows run opposite to the angle: row = round(H·(2π − θ)/2π). Example: θ =
					// 3π/4 gives round(5H/8); θ = π gives H/2.
					int row = (int)Math.round(textureH*(Math.PI*2 - angleBetween0and2PI)/(Math.PI*2));
					
					// Rounding can yield textureW or textureH, and some angles fall outside [0,
					// 2π]; such pixels are ignored instead of throwing from setRGB.
					if(col < 0 || col >= textureW || row < 0 || row >= textureH) continue;
					
					textureBuff.setRGB(col, row, rgbNC);
				}
				
				String texturePath = textureDirectory+"/"+textureFnNoExtension+"." + textureFormat;
				File outputfile = new File(texturePath);
				try {
					// A write failure is only printed; processing continues with the next
					// cylinder.
					ImageIO.write(textureBuff, textureFormat, outputfile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Rvlog.logger.debug("Processed cylinder n°"+ctr+" / "+nbCylinders);
			}
		}
		
		Rvlog.logger.debug("Done but didin't find "+cylindersNotFound.size()+" cylinders...(out of "+nbCylinders+")");
	}
	
	/**
	 * Reads the calculated vertices of a tube without elbows. It runs RvCurveAnalyzer on them with
	 * the given distance tolerance and replaces the tube's comments with one line per merged
	 * circular portion: the smallest and largest vertex index it covers and its radius rounded to
	 * the millimetre. A null tube or one with elbows is left unchanged.
	 */
	public static void POC_EIFFAGE_ANALYZE_CURVE(RvGenericTubeItem snake, final double toleranceEcartDistance) {
		if(snake == null || snake.getWithElbows()) return;
		
		// Vertices are copied as floats and widened to Point3d because the analyzer works on
		// double-precision points.
		List<Point3f> vertices = snake.getCopyCalculatedVertices(false);
		List<Point3d> curve = new ArrayList<>();
		
		for(Point3f vertex : vertices) {
			curve.add(new Point3d(vertex));
		}
		
		RvCurveAnalyzer curveAnalyzer = new RvCurveAnalyzer(curve, toleranceEcartDistance);
		
		// Stays empty when the analyzer found no circles, so setComments then clears any earlier
		// comment.
		String comment = "";
		
		if(curveAnalyzer.circleInfos != null && curveAnalyzer.circleInfoFusions != null) {
			comment += "PORTIONS CIRCULAIRES TROUVEES :\n";
			
			for(RvCircleSearchElement circleInfo : curveAnalyzer.circleInfoFusions) {
				// Index range of a portion is the min and max of its point indices, whatever their
				// order in pointsIndices.
				int imin = Integer.MAX_VALUE;
				int imax = Integer.MIN_VALUE;
				for(int ind : circleInfo.pointsIndices) {
					if(ind < imin) imin = ind;
					if(ind > imax) imax = ind;
				}
				// Example: r = 0.01234 becomes round(12.34)/1000 = 0.012.
				comment += "De " + imin + " à " + imax + " : " + Math.round(circleInfo.r * 1000.d) / 1000.d + "\n";
			}
		}
		
		snake.setComments(comment);
	}
	
	/**
	 * Tries to extend every cylinder and tube under grpDest by growing a new tube from each of its
	 * two ends into the point cloud. Results go into a new ELBOWS subgroup. All work runs in a
	 * background task, and points around the existing items are excluded first so the growth does
	 * not follow the items it starts from.
	 */
	public static void POC_EIFFAGE_IDENTIFY_ELBOWS(final RvDEItemGroup grpDest, Config progressBar) {
		if(grpDest == null) return;
		final RvProject project = grpDest.getRelatedProject();
		if(project == null) return;
		RvAcquisitionCampaign mainCampaign = project.getMainAcquisitionCampaign();
		if(mainCampaign == null) return;
		RvSpatialIndexingHelper helper = mainCampaign.spatialIndexingHelper();
		// Only an octree-based spatial index is supported; any other index type ends the call
		// silently.
		if(!(helper instanceof RvOctreeSpatialIndexingHelper)) return;

		RvOctreeSpatialIndexingHelper SIH = (RvOctreeSpatialIndexingHelper)helper;
		RvPointCloudOctree octree = SIH.getOctree();
		if(octree == null) return;
		
		// The list is filled here and is not read again in this method.
		List<RvSpatialIndexingHelper> spatialIndexingHelpers = new ArrayList<>();
		spatialIndexingHelpers.add(SIH);
		RvBoundingBox octreeBB = octree.getOctreeBoundingBox(true);
		if(!RvBoundingBox.isValid(octreeBB)) return;
		
		RvTask task = new RvTask(progressBar) {
			@Override
			public Integer doInBackground() {
				super.doInBackground();
				
				Config progressBar = getProgressBar();
				Config.begin(progressBar, Messages.getString("ELBOW DETECTION"), 0);
				if(progressBar != null) {
					progressBar.setIndeterminate(false);
				}
				int progress = 0; //percent
				getNotif().setPercent(progress);
				
				// A single context is shared by every snake search below; the EXCLUDE clippings
				// added to it accumulate for the whole task.
				final RvOctreeContext octreeContext = new RvOctreeContext(octree, null, true, "context for ELBOW DETECTION");
				
				Path algoResultPath = Paths.get(project.getDEDirectory(), "ALGO");
				AppPaths.createDirectories(algoResultPath);
				
				final List<RvDEItem> allSnakes = new ArrayList<>();
				grpDest.forAllItemsRecursive(child->{
					if(child instanceof RvGenericCylinderItem || child instanceof RvGenericTubeItem) {
						allSnakes.add(child);
					}
				});
				
				// With no cylinder or tube the task closes the progress bar and ends; no ELBOWS
				// group is created.
				if(RvUtil.isNullOrEmpty(allSnakes)) {
					getNotif().setPercent(Math.min(progress, 100));
					Config.close(progressBar);
					return null;
				}
				
				final double circleSearchCellSize = 0.002;
				final double elbowDetectionSliceSize = 0.02;
				final int nbSuccessiveStepsWithNoInfoAllowed = 5;
				// Exclusion volumes are 20% wider than the items they wrap.
				final double inflateRatio = 1.2;
				
				// Group is created once per run, so running twice makes a second ELBOWS group.
				RvGroupStructureNode gsNode = project.getDE().createGroup("ELBOWS", grpDest.getGroupStructureNode());
				
				// exclude the inflated volumes of the existing items from the point cloud
				for(RvDEItem item : allSnakes) {
					RvDEItem embeddingItem = null;
					if(item instanceof RvGenericCylinderItem) {
						// For a cylinder the extra radius is (1.2 − 1) × 0.5 × diameter. Example:
						// diameter 0.02 gives 0.002. For a tube it is 0.2 × tube radius, the same
						// amount for the same radius.
						double embeddingRadius = (inflateRatio - 1) * 0.5 * ((RvGenericCylinderItem)item).getDiameter(false);
						embeddingItem = ((RvGenericCylinderItem)item).createEnhanced(embeddingRadius);
					} else if(item instanceof RvGenericTubeItem) {
						double embeddingRadius = (inflateRatio - 1) * ((RvGenericTubeItem)item).getRadiusTube(false);
						embeddingItem = ((RvGenericTubeItem)item).createEnhanced(embeddingRadius);
					}
					
					if(embeddingItem != null) {
						octreeContext.addVolumeClipping(embeddingItem, project, RvClippingManager.ClippingState.EXCLUDE);
					}
				}
				
				int index = -1;
				int nbCylinders = allSnakes.size();
				for(RvDEItem item : allSnakes) {
					index++;
					// Percent is the share of items already started. Example: item index 3 of 8
					// gives 37.
					getNotif().setPercent((int) (100f * index / nbCylinders));
					
					Point3d C1 = null;
					Point3d C2 = null;
					double radius = 0;
					Vector3d axis1 = null;
					Vector3d axis2 = null;
					
					// Each end gets a seed point and an outward direction. For a cylinder these
					// are the two end centres with the axis reversed at the first end. For a tube
					// they are the first and last calculated vertices, with a direction built from
					// the neighbouring vertex.
					if(item instanceof RvGenericCylinderItem) {
						RvGenericCylinderItem cyl = (RvGenericCylinderItem)item;
						C1 = cyl.getCenter_double(0, false);
						C2 = cyl.getCenter_double(1, false);
						radius = 0.5 * cyl.getDiameter(false);
						Vector3d axis = cyl.getAxis_double(false);
						
						axis1 = new Vector3d(-axis.x, -axis.y, -axis.z);
						axis2 = axis;
					} else if(item instanceof RvGenericTubeItem) {
						RvGenericTubeItem tube = (RvGenericTubeItem)item;
						// Uses vertices 1 and n-2, so the tube must have at least two calculated
						// vertices.
						C1 = new Point3d(tube.getCopyCalculatedVertex(0, false));
						C2 = new Point3d(tube.getCopyCalculatedVertex(tube.nbCalculatedVertices()-1, false));
						radius = tube.getRadiusTube(false);
						Point3d C1plus = new Point3d(tube.getCopyCalculatedVertex(1, false));
						Point3d C2moins = new Point3d(tube.getCopyCalculatedVertex(tube.nbCalculatedVertices()-2, false));
						
						axis1 = RvUtilGeom.vecteurUnitaire(C1plus, C1);
						axis2 = RvUtilGeom.vecteurUnitaire(C2moins, C2);
					}
					
					// Collects the octree nodes loaded during both end searches of this item so
					// they can be released together once the item is done.
					Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = new HashMap<>();
					
					// With true the search adds its result to the group itself; otherwise the tube
					// is introduced below.
					boolean bUpdateOnTheFly = true;
					
					for(int iSide = 0; iSide < 2; iSide++) {
						Point3d currCenter = (iSide == 0 ? C1 : C2);
						Vector3d currDirection = (iSide == 0 ? axis1 : axis2);
						// Seed names end in _side_1 or _side_2 after the item's name, which tells
						// the two end searches apart.
						String seedName = item.name() + "_side_" + (iSide+1);
						final RvGenericTubeItem tube = RvAlgoSnakeDetection.detectSnake(currCenter, currDirection, radius, octreeContext, nbSuccessiveStepsWithNoInfoAllowed, algoResultPath, seedName, temporarilyLoadedOctreeNodes, bUpdateOnTheFly, gsNode.getItemGroup());
						
						if(tube != null) {
							if(!bUpdateOnTheFly) {
								tube.introduceToDE(gsNode.getItemGroup(), "", true, true, false, true);
							}
						}
					}
					
					// Released after both sides so the second side can reuse nodes loaded by the
					// first.
					RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
				}
				
				getNotif().setPercent(Math.min(progress, 100));
				Config.close(progressBar);
				return null;
			}
		};
		
		task.execute();
	}
	
	/**
	 * Finds straight cylinders in the cloud by cutting it into 4 cm slabs across each of the three
	 * world axes and searching each slab for circles between 5 mm and 25 mm radius. Circles that
	 * line up across slabs within 5° of the axis are chained, and a cylinder with the chain's mean
	 * radius is fitted to each chain. Results go under per-axis TUBES_ groups in the active group,
	 * and the work runs in a background task.
	 */
	public static void POC_EIFFAGE_DETECT_AS_BUILT_CYLINDERS(RvProject project, Config progressBar) {
		RvAcquisitionCampaign mainCampaign = project.getMainAcquisitionCampaign();
		if(mainCampaign == null) return;
		RvSpatialIndexingHelper helper = mainCampaign.spatialIndexingHelper();
		if(!(helper instanceof RvOctreeSpatialIndexingHelper)) return;

		RvOctreeSpatialIndexingHelper SIH = (RvOctreeSpatialIndexingHelper)helper;
		RvPointCloudOctree octree = SIH.getOctree();
		if(octree == null) return;
		
		RvBoundingBox octreeBB = octree.getOctreeBoundingBox(true);
		if(!RvBoundingBox.isValid(octreeBB)) return;
		
		Path algoResultPath = Paths.get(project.getDEDirectory(), "ALGO");
		AppPaths.createDirectories(algoResultPath);
		
		
		final RvDEItemGroup grpDest = project.getDE().getActiveGroup(true);
		
		// Slab thickness equals the step between slabs, so consecutive slabs touch without overlap
		// or gap.
		final double sliceSize = 0.04;
		final double sliceInterval = 0.04;
		final double circleSearchCellSize = 0.002;
		final boolean shouldStopAtRupture = true;
		// Cosine of 5°, about 0.9962; chained circles whose direction deviates more from the
		// slicing axis are not joined.
		final double obliqueAngularThresholdCos = Math.cos(5 * Math.PI / 180);//5° of obliquity max
		
		final double radiusMin = 0.005;
		final double radiusMax = 0.025;
		final double enhanceBB = 0.02;
		
		// Gates both the temporary settings change and the stretch-and-fit step on each new
		// cylinder.
		final boolean bDoStretch = false;
		
		// Returns null when an axis of the bounding box is too short for two slabs, which also
		// stops the method.
		PropertyMap mgr = calculateDetectionParameters(octreeBB, sliceInterval, sliceSize);
		if(mgr == null) return;
		
		// Keys must match those written in calculateDetectionParameters; a mismatch yields null
		// arrays and a failure below.
		final Point3d[] departsPerAxis = (Point3d[])mgr.getValue("departsPerAxis");
		final int[] nbSlicesPerAxis = (int[])mgr.getValue("nbSlicesPerAxis");
		final Vector3d[] axisUPerAxis = (Vector3d[])mgr.getValue("axisUPerAxis");
		final Vector3d[] axisVPerAxis = (Vector3d[])mgr.getValue("axisVPerAxis");
		final Vector3d[] axisNPerAxis = (Vector3d[])mgr.getValue("axisNPerAxis");
		final Vector3d[] dimensionsPerAxis = (Vector3d[])mgr.getValue("dimensionsPerAxis");
		final Color[] colorsPerAxis = (Color[])mgr.getValue("colorsPerAxis");
		final String[] prefixPerAxis = (String[])mgr.getValue("prefixPerAxis");
		
		final int nbSliceX = nbSlicesPerAxis[0];
		final int nbSliceY = nbSlicesPerAxis[1];
		final int nbSliceZ = nbSlicesPerAxis[2];
		
		// Repeats the check already done in calculateDetectionParameters, which returns null in
		// the same case.
		if(!(nbSliceX > 1 && nbSliceY > 1 && nbSliceZ > 1)) {
			Rvlog.logger.error("Can't process : at least 1 axis cannot be divided in 2 slices");
			return;
		} else {
			RvTask task = new RvTask(progressBar) {
				@Override
				public Integer doInBackground() {
					super.doInBackground();
					
					Config progressBar = getProgressBar();
					Config.begin(progressBar, Messages.getString("STRUCTURE DETECTION"), 0);
					if(progressBar != null) {
						progressBar.setIndeterminate(false);
					}
					int progress = 0; //percent
					getNotif().setPercent(progress);
					
					
					final RvOctreeContext octreeContext = new RvOctreeContext(octree, null, true, "context for STRUCTURE DETECTION");
					
					final RvAlgoDetectionHelperCylinder cylDetectionHelper = new RvAlgoDetectionHelperCylinder(null, true, radiusMin, radiusMax);
					
					// save the global settings, changed temporarily for the stretch
					final double stretchActionHistoStepSave = RvAlgoSettings.stretchActionHistoStep;
					final int stretchActionNbStepsStopCriteriaSave = RvAlgoSettings.stretchActionNbStepsStopCriteria;
					final double ratioCylinderRadiusNeighborhoodSave = RvAlgoSettings.ratioCylinderRadiusNeighborhood;
					final double radiusInflateRatioSave = RvAlgoSettings.radiusInflateRatio;
					if(bDoStretch) {
						RvAlgoSettings.stretchActionHistoStep = 0.002d;
						RvAlgoSettings.stretchActionNbStepsStopCriteria = 5;
						RvAlgoSettings.ratioCylinderRadiusNeighborhood = 0.2d;
						RvAlgoSettings.radiusInflateRatio = 1.2;
						RvAlgoSettings.compile();
					}
					
					octreeBB.center();
					Point3d C = new Point3d();
					
					Rvlog.logger.debug("----------------TUBE DETECTION----------------------");
					
					Map<Integer, List<RvGenericCylinderItem>> asBuiltCylindersPerAxis = new HashMap<>();
					
					Map<RvGenericCylinderItem, RvGenericCylinderItem> mapEmbeddingCylinders = new HashMap<>();
					
					// Single counter across the three axes so the percent rises from 0 to near 100
					// over all slabs together.
					int iter = -1;
					int iterTotal = nbSliceX + nbSliceY + nbSliceZ;
					for(int iAxe = 0; iAxe < 3; iAxe++) {
						Rvlog.logger.debug("PROCESSING AXIS " + (iAxe + 1));
						// Each axis gets its own colour and name prefix from the shared layout: X
						// red, Y blue, Z green.
						RvGroupStructureNode groupThisAxis = project.getDE().createGroup("TUBES_"+prefixPerAxis[iAxe], grpDest.getGroupStructureNode());
						groupThisAxis.getItemGroup().setColor(colorsPerAxis[iAxe]);
						
						RvGroupStructureNode gsCircles = project.getDE().createGroup("CIRCLES", groupThisAxis);
						gsCircles.getItemGroup().setColor(colorsPerAxis[iAxe]);
						
						RvGroupStructureNode gsCylinders = project.getDE().createGroup("CYLINDERS", groupThisAxis);
						gsCylinders.getItemGroup().setColor(colorsPerAxis[iAxe]);
						
						List<List<RvCircleSearchElement>> candidateTubesThisAxis = new ArrayList<>();
						List<RvGenericCylinderItem> asBuiltCylindersThisAxis = new ArrayList<>();
						
						// Registered before the list is filled; the map holds the same list that
						// receives this axis's cylinders.
						asBuiltCylindersPerAxis.put(iAxe, asBuiltCylindersThisAxis);
						
						Vector3d n = axisNPerAxis[iAxe];
						
						List<List<RvCircleSearchElement>> listCentersPerStepThisAxis = new ArrayList<>();
						
						Rvlog.logger.debug("      Analyzing slices (" + nbSlicesPerAxis[iAxe] + " to do)");
						for(int i = 0; i < nbSlicesPerAxis[iAxe]; i++) {
							iter++;
							
							getNotif().setPercent((int)(100f * iter / iterTotal));
							Rvlog.logger.debug("      => slice n° " + (i+1));
							
							// Slab origin: the axis's start point moved i × 4 cm along the axis.
							// Example: slab 10 on X lies 0.40 m past the box minimum.
							C = RvUtilGeom.additionne(departsPerAxis[iAxe], n, i * sliceInterval);
							
							RvCartesianSystem cartesian = new RvCartesianSystem();
							cartesian.setOrigin(C);
							cartesian.setAxis(axisUPerAxis[iAxe], axisVPerAxis[iAxe], false, false);
							
							// Half extents of 0.6 × the box size make each slab 1.2 times the box
							// width, so the box edges are inside; the half thickness is half the
							// slab size.
							double demiUPoly = 0.6 * dimensionsPerAxis[iAxe].x;
							double demiVPoly = 0.6 * dimensionsPerAxis[iAxe].y;
							double demiN = 0.5 * dimensionsPerAxis[iAxe].z;
							
							RvGenericBoxItem clippingBox = RvGenericBoxItem.createBox(cartesian, project, demiUPoly, demiVPoly, demiN);
							
							// ISOLATE keeps only points inside the slab box. It is removed right
							// after the points are read; otherwise later slabs would be limited to
							// the intersection with this one.
							octreeContext.addVolumeClipping(clippingBox, project, RvClippingManager.ClippingState.ISOLATE);
							
							List<IRvSpatialIndexingRecord> myPtsInside = RvUtilPointCloud.getPoints(octreeContext, project, 2, null, 0, IRvSpatialIndexingRecord.Coord3D::new, null);
							
							octreeContext.removeVolumeClipping(clippingBox);
							
							// Empty slabs add nothing to the per-slab circle lists, so slab
							// indices and list positions may differ.
							if(RvUtil.isNullOrEmpty(myPtsInside)) continue;
							
							String seedCirclePrefix = prefixPerAxis[iAxe] + (i + 1);
							final RvCircleSearchResult resultMgr = RvCircleSearchResult.findCirclesInClippingPolygon(cartesian, 2 * demiUPoly, 2 * demiVPoly, project, myPtsInside, RvAlgoSettings.circleScoreThreshold, 0, algoResultPath, seedCirclePrefix, true, null, circleSearchCellSize, sliceSize, radiusMin, radiusMax, RvAlgoSettings.circleSearchNbPointsMin);
							
							if(resultMgr == null || RvUtil.isNullOrEmpty(resultMgr.getCirclesFound())) continue;
							
							// Only slabs with circles contribute an entry; the chaining works on
							// these per-slab lists in slab order.
							listCentersPerStepThisAxis.add(resultMgr.getCirclesFound());
						}
						
						boolean bWithSameRadius = false;
						boolean bSearchForStraitLines = true;
						// Chains circles into candidate straight lines; radius equality is not
						// required, and chains stop at a rupture.
						List<List<RvCircleSearchElement>> candidateLinesThisAxis = RvAlgoTubeResult.computeAndGetCandidateTubes(listCentersPerStepThisAxis, obliqueAngularThresholdCos, shouldStopAtRupture, bWithSameRadius, bSearchForStraitLines);
						
						if(!RvUtil.isNullOrEmpty(candidateLinesThisAxis)) {
							Rvlog.logger.debug("      "+prefixPerAxis[iAxe] + " : found "+candidateLinesThisAxis.size()+" candidate lines");
							
							int ctr = 0;
							for(List<RvCircleSearchElement> line : candidateLinesThisAxis) {
								ctr++;
								
								Pair<Point3d[], Double> bestTubeSegment = RvAlgoTubeResult.getBestSuitedTube(line);
								
								Point3d[] segment = bestTubeSegment != null ? bestTubeSegment.getKey() : null;
								// Chains without a usable segment produce no cylinder.
								if(segment == null) continue;
								
								double rmean = 0;
								for(RvCircleSearchElement elem : line) {
									rmean += elem.r;
								}
								// Radius is the plain mean of the chained circle radii. Example:
								// 0.010, 0.012 and 0.011 give 0.011.
								rmean /= (double)line.size();
								
								RvGenericCylinderItem cyl = new RvGenericCylinderItem(null, project);
								// Cylinder names count candidate lines per axis from 1, so a
								// skipped chain leaves a gap in the numbering.
								cyl.name(prefixPerAxis[iAxe] + ctr, false);
								cyl.set_DUM(segment[0], segment[1], rmean);
								cyl.doneCreating_DUM();
								
								if(bDoStretch) {
									// The stretch fit runs only when the slice check on the new
									// cylinder succeeds, and uses the context's current exclusion
									// volumes.
									if(ItemGenerator.checkItemSlices(
											cyl, octreeContext,
											cylDetectionHelper.circleSearchParam,
											false,
											null,
											2,
											null,
											"")) {
										List<RvSpatialIndexingHelper> spatialIndexingHelpers = new ArrayList<>();
										spatialIndexingHelpers.add(octreeContext.getOctree().getSpatialIndexingHelper());
										List<RegionContainer> outsideTheseVolumes = octreeContext.getExclusionVolumes();
										
										cyl.computeFitResults(spatialIndexingHelpers, outsideTheseVolumes, false, 0);
									}
								}
								
								// Every accepted cylinder is added to the CYLINDERS group of its
								// axis whether or not it was stretched.
								cyl.introduceToDE(gsCylinders.getItemGroup(), "", true, true, false, true);
								asBuiltCylindersThisAxis.add(cyl);
								
								// A cylinder 1.2 times wider on the same segment is kept per found
								// cylinder in mapEmbeddingCylinders; it is not added to the
								// project.
								RvGenericCylinderItem embeddingCyl = new RvGenericCylinderItem(null, project);
								embeddingCyl.set_DUM(segment[0], segment[1], 1.2 * rmean);
								embeddingCyl.doneCreating_DUM();
								
								mapEmbeddingCylinders.put(cyl, embeddingCyl);
							}
						}
					}//END FOR 3 AXIS
					
					// Restores the saved global settings so later algorithms see their usual
					// values.
					if(bDoStretch) {
						RvAlgoSettings.stretchActionHistoStep = stretchActionHistoStepSave;
						RvAlgoSettings.stretchActionNbStepsStopCriteria = stretchActionNbStepsStopCriteriaSave;
						RvAlgoSettings.ratioCylinderRadiusNeighborhood = ratioCylinderRadiusNeighborhoodSave;
						RvAlgoSettings.radiusInflateRatio = radiusInflateRatioSave;
						RvAlgoSettings.compile();
					}
					
					Rvlog.logger.debug("DONE");
					
					progress = 100;
					getNotif().setPercent(Math.min(progress, 100));
					Config.close(progressBar);
					return null;
				}
			};
			
			task.execute();
		}
	}
	
	/**
	 * Finds curved tubes in the cloud using the same per-axis slab layout as the cylinder
	 * detector. Each circle found in a slab becomes a seed for RvAlgoSnakeDetection, which grows a
	 * tube along the slab normal. Once a tube is found, the space around it is excluded so later
	 * slabs do not grow the same tube again. Results go into the active group.
	 */
	public static void POC_EIFFAGE_DETECT_AS_BUILT_SNAKES(RvProject project, Config progressBar) {
		RvAcquisitionCampaign mainCampaign = project.getMainAcquisitionCampaign();
		if(mainCampaign == null) return;
		RvSpatialIndexingHelper helper = mainCampaign.spatialIndexingHelper();
		if(!(helper instanceof RvOctreeSpatialIndexingHelper)) return;

		RvOctreeSpatialIndexingHelper SIH = (RvOctreeSpatialIndexingHelper)helper;
		RvPointCloudOctree octree = SIH.getOctree();
		if(octree == null) return;
		
		RvBoundingBox octreeBB = octree.getOctreeBoundingBox(true);
		if(!RvBoundingBox.isValid(octreeBB)) return;
		
		Path algoResultPath = Paths.get(project.getDEDirectory(), "ALGO");
		AppPaths.createDirectories(algoResultPath);
		
		final RvDEItemGroup grpDest = project.getDE().getActiveGroup(true);
		
		final double sliceSize = 0.04;
		final double sliceInterval = 0.04;
		// Number of successive steps with no data that the growth tolerates before it stops.
		final int nbSuccessiveStepsWithNoInfoAllowed = 8;
		final double ruptureThreshold = nbSuccessiveStepsWithNoInfoAllowed * sliceInterval;
		final double obliqueAngularThresholdCos = Math.cos(5 * Math.PI / 180);//5° of obliquity max
		final double radiusMin = 0.005;
		final double radiusMax = 0.025;
		final double circleSearchCellSize = 0.002;

		
		PropertyMap mgr = calculateDetectionParameters(octreeBB, sliceInterval, sliceSize);
		if(mgr == null) return;
		
		final Point3d[] departsPerAxis = (Point3d[])mgr.getValue("departsPerAxis");
		final int[] nbSlicesPerAxis = (int[])mgr.getValue("nbSlicesPerAxis");
		final Vector3d[] axisUPerAxis = (Vector3d[])mgr.getValue("axisUPerAxis");
		final Vector3d[] axisVPerAxis = (Vector3d[])mgr.getValue("axisVPerAxis");
		final Vector3d[] axisNPerAxis = (Vector3d[])mgr.getValue("axisNPerAxis");
		final Vector3d[] dimensionsPerAxis = (Vector3d[])mgr.getValue("dimensionsPerAxis");
		final Color[] colorsPerAxis = (Color[])mgr.getValue("colorsPerAxis");
		final String[] prefixPerAxis = (String[])mgr.getValue("prefixPerAxis");
		
		final int nbSliceX = nbSlicesPerAxis[0];
		final int nbSliceY = nbSlicesPerAxis[1];
		final int nbSliceZ = nbSlicesPerAxis[2];
		
		if(!(nbSliceX > 1 && nbSliceY > 1 && nbSliceZ > 1)) {
			Rvlog.logger.error("Can't process : at least 1 axis cannot be divided in 2 slices");
			return;
		} else {
			RvTask task = new RvTask(progressBar) {
				@Override
				public Integer doInBackground() {
					super.doInBackground();
					
					Config progressBar = getProgressBar();
					Config.begin(progressBar, Messages.getString("STRUCTURE DETECTION"), 0);
					if(progressBar != null) {
						progressBar.setIndeterminate(false);
					}
					int progress = 0; //percent
					getNotif().setPercent(progress);
					
					
					final RvOctreeContext octreeContext = new RvOctreeContext(octree, null, true, "context for STRUCTURE DETECTION");
					
					octreeBB.center();
					
					Rvlog.logger.debug("----------------SNAKE DETECTION----------------------");
					
					// With true the growth adds each tube to grpDest itself; otherwise it is
					// introduced below.
					boolean bUpdateOnTheFly = true;
					
					List<RvGenericTubeItem> asBuiltSnakes = new ArrayList<>();
					
					int iter = -1;
					int iterTotal = nbSliceX + nbSliceY + nbSliceZ;
					for(int iAxe = 0; iAxe < 3; iAxe++) {
						Rvlog.logger.debug("PROCESSING AXIS " + (iAxe + 1));
						
						Vector3d n = axisNPerAxis[iAxe];
						
						Rvlog.logger.debug("      Analyzing slices (" + nbSlicesPerAxis[iAxe] + " to do)");
						for(int i = 0; i < nbSlicesPerAxis[iAxe]; i++) {
							iter++;
							
							getNotif().setPercent((int)(100f * iter / iterTotal));
							Rvlog.logger.debug("      => slice n° " + (i+1));
							
							RvCartesianSystem cartesian = new RvCartesianSystem();
							// Slab origin moves 4 cm along the axis per slab, as in the cylinder
							// detector.
							cartesian.setOrigin(RvUtilGeom.additionne(departsPerAxis[iAxe], n, i * sliceInterval));
							cartesian.setAxis(axisUPerAxis[iAxe], axisVPerAxis[iAxe], false, false);
							
							double demiUPoly = 0.6 * dimensionsPerAxis[iAxe].x;
							double demiVPoly = 0.6 * dimensionsPerAxis[iAxe].y;
							double demiN = 0.5 * dimensionsPerAxis[iAxe].z;
							
							RvGenericBoxItem clippingBox = RvGenericBoxItem.createBox(cartesian, project, demiUPoly, demiVPoly, demiN);
							
							// ISOLATE is added and removed around the point query only, so the
							// EXCLUDE volumes of earlier tubes stay in force for both the query
							// and the growth.
							octreeContext.addVolumeClipping(clippingBox, project, RvClippingManager.ClippingState.ISOLATE);
							
							List<IRvSpatialIndexingRecord> myPtsInside = RvUtilPointCloud.getPoints(octreeContext, project, 2, null, 0, IRvSpatialIndexingRecord.Coord3D::new, null);
							
							octreeContext.removeVolumeClipping(clippingBox);
							
							if(RvUtil.isNullOrEmpty(myPtsInside)) continue;
							
							String seedCirclePrefix = prefixPerAxis[iAxe] + (i + 1);
							final RvCircleSearchResult resultMgr = RvCircleSearchResult.findCirclesInClippingPolygon(cartesian, 2 * demiUPoly, 2 * demiVPoly, project, myPtsInside, RvAlgoSettings.circleScoreThreshold, 0, algoResultPath, seedCirclePrefix, true, null, circleSearchCellSize, sliceSize, radiusMin, radiusMax, RvAlgoSettings.circleSearchNbPointsMin);
							
							if(resultMgr == null || RvUtil.isNullOrEmpty(resultMgr.getCirclesFound())) continue;
							
							// Counts circles within this slab and gives each seed a distinct name
							// together with the global slab counter.
							int indexSnake = 0;
							for(RvCircleSearchElement se : resultMgr.getCirclesFound()) {
								indexSnake++;
								Point3d startP = new Point3d(se.cx(), se.cy(), se.cz());
								// Initial growth direction is the normal of the slab's frame,
								// along the slicing axis; the growth itself decides where the tube
								// then bends.
								Vector3d startDir = se.getCartesian().axisZ_double();
								Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = new HashMap<>();
								// Each seed gets its own set of temporarily loaded nodes, released
								// right after its growth.
								RvGenericTubeItem snake = RvAlgoSnakeDetection.detectSnake(startP, startDir, se.r, octreeContext, nbSuccessiveStepsWithNoInfoAllowed, algoResultPath, "slice n° "+(iter+1)+"_" +indexSnake, temporarilyLoadedOctreeNodes, bUpdateOnTheFly, grpDest);
								
								RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
								if(snake != null) {
									if(!bUpdateOnTheFly) {
										snake.introduceToDE(grpDest, "", true, true, false, true);
									}
									
									// exclude the found snake so it is not detected again from another slice
									RvDEItem embeddingTube = snake.createEnhanced(0.2*snake.getRadiusTube(false));
									octreeContext.addVolumeClipping(embeddingTube, project, RvClippingManager.ClippingState.EXCLUDE);
									
									asBuiltSnakes.add(snake);
								}
							}
						}
					}
					Rvlog.logger.debug("DONE");
										
					progress = 100;
					getNotif().setPercent(Math.min(progress, 100));
					Config.close(progressBar);
					return null;
				}
			};
			
			task.execute();
		}
	}
	
	/**
	 * Builds the slicing layout for the three world axes from the octree bounding box. It returns
	 * a PropertyMap whose eight keys hold 3-element arrays indexed X=0, Y=1, Z=2, or null when any
	 * axis yields one slab or fewer.
	 */
	private static PropertyMap calculateDetectionParameters(RvBoundingBox octreeBB, final double sliceInterval, final double sliceSize) {
		final Point3d bbCenter = octreeBB.center();
		
		final Point3d[] departsPerAxis = new Point3d[3];
		// Each axis starts at the box minimum on that axis and at the box centre on the other two,
		// so a slab's frame origin lies on the box's centre line.
		departsPerAxis[0] = new Point3d(octreeBB.min().x, bbCenter.y, bbCenter.z);
		departsPerAxis[1] = new Point3d(bbCenter.x, octreeBB.min().y, bbCenter.z);
		departsPerAxis[2]= new Point3d(bbCenter.x, bbCenter.y, octreeBB.min().z);
		
		// Slab count is the box length divided by the interval, truncated. Example: a box of 2.0 ×
		// 1.0 × 0.06 m with 0.04 m gives 50, 25 and 1, so null is returned.
		int nbSliceX = (int)(octreeBB.lengthX() / sliceInterval);
		int nbSliceY = (int)(octreeBB.lengthY() / sliceInterval);
		int nbSliceZ = (int)(octreeBB.lengthZ() / sliceInterval);
		
		final int[] nbSlicesPerAxis;
		final Vector3d[] axisUPerAxis;
		final Vector3d[] axisVPerAxis;
		final Vector3d[] axisNPerAxis;
		final Vector3d[] dimensionsPerAxis;
		final Color[] colorsPerAxis;
		final String[] prefixPerAxis;
		
		if(!(nbSliceX > 1 && nbSliceY > 1 && nbSliceZ > 1)) {
			return null;
		} else {
			nbSlicesPerAxis = new int[3];
			nbSlicesPerAxis[0] = nbSliceX;
			nbSlicesPerAxis[1] = nbSliceY;
			nbSlicesPerAxis[2] = nbSliceZ;
			
			axisUPerAxis = new Vector3d[3];
			// In-slab axes rotate cyclically: X slabs use (Y, Z), Y slabs use (Z, X), Z slabs use
			// (X, Y). This keeps each frame's third axis along the slicing axis, with the same
			// handedness.
			axisUPerAxis[0] = RvUtilGeom.axisY();
			axisUPerAxis[1] = RvUtilGeom.axisZ();
			axisUPerAxis[2] = RvUtilGeom.axisX();
			
			axisVPerAxis = new Vector3d[3];
			axisVPerAxis[0] = RvUtilGeom.axisZ();
			axisVPerAxis[1] = RvUtilGeom.axisX();
			axisVPerAxis[2] = RvUtilGeom.axisY();
			
			axisNPerAxis = new Vector3d[3];
			
			axisNPerAxis[0] = RvUtilGeom.axisX();
			axisNPerAxis[1] = RvUtilGeom.axisY();
			axisNPerAxis[2] = RvUtilGeom.axisZ();
			
			dimensionsPerAxis = new Vector3d[3];
			// Slab sizes in its own frame: the two box lengths along U and V, then the slab
			// thickness.
			dimensionsPerAxis[0] = new Vector3d(octreeBB.lengthY(), octreeBB.lengthZ(), sliceSize);
			dimensionsPerAxis[1] = new Vector3d(octreeBB.lengthZ(), octreeBB.lengthX(), sliceSize);
			dimensionsPerAxis[2] = new Vector3d(octreeBB.lengthX(), octreeBB.lengthY(), sliceSize);
			
			colorsPerAxis = new Color[3];
			colorsPerAxis[0] = RvDisplay3DManager.COLOR_RED_2D;
			colorsPerAxis[1] = RvDisplay3DManager.COLOR_BLUE_2D;
			colorsPerAxis[2] = RvDisplay3DManager.COLOR_GREEN_2D;
			
			prefixPerAxis = new String[3];
			prefixPerAxis[0] = "X_";
			prefixPerAxis[1] = "Y_";
			prefixPerAxis[2] = "Z_";
			
			// Callers read the arrays back by these exact key strings and cast them to the array
			// types stored here.
			PropertyMap mgr = new PropertyMap();
			mgr.put("departsPerAxis", departsPerAxis);
			mgr.put("nbSlicesPerAxis", nbSlicesPerAxis);
			mgr.put("axisUPerAxis", axisUPerAxis);
			mgr.put("axisVPerAxis", axisVPerAxis);
			mgr.put("axisNPerAxis", axisNPerAxis);
			mgr.put("dimensionsPerAxis", dimensionsPerAxis);
			mgr.put("colorsPerAxis", colorsPerAxis);
			mgr.put("prefixPerAxis", prefixPerAxis);
			
			return mgr;
		}
	}
	
	/**
	 * In a background task, repeatedly merges tubes from the list whose ends meet. Tubes absorbed
	 * into an earlier one are deleted from the project, and the survivors are simplified. Merging
	 * is greedy: tube i absorbs each later, not yet merged tube j that getPossibleFusion accepts,
	 * and its grown geometry is used for the following j.
	 */
	public static void POC_EIFFAGE_FUSION_SNAKES(List<RvGenericTubeItem> tubes) {
		RvTask task = new RvTask(RvAppState.getCurrent().mainProgressBar()) {
			@Override
			public Integer doInBackground() {
				super.doInBackground();
				
				Config progressBar = getProgressBar();
				Config.begin(progressBar, Messages.getString("STRUCTURE DETECTION"), 0);
				if(progressBar != null) {
					progressBar.setIndeterminate(false);
				}
				int progress = 0; //percent
				getNotif().setPercent(progress);
				
				// Both ratios are passed to getPossibleFusion as parameters.
				double ratioToleranceDeltaRadius = 0.8;
				double distThresholdRatioWrtRadius = 5;
				// Simplification tolerance, given relative to the tube radius.
				double distanceToleranceRatioWrtRadius=  0.2;
				
				// Marks tubes absorbed by an earlier tube; they are skipped as sources and targets
				// and deleted afterwards.
				boolean[] bFusionned = new boolean[tubes.size()];
				for(int i = 0; i < tubes.size(); i++) {
					RvGenericTubeItem tube = tubes.get(i);
					
					if(bFusionned[i]) continue;
					// Simplifying before comparing reduces the vertices that getPossibleFusion
					// walks and copies.
					tube.simplify(distanceToleranceRatioWrtRadius, true);
					
					if(i < tubes.size() - 1) {
						for(int j = i+1; j < tubes.size(); j++) {
							if(bFusionned[j]) continue;
							RvGenericTubeItem tube2 = tubes.get(j);
							
							List<Point3f> fusion = getPossibleFusion(tube, tube2, ratioToleranceDeltaRadius, distThresholdRatioWrtRadius);
							if(fusion != null) {
								bFusionned[j] = true;
								// Tube i takes the merged vertex list and the mean of both radii.
								// Example: 0.010 and 0.012 give 0.011. The radius is averaged
								// pairwise, so with several merges later tubes weigh more.
								tube.setGeometry_DUM(fusion);
								tube.setRadiusTube_DUM(0.5d*(tube.getRadiusTube(false) + tube2.getRadiusTube(false)));
								tube.doneCreating_DUM();
								
								// Ends the structural change and asks displays to rebuild the
								// shape; this runs on each merge, not once at the end.
								tube.acknowledgeStructureModificationDone();
								tube.fireEvent(RvDEItemEvent.Type.RECALCULATE_SHAPE, false);
							}
						}
					}
				}
				
				//REPERER LES TUBES FUSIONNES
				List<RvDEItem> theItemsToRemove = new ArrayList<>();
				// Surviving tubes are simplified again, so merged geometry is reduced and unmerged
				// tubes get a second pass.
				for(int i = 0; i < tubes.size(); i++) {
					RvGenericTubeItem tube = tubes.get(i);
					
					if(bFusionned[i]) {
						theItemsToRemove.add(tube);
					} else {
						tube.simplify(distanceToleranceRatioWrtRadius, true);
					}
				}
				
				if(!RvUtil.isNullOrEmpty(theItemsToRemove)) {
					// Deletion goes through the app state with forced deletion, applied to all
					// absorbed tubes in one call.
					PropertyMap param = new PropertyMap();
					param.put("ITEMS", theItemsToRemove);
					param.put("FORCE DELETION", true);
					RvAppState.getCurrent().deleteItemsImmediate(param);
				}
				
				Rvlog.logger.debug("DONE");
				
				progress = 100;
				getNotif().setPercent(Math.min(progress, 100));
				Config.close(progressBar);
				return null;
			}
		};
		
		task.execute();
	}
	
	
	
	/**
	 * In a background task, builds a 2.5 cm voxel grid from points of one octree level. Each voxel
	 * gets a count of occupied neighbours in its 3×3×3 block, and only voxels with more than 21
	 * such neighbours are kept. Their geometry is added as one mesh item named VOXEL GRID in the
	 * active group.
	 */
	public static void POC_VOXEL_GRID(RvProject activeProject, Config progressBar) {
		double voxelSize = 0.025;
		
		if(activeProject == null) return;
		
		RvPointCloudOctree octree = activeProject.getMainCampaignOctree();
		
		if(octree == null) return;
		
		RvBoundingBox octreeBB = octree.getOctreeBoundingBox(true);
		
		if(octreeBB == null) return;
		
		RvTask task = new RvTask(progressBar) {
			@Override
			public Integer doInBackground() {
				super.doInBackground();
				
				Config progressBar = getProgressBar();
				Config.begin(progressBar, Messages.getString("POC_VOXEL_GRID"), 0);
				if(progressBar != null) {
					progressBar.setIndeterminate(false);
				}
				int progress = 0; //percent
				getNotif().setPercent(progress);
				
				// Octree depth whose node size fits the voxel size; points are taken one level
				// below it.
				int voxelDepth = octree.getDepth(voxelSize);
				Rvlog.logger.debug("voxelDepth : " + voxelDepth);
				
				final RvVoxelGrid grid = new RvVoxelGrid(100, voxelSize, null);
				RvMutable.Long nbPts = new RvMutable.Long(0L);
				
				// collect the points of the nodes located just below the voxel depth
				octree.getRoot().walkDescendants(n->{
					if(!(n instanceof RvPointCloudOctreeNode)) return false;
					
					if(n.getDepth() > voxelDepth+1) return false;
					
					if(n.getDepth() == voxelDepth+1) {
						RvPointCloudOctreeNode node = (RvPointCloudOctreeNode)n;
						List<IRvSpatialIndexingRecord> points = node.getPoints(IRvSpatialIndexingRecord.Coord3D::new);
						if(points != null) {
							grid.addPoints(points);
							nbPts.set(nbPts.get() + points.size());
						}
					}
					
					return true;
				});
				
				// Must run after all points are added and before the neighbour weights are
				// computed.
				grid.compile();
				
				Rvlog.logger.debug("nb points in grid : " + nbPts.get());
				
				progress = 50;
				getNotif().setPercent(progress);
				
				int halfStencilSize = 1;
				double ratio = 0.8;
				// A half size of 1 gives a 3×3×3 block of 27 cells; 0.8 × 27 truncates to 21, so a
				// voxel needs 22 or more occupied neighbours.
				int nbStencilCells = (int)(Math.pow(2*halfStencilSize+1, 3));
				int weightThreshold = (int)(ratio * nbStencilCells);
				grid.compileCellWeights(halfStencilSize);
				
				progress = 75;
				getNotif().setPercent(progress);
				
				RvPrimIndexedMesh prim = new RvPrimIndexedMesh(null);
				prim.indexedGroups = new ArrayList<>();
				RvIndexedGroup indexedGroup = new RvIndexedGroup("");
				prim.indexedGroups.add(indexedGroup);
				// Normals are the shared canonical axis system, matching the voxel faces.
				prim.tabNormalsLocal = IRvVoxel.canonicalAxisSystem;
				
				List<Point3d> vertices = new ArrayList<>();
				
				grid.forAllVoxels(voxel->{
					// Voxels without a CellWeight, as set by compileCellWeights, are skipped.
					if(voxel.getUserData() != null && voxel.getUserData() instanceof RvVoxelGrid.CellWeight) {
						RvVoxelGrid.CellWeight weightInfo = (RvVoxelGrid.CellWeight)voxel.getUserData();
						
						int weight = weightInfo.nbNeighborVoxels();
						
						if(weight > weightThreshold) {
							// Appends this voxel's faces to the shared vertex list and index
							// group, so vertex indices refer to that list.
							voxel.addMyGeometryToPrimIndexedMesh(indexedGroup, vertices, null, false, null, grid);
						}
					}
				});
				
				// Left null when no voxel passed the threshold, which also skips creating the item
				// below.
				prim.tabVerticesLocal = !RvUtil.isNullOrEmpty(vertices) ? vertices.toArray(new Point3d[vertices.size()]) : null;
				
				prim.compile();
				
				if(prim.tabVerticesLocal != null) {
					// The item is added to the currently active group, taken when this part of the
					// task runs.
					RvGroupStructureNode parentGsNode = activeProject.getDE().getActiveGroup(true).getGroupStructureNode();
					RvDEItem gridItem = prim.createDEItem(true, RvAppState.getCurrent(), RvProjectManager.getRelatedProject(parentGsNode, RvProject.class), true, false);
					gridItem.name("VOXEL GRID", false);
					
					RvDE DE = parentGsNode.getRelatedDE();
					DE.processAddItem(gridItem, parentGsNode, new RvElementStatusFlag(true, false, false), false, -1, null);
					
					// The structure event is fired after processAddItem so listeners see the item
					// already in place.
					parentGsNode.structure().fireEvent(RvDEItemEvent.Type.ITEM_ADDED, parentGsNode, false, gridItem);
				}
				
				Rvlog.logger.debug("DONE");
				
				progress = 100;
				getNotif().setPercent(Math.min(progress, 100));
				Config.close(progressBar);
				return null;
			}
		};
		
		task.execute();
	}
	
	
	
	/**
	 * Runs a single snake search from one picked point in a background task. If no snake is found,
	 * the message returned by the search is shown in a dialog.
	 */
	public static void POC_DETECT_SNAKE(Point3d pivot, RvProject activeProject, Config progressBar) {
		if(activeProject == null || pivot == null) return;
		
		RvPointCloudOctree octree = activeProject.getMainCampaignOctree();
		
		if(octree == null) return;
		
		Point3d finalPivot = pivot;
		
		RvTask task = new RvTask(progressBar) {
			// Filled by doInBackground and readable through getResult once the task has run.
			private PropertyMap resultMgr = null;
			
			@Override
			public Integer doInBackground() {
				super.doInBackground();
				
				int progress = 0; //percent
				getNotif().setPercent(progress);
				
				Config progressBar = getProgressBar();
				Config.begin(progressBar, Messages.getString("SNAKE DETECTION"), 0);
				if(progressBar != null) {
					// Progress is indeterminate because the search reports no intermediate
					// progress here.
					progressBar.setIndeterminate(true);
				}
				
				resultMgr = RvAlgoSnakeDetection.detectSnake(finalPivot, activeProject);
				
				// A null result is treated as not found with an empty message.
				boolean bFoundSnake = resultMgr != null ? resultMgr.getBoolean("bFoundSnake", false) : false;
				String msg = resultMgr != null ? resultMgr.getString("msg", "") : "";
				
				if(!bFoundSnake) {
					// The dialog is posted to the Swing event thread; the message serves as both
					// title and text.
					SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(RvAppState.getCurrent().getApplicationFrame(), msg, msg, JOptionPane.INFORMATION_MESSAGE));
				}
				
				Rvlog.logger.debug("DONE");			
				progress = 100;

				getNotif().setPercent(Math.min(progress, 100));
				Config.close(progressBar);
				return null;
			}
			
			@Override
			public void then() {
				
			}
			
			public PropertyMap getResult() {
				return resultMgr;
			}
		};
		
		task.execute();
	}

	/**
	 * Returns the merged vertex list of two tubes when an end of one lies within five mean radii
	 * of an end of the other and their end directions agree within 30°. It returns null otherwise.
	 * Ends are tried in the order first-first, first-last, last-first, last-last, and the first
	 * pair close enough decides: if its angle test fails, null is returned without trying the
	 * other pairs.
	 */
	private static List<Point3f> getPossibleFusion(RvGenericTubeItem tube1InSameProject, RvGenericTubeItem tube2InSameProject, double ratioToleranceDeltaRadius, double distThresholdRatioWrtRadius) {
		if(tube1InSameProject == null || tube2InSameProject == null) return null;
		
		double distThresholdRatio = 5;
		// Cosine of 30°, about 0.866; the end directions must have a larger dot product.
		double angleCosThreshold = Math.cos(RvUtilGeom.deg2rad(30.f));
		
		double R1 = tube1InSameProject.getRadiusTube(false);
		double R2 = tube2InSameProject.getRadiusTube(false);
		
		// Radii that do not match under the circle detection tolerance are never merged.
		if(!RvAlgoCircleDetection.withinTolerance(R1, R2)) return null;
		
		double Rmean = 0.5d * (R1 + R2); 
		
		List<Point3f> vertices1 = tube1InSameProject.getCopyCalculatedVertices(false);
		List<Point3f> vertices2 = tube2InSameProject.getCopyCalculatedVertices(false);
		
		// Each tube needs two or more vertices so its first and last vertices differ.
		if(RvUtil.isNullOrEmpty(vertices1) || RvUtil.isNullOrEmpty(vertices2) || vertices1.size() < 2 || vertices2.size() < 2) return null;
		
		List<Point3f> verticesMerged = null;
		
		// Example: radii 0.010 and 0.012 give Rmean 0.011, a joining distance of 0.055 and a trim
		// depth below of 0.022.
		double distThreshold = distThresholdRatio * Rmean; 
		
		Point3f first1 = vertices1.get(0);
		Point3f last1 = vertices1.get(vertices1.size() - 1);
		Point3f first2 = vertices2.get(0);
		Point3f last2 = vertices2.get(vertices2.size() - 1);
		
		double df1f2 = RvUtilGeom.distance(first1, first2);
		double df1l2 = RvUtilGeom.distance(first1, last2);
		double dl1f2 = RvUtilGeom.distance(last1, first2);
		double dl1l2 = RvUtilGeom.distance(last1, last2);
		
		// Vertices of the appended tube near the pivot are kept only if they lie more than 2·Rmean
		// behind it along the oriented axis. This trims the overlap where the two tubes meet.
		double dMinToAllowVertexInsertion = 2 * Rmean;
		
		// Both tubes start at the joint: tube 2 is walked backwards so it runs into the joint,
		// then tube 1 follows in its own order.
		if(df1f2 < distThreshold) {
			Point3f pivot = first1;
			
			Vector3d orientedAxis = new Vector3d(tube1InSameProject.getCartesianAbs(0).axisZ_double());
			RvCartesianSystem orientedCart = new RvCartesianSystem();
			orientedCart.setOrigin(pivot);
			orientedCart.setVerticalAxis(orientedAxis, false);
			
			Vector3d prevAxis = new Vector3d(tube2InSameProject.getCartesianAbs(0).axisZ_double());
			// Tube 2's first-end direction is negated so it can be compared with tube 1's
			// first-end direction.
			prevAxis.negate();
			
			if(RvUtilGeom.produitScalaire(prevAxis, orientedAxis) > angleCosThreshold) {
				verticesMerged = new ArrayList<>();
				
				// Far vertices are always kept; near ones only when their local Z in the pivot
				// frame is below -2·Rmean.
				for(int i = vertices2.size() - 1; i >= 0; i--) {
					Point3f P = vertices2.get(i);
					if(RvUtilGeom.distance(pivot, P) > distThreshold) {
						verticesMerged.add(P);
					} else {
						if(orientedCart.getLocalZ(P.x, P.y, P.z) < -dMinToAllowVertexInsertion) {
							verticesMerged.add(P);
						}
					}
				}
				
				verticesMerged.addAll(vertices1);
			}
		}
		else if(df1l2 < distThreshold) {
			Point3f pivot = first1;
			
			Vector3d orientedAxis = new Vector3d(tube1InSameProject.getCartesianAbs(0).axisZ_double());
			RvCartesianSystem orientedCart = new RvCartesianSystem();
			orientedCart.setOrigin(pivot);
			orientedCart.setVerticalAxis(orientedAxis, false);
			
			Vector3d prevAxis = new Vector3d(tube2InSameProject.getCartesianAbs(1).axisZ_double());
			
			if(RvUtilGeom.produitScalaire(prevAxis, orientedAxis) > angleCosThreshold) {
				verticesMerged = new ArrayList<>();
				
				for(int i = 0; i < vertices2.size(); i++) {
					Point3f P = vertices2.get(i);
					if(RvUtilGeom.distance(pivot, P) > distThreshold) {
						verticesMerged.add(P);
					} else {
						if(orientedCart.getLocalZ(P.x, P.y, P.z) < -dMinToAllowVertexInsertion) {
							verticesMerged.add(P);
						}
					}
				}
				
				verticesMerged.addAll(vertices1);
			}
		}
		else if(dl1f2 < distThreshold) {
			Point3f pivot = first2;
			
			Vector3d orientedAxis = new Vector3d(tube2InSameProject.getCartesianAbs(0).axisZ_double());
			RvCartesianSystem orientedCart = new RvCartesianSystem();
			orientedCart.setOrigin(pivot);
			orientedCart.setVerticalAxis(orientedAxis, false);
			
			Vector3d prevAxis = new Vector3d(tube1InSameProject.getCartesianAbs(1).axisZ_double());
			
			if(RvUtilGeom.produitScalaire(prevAxis, orientedAxis) > angleCosThreshold) {
				verticesMerged = new ArrayList<>();
				
				for(int i = 0; i < vertices1.size(); i++) {
					Point3f P = vertices1.get(i);
					if(RvUtilGeom.distance(pivot, P) > distThreshold) {
						verticesMerged.add(P);
					} else {
						if(orientedCart.getLocalZ(P.x, P.y, P.z) < -dMinToAllowVertexInsertion) {
							verticesMerged.add(P);
						}
					}
				}
				
				verticesMerged.addAll(vertices2);
			}
		}
		else if(dl1l2 < distThreshold) {
			Point3f pivot = last2;
			
			Vector3d orientedAxis = new Vector3d(tube2InSameProject.getCartesianAbs(1).axisZ_double());
			// Tube 2's last-end direction is reversed to point back along tube 2 before comparing
			// it with tube 1's last-end direction.
			orientedAxis.negate();
			RvCartesianSystem orientedCart = new RvCartesianSystem();
			orientedCart.setOrigin(pivot);
			orientedCart.setVerticalAxis(orientedAxis, false);
			
			Vector3d prevAxis = new Vector3d(tube1InSameProject.getCartesianAbs(1).axisZ_double());
			
			if(RvUtilGeom.produitScalaire(prevAxis, orientedAxis) > angleCosThreshold) {
				verticesMerged = new ArrayList<>();
				
				for(int i = 0; i < vertices1.size(); i++) {
					Point3f P = vertices1.get(i);
					if(RvUtilGeom.distance(pivot, P) > distThreshold) {
						verticesMerged.add(P);
					} else {
						if(orientedCart.getLocalZ(P.x, P.y, P.z) < -dMinToAllowVertexInsertion) {
							verticesMerged.add(P);
						}
					}
				}
				
				// Tube 2 is added whole, from its last vertex to its first, so the merged line
				// continues away from the joint.
				for(int i = vertices2.size() - 1; i >= 0; i--) {
					verticesMerged.add(vertices2.get(i));
				}
			}
		}
		else {
			return null;
		}
		
		// verticesMerged stays null when the closest end pair failed the angle test.
		return verticesMerged != null ? verticesMerged : null;
	}
}
