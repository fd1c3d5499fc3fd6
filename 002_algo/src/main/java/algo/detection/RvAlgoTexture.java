/*
 * Builds a raster texture for a planar polygon from scanned data, either from individual colored
 * points or from the panoramic images and depth buffers of locators, and turns it into texture
 * coordinates or a textured mesh. An instance holds parallel per-pixel arrays (colors, type codes,
 * source ids, sample flags) sized once from the plane's metric extent and the pixel size; the fill
 * methods write into them and compile() then folds them into the output image. Holes are marked in
 * the type array before or during filling, and later fills, smudging and compile all read that
 * mark. The static builders set up a plane frame centred on the polygon's bounding box, create an
 * instance, fill it, compile it and map vertices to normalized texture coordinates; the static
 * point-buffer helpers store and read back per-pixel 3D positions encoded as depth pixels.
 */
package algo.detection;

import unnamed.PropertyMap;
import unnamed.AppPaths;
import unnamed.Config;
import unnamed.Phase;
import unnamed.PropagationOperation;
import unnamed.ReportTask;
import unnamed.Status;
import algo.primitives.RvAlgoPolygonParameters;
import algo.segmentation.RvCell2D;
import algo.segmentation.RvGrid2D;
import algo.segmentation.RvSlab2D_Boolean;
import algo.segmentation.RvSlabArea;
import algo.segmentation.RvSlabDetectionResult;

import app.deitem.RvDEItemHelper;
import app.project.RvProject;
import app.project.RvProjectManager;

import demolition.ClippingContainer;

import io.project.IRvProject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.util.Pair;

import javax.imageio.ImageIO;

import object.obj3d.volumes.RvGenericBoxItem;
import object.obj3d.volumes.RvGenericExtrudedPolygonItem;

import org.jogamp.vecmath.TexCoord2f;

import pov.LocImageType;
import pov.RvLocator;
import pov.panoramic.RvPanoResourcePack;

import resource.IOwner;
import resource.RvDepthBuffer;
import resource.RvDepthBufferPano;

import rv3D.NotNull;

import settings.RvAlgoSettings;

import tuples.Matrices.Mat4d;
import tuples.Points.Point2d;
import tuples.Points.Point2f;
import tuples.Points.Point2i;
import tuples.Points.Point3d;
import tuples.Points.Point3f;
import tuples.Vectors.Vector3d;

import util.gen.RvArrayPoint3f;
import util.gen.RvBoundingBox;
import util.gen.RvTriplet;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvMatrixTransformation;
import util.geom.RvUtilGeom;
import util.graphics.RvAppearanceDescriptor;
import util.graphics.RvGeometryManager;
import util.images.ImageFileExt;
import util.images.RvUtilImage;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;
import util.model.RvIndexedFace;
import util.model.RvIndexedGroup;
import util.model.primitives.RvPrimIndexedMesh;
import util.model.primitives.RvPrimPolygon;
import util.model.primitives.RvPrimitive;
import util.picking.RvDepthPixel;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

/**
 * Holds the state of one texture build; the arrays are sized in the constructor and never resized,
 * so an instance serves a single plane. Pixel indices are col + row * textureW, with row 0 at the
 * top edge (local y = +HinMeters/2) and col 0 at the left edge (local x = -WinMeters/2). The type
 * array encodes each pixel: 0 no information, 1 a color without known depth, 2 to 202 a color with
 * a depth code (2 plus the depth clamped at 200), 250 a hole; since 202 stays below 250, a depth
 * code never reads as a hole.
 */
public class RvAlgoTexture {
	// simulate a maximum depth for the scene
	public static final double Z_MIN = -60d;

	// transparency value for pixels belonging to a hole
	private static final int holeAlphaValue = 250;
	// pixel code for no info at all
	private static final int noInfoValue = 0;
	// pixel code for a pixel seing/linked to an information, but whose depth is unknown
	private static final int colorBlack = 1;
	/**
	 * In the static builders its origin is the centre of the texture rectangle, so local x and y
	 * run from -W/2 to +W/2 and -H/2 to +H/2, and local z is the signed offset from the plane.
	 */
	private RvCartesianSystem textureCartesian; // coordinate system that describes the texture
	private RvProject textureCartesianProject; // project for the coordinate system that describes the texture


	/**
	 * Only compile() reads this flag, so it must be set before compile() to make it run
	 * identifyHoles.
	 */
	public void setIdentifyHoles(boolean val) {
		bIdentifyHoles = val;
	}
	private boolean bIdentifyHoles = false; // boolean flagging the need to identify holes in the texture
	
	// pixel buffer, and its dimensions (w = width, h = height)
	private int smudgeRange; // range for local smudging processing
	/**
	 * Pixel counts come from truncating metres / pixel size, so the image can cover slightly less
	 * than the metric width and height.
	 */
	private int textureW;
	private int textureH;
	/**
	 * Length of every per-pixel array (colors, ids, types, counters, flags).
	 */
	private int textureSize;

	/**
	 * Size of one pixel in metres, after the constructor has coarsened the requested precision so
	 * that the longer side stays within the maximum pixel count.
	 */
	private double precisionTextureAllowed;

	
	public double precisionTextureAllowed() {
		return precisionTextureAllowed;
	}
	
	// dimensions of the plane in meters (W = width, H = height)
	private double WinMeters;
	/**
	 * Kept as given; the pixel grid (count times pixel size) may be slightly shorter because of
	 * truncation.
	 */
	private double HinMeters;
	
	
	// transparency indicator for texture (this parameter defines the output buffer - output buffers should be created with or without transparency)
	private boolean bWithTransparency;
	/**
	 * When true, each accepted sample also writes its 3D position into rectanglePointBuff.
	 */
	private boolean bWithPointBuffer;
	/**
	 * Forced to true whenever transparency is requested; false makes compile build a greyscale
	 * intensity image with per-locator offsets.
	 */
	private boolean bColored; // colors
	private BufferedImage textureBuff; // final buffer for the texture

	public BufferedImage getTextureBuffer() {
		return textureBuff;
	}

	public int textureW() {
		return textureW;
	}

	public int textureH() {
		return textureH;
	}

	/**
	 * Same pixel grid as the texture; each pixel holds a depth pixel with the offset from the
	 * plane and a sub-pixel position, decoded by getRectanglePointBufferCoordinates. Stays null
	 * unless requested in the constructor.
	 */
	private BufferedImage rectanglePointBuff; // cloud of points associated with this texture  
	
	public BufferedImage getPointBuffer() {
		return rectanglePointBuff;
	}
	
	
	/**
	 * Written directly by the locator fill; rebuilt from mapColors in compile when point samples
	 * exist.
	 */
	private int[] pixelColors; // final buffer of colors 
	/**
	 * Strings "projectId/id": the record id in the point path, the locator id in the locator path;
	 * the last writer of a pixel wins.
	 */
	private String[] pixelIds; // identifiers (project + locator) linked to each pixel
	/**
	 * The point fill sets 2 unless the pixel is a hole; the locator fill stores its depth code
	 * here and later locators compare against it.
	 */
	private int[] pixelTypes; // distance duplicated into types (avoids fillholes problems with long range info)

	// intermediary buffer of colors that associates each projLocId with its own colors
	private Map<String, int[]> mapColors;

	// point counters per pixel
	private int[] ptCtrs;

	// temporary structure (preserved from fill to fill)
	private boolean[] flags;

	
	// data for intensity computations
	private Map<String, Integer> intensityControl_meanIntensityMap; // mapLocators to meanIntensity map (identifying mean intensities per locators) for intensity controls
	/**
	 * Value added to each grey level of a locator so that its mean matches the pivot mean; read
	 * through getIntensityOffset.
	 */
	private Map<String, Integer> intensityControl_deltaIntensityMap; // informations on delta with pivot for intensity controls
	private String intensityControl_masterProjLocId; // projLocId (project + locator) for the pivot master locator (adjusts to the first locator if not found)
	private boolean intensityControl_bOnlyRealPoints; // if true, intensity offsets are only applied to pixels holding real points
		
	// cheat sheet (useful for fast access to positions of locators)
	private Map<String, Point3d> mapLocatorPositions;

	
	/**
	 * Sizes every buffer from the plane extent and pixel size; nothing is resized later, so the
	 * extent and precision are fixed for the instance's life.
	 */
	public RvAlgoTexture(RvCartesianSystem textureCartesian, RvProject project, double WinMeters, double HinMeters, double precisionTexture, int maxTextureSizeAllowed, boolean withTransparency, boolean colored, boolean withPointBuffer, int blankPixelsSearchRange) {

		// project that describes the coordinate system that describes the texture
		this.textureCartesian = textureCartesian;
		textureCartesianProject = project;

		
		// Example: W = 12 m, H = 6 m and a 4096-pixel limit give a finest size of 12/4096 ≈ 0.0029
		// m; a requested 0.01 m is kept and gives 1200 x 600 pixels, while a requested 0.001 m is
		// coarsened to about 0.0029 m so the width stays near 4096 pixels.
		double maxLengthInMeters = Math.max(WinMeters, HinMeters);
		double finestPrecisionAllowed = maxLengthInMeters/maxTextureSizeAllowed;
		precisionTextureAllowed = Math.max(finestPrecisionAllowed, precisionTexture);
		
		// pixel buffer, and its dimensions (w = width, h = height)
		textureW = (int)(WinMeters / precisionTextureAllowed); // don't allow a texture dimension to be beyond precision texture allowed
		// A side shorter than one pixel truncates to 0; image creation then throws, the error is
		// logged below and the image buffer stays null.
		textureH = (int)(HinMeters / precisionTextureAllowed);

		// dimensions of the plane in meters (W = width, h = height)
		this.WinMeters = WinMeters;
		this.HinMeters = HinMeters;

		// Radius of the square window used by smudge; 0 or less disables smudging.
		this.smudgeRange = blankPixelsSearchRange;
		
		// transparency indicator
		bWithTransparency = withTransparency;
		
		// colored indicator
		bColored = bWithTransparency ? true : colored;

		bWithPointBuffer = withPointBuffer;
		
		// ARGB lets compile give hole pixels alpha 0; the 3-byte BGR type has no alpha, so compile
		// paints holes black instead.
		int bufferType = (bWithTransparency ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_3BYTE_BGR);
		
		// A failed allocation is only logged, so callers must check getTextureBuffer() for null,
		// as createTexturedPrimitive does.
		try {
			textureBuff = new BufferedImage(textureW, textureH, bufferType);
		} catch (Exception e) {
			Rvlog.logger.error("Unable to initialize image buffer of size (" + textureW + ", " + textureH + ")");
			e.printStackTrace();
		}

		if (bWithPointBuffer) {
			try {
				rectanglePointBuff = new BufferedImage(textureW, textureH, BufferedImage.TYPE_INT_RGB);
			} catch (Exception e) {
				Rvlog.logger.error("Unable to initialize image buffer of size (" + textureW + ", " + textureH + ")");
				e.printStackTrace();
			}
		}
		
		// Arrays are allocated even when the image allocation failed, so fills can still run on a
		// zero-sized or unrendered texture.
		textureSize = textureW * textureH;
		pixelColors = new int[textureSize];
		pixelIds = new String[textureSize];
		pixelTypes = new int[textureSize];
		mapColors = new HashMap<>();
		ptCtrs = new int[textureSize];
		flags = new boolean[textureSize];
		mapLocatorPositions = new HashMap<>();
	}

	/**
	 * Returns the buffer itself when it is already 8-bit grey; otherwise a separate grey image is
	 * built from the texture using the three given channel weights.
	 */
	public BufferedImage getIntensityTextureBuffer() {
		if (textureBuff.getType() == BufferedImage.TYPE_BYTE_GRAY) {
			return textureBuff;
		} else {
			BufferedImage textureBuffGreyScale = RvUtilImage.convertARGBToGray(textureBuff, 0d, 0.2989d, 0.5870d, 0.1140d); // create greyscale image from argb image			
			return textureBuffGreyScale;
		}
	}
	
	/**
	 * True for codes 2 and above except the hole code, so a pixel filled by a point (2) or by a
	 * locator with depth (3 to 202) counts. Examples: 0 or 1 gives false, 2 gives true, 250 gives
	 * false.
	 */
	private boolean hasRealPoint(int index) {
		int alpha = pixelTypes[index]; // distance duplicated into types (avoids fillholes problems with long range info)
		if (alpha == holeAlphaValue) return false; // not a point buffer entry inside a hole
		if (alpha >= colorBlack + 1) return true; // a pixel whose depth is known
		return false;
	}
	
	
	/**
	 * Gathers the records inside the spatial indexing helpers already converted into the texture
	 * project, then runs the list overload.
	 */
	private boolean fillTextureWithPoints(Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> recordsPerSIH, double scalThresholdLocatorRasant, boolean bCompile, boolean bInformAppState, Config progressBar) {
		
		// fill texture with the points of the records, expressed in the texture project
		List<IRvSpatialIndexingRecord> ptsThisPolygonInDestProject = RvUtilPointCloud.getPoints(recordsPerSIH, textureCartesianProject);
				
		// The texture project is passed as the source project, so the transition matrix maps the
		// texture project onto itself and project ids come from the texture project.
		return fillTextureWithPoints(ptsThisPolygonInDestProject, textureCartesianProject, scalThresholdLocatorRasant, bCompile, bInformAppState, progressBar);
	}

	
	/**
	 * For each point: project it into its pixel, record the type code and id, optionally store its
	 * position, and report progress; compile can follow when bCompile is set.
	 */
	public boolean fillTextureWithPoints(List<IRvSpatialIndexingRecord> ptsThisPolygonInDestProject, IRvProject srcProject, double scalThresholdLocatorRasant, boolean bCompile, boolean bInformAppState, Config progressBar) {
		
		// Computed once for the whole list, since all points share the same source project.
		Mat4d matToProject = RvProjectManager.getTransitionMatrix(srcProject, textureCartesianProject);
		String projId = srcProject != null ? srcProject.getProjectID() : "";

		int index = -1;
		int progressRatioSoFar = 0;
		double progressRatio;
		int nbPts = ptsThisPolygonInDestProject.size();
		int ctr = -1;
		for (IRvSpatialIndexingRecord P : ptsThisPolygonInDestProject) {
			
			// Cancellation returns false before compile, so the texture image is left unbuilt.
			if (Config.isCancelled(progressBar)) {
				return false;
			}
			
			ctr++;
			
			// -1 means the point fell outside the grid or was rejected by the visibility test;
			// nothing was written for it.
			index = addPointToRectangleTexture(P, matToProject, srcProject, scalThresholdLocatorRasant);
			if (index != -1) {
				// Hole marks are preserved so compile still makes them transparent; any other
				// code, including a locator depth code, becomes 2.
				if (pixelTypes[index] != holeAlphaValue) {
					pixelTypes[index] = colorBlack+1; // this value is just supposed to be greater than the colorBlack value
				}
				pixelIds[index] = projId + "/" + String.valueOf(P.getId());

				if (bWithPointBuffer) {
					writeRectanglePointCoordinates(P.getX(), P.getY(), P.getZ(), null, textureCartesian, rectanglePointBuff, precisionTextureAllowed);				
				}
			}

			if (bInformAppState) {
				// Integer percent from long division, so events fire only when the whole percent
				// changes: with 400 points one event goes out every 4 points. An empty list never
				// enters the loop, so there is no division by zero.
				progressRatio = 100L * ctr / nbPts;
				if ((int)progressRatio != progressRatioSoFar) {
					PropagationOperation progressInfo = new PropagationOperation(null);
					progressInfo.setPhase(Phase.TEXTURING);
					progressInfo.setStatus(Status.ONGOING);
	
					progressInfo.setProgress(progressRatio);
					RvDetectionFactory.fireEvent(new ReportTask(progressInfo));
				}
				progressRatioSoFar = (int)progressRatio;
			}
		}

		// Passing false lets a caller run several fills before a single compile.
		if (bCompile) {
			compile();
		}
		
		return true;
		
	}


	// generate either color or intensity buffer (according to bColored)
	private void generateImageBuffer() {
		// The returned array is ignored; both builders replace pixelColors only when point samples
		// exist, so a locator-only fill keeps the colors it wrote directly.
		if (bColored) {
			generateColorBuffer();
		} else {
			generateIntensityBuffer();
		}
	}
	
	// generate final color buffer from intermediary color buffer
	private int[] generateColorBuffer() {

		// get dimensions
		int size = textureW * textureH;

		// check
		if (mapColors == null || mapColors.size() == 0) return null;
		// Returns null without touching pixelColors when no point was added or the flag array does
		// not match the pixel count.
		if (flags == null || flags.length != size) return null;
		
		// Reallocating discards any colors written earlier by a locator fill, so mixing both fill
		// paths keeps only point colors after compile.
		pixelColors = new int[size];

		// mean brute force
		for (int i = 0; i < size; i++) {
			// Only pixels with at least one point sample are averaged; the others stay 0 and rely
			// on smudge or compile.
			if (flags[i]) {
				int nb = 0;
				int compRmean = 0;
				int compGmean = 0;
				int compBmean = 0;
				for (Entry<String, int[]> entry : mapColors.entrySet()) {
					int[] rgbThisId = entry.getValue();
					if (rgbThisId == null) continue;
					int rgb = rgbThisId[i];
					// 0 means this source has no sample here, because addPointToRectangleTexture
					// stores a black point as 1.
					if (rgb == 0) continue;
					compRmean += ((rgb >> 16) & 0xff);
					compGmean += ((rgb >>  8) & 0xff);
					compBmean += ( rgb        & 0xff);
					nb++;					
				}
				// Per-channel mean over sources: red samples of 200 and 100 give 150. With a
				// single source the sums are already the value, so the division is skipped.
				if (nb > 1) {
					compRmean = (int)((float)compRmean / (float)nb);
					compGmean = (int)((float)compGmean / (float)nb);
					compBmean = (int)((float)compBmean / (float)nb);
				}
				pixelColors[i] = 0xff000000 | (compRmean << 16) | (compGmean << 8) | compBmean;
			}
		}

		return pixelColors;

	}

	
	// generate final intensity buffer from intermediary color buffer
	private int[] generateIntensityBuffer() {

		// get dimensions
		int size = textureW * textureH;

		// check
		if (mapColors == null || mapColors.size() == 0) return null;
		// Same early exit as the color builder: without point samples pixelColors keeps the
		// locator fill's values.
		if (flags == null || flags.length != size) return null;
		
		pixelColors = new int[size];

		// mean brute force 
		for (int i = 0; i < size; i++) {
			if (flags[i]) {
				int nb = 0;
				int intensityMean = 0;
				for (Entry<String, int[]> entry : mapColors.entrySet()) {
					String key = entry.getKey();
					int[] rgbThisId = entry.getValue();
					if (rgbThisId == null) continue;
					int rgb = rgbThisId[i];
					if (rgb == 0) continue;
					intensityMean += RvUtilImage.rgbToGrey(rgb);

					// add the intensity offset unless restricted to pixels holding real points
					if (!intensityControl_bOnlyRealPoints || hasRealPoint(i)) {	
						intensityMean += getIntensityOffset(key);
					}
					
					nb++;
				}
				// max(nb, 1) guards the division; the clamp keeps the offset-shifted mean in
				// 0..255 before it is packed into all three channels.
				intensityMean /= Math.max(nb, 1);
				intensityMean = Math.max(Math.min(intensityMean, 255), 0);
				pixelColors[i] = 0xff000000 | (intensityMean << 16) | (intensityMean << 8) | intensityMean;			
			}
		}

		return pixelColors;

	}
	
	
	/**
	 * Returns 0 when no intensity control was set or the key is unknown, so such sources keep
	 * their raw grey levels.
	 */
	private int getIntensityOffset(String key) {
		if (intensityControl_deltaIntensityMap == null || !intensityControl_deltaIntensityMap.containsKey(key)) {
			return 0;
		} else {
			return intensityControl_deltaIntensityMap.get(key);
		}
	}

	
	/**
	 * Marks large connected regions of pixels without point samples as holes: such pixels go into
	 * a 2D grid, the grid splits them into distinct forms, and forms of more than 1000 cells whose
	 * grid weight exceeds weightThreshold get the hole code.
	 */
	private void identifyHoles(double weightThreshold) {
		
		int holeSizeMin = 1000; // size threshold to identify holes
		// With a scale of 1 each grid cell is one pixel, so the mappings between pixel and grid
		// indices are identities.
		int holeScale = 1;
		int holeSizeMinScaled = (int)((float)holeSizeMin / (float)(holeScale * holeScale));
		if (holeSizeMinScaled == 0) holeSizeMinScaled = 1;
		
		int gridW = textureW / holeScale;
		int gridH = textureH / holeScale;
		int gridSize = gridW * gridH;
		boolean[] flagsHole = new boolean[gridSize];
		
		// Origin at zero and cell size 1, so cells are addressed directly by grid column and row.
		RvGrid2D gridHoles = new RvGrid2D(
					new Point2f(),
					gridW, 
					gridH, 
					1d,
					false);
			
		// fill grid
		int i, iRow, iCol, iGridRow, iGridCol, gridIndex;
		int formId;
		List<RvCell2D> formCells;
		double formWeight;
		List<Integer> retainedHoles;
		List<RvCell2D> cellsThisForm;

		for (iGridCol = 0; iGridCol < gridW; iGridCol++) {
			iCol = holeScale * iGridCol;
			if (iCol >= textureW) continue;
			for (iGridRow = 0; iGridRow < gridH; iGridRow++) {
				iRow = holeScale * iGridRow;
				if (iRow >= textureH) continue;
				i = iCol + (iRow * textureW);
				// Only pixels without point samples enter the grid, and the pixel index is stored
				// with each cell; a locator-only fill sets no flags, so there every pixel enters.
				if (!flags[i]) {
					gridHoles.addPoint(iGridCol, iGridRow, i, 0);
				}
			}
		}
		
		// The distinct forms are read only after both of these grid computations have run.
		gridHoles.calculateTopologyMask();
		gridHoles.identifyDistinctForms();
		
		retainedHoles = new ArrayList<>();
		if (gridHoles.distinctForms() != null) {
			for (Map.Entry<Integer, List<RvCell2D>> entry : gridHoles.distinctForms().entrySet()) {
				formId = entry.getKey();
				formCells = entry.getValue();
				// The size test uses holeSizeMin: a 30 x 30 gap (900 cells) is kept as texture,
				// while a 40 x 40 gap (1600 cells) becomes a hole if its weight also passes the
				// threshold.
				if (formCells != null && formCells.size() > holeSizeMin) {
					formWeight = gridHoles.getWeight(formCells, formId);
					if (formWeight > weightThreshold) {
						retainedHoles.add(formId);
					}	
				}
			}
		}
		
		for (Integer holeFormId : retainedHoles) {
			cellsThisForm = gridHoles.distinctForms().get(holeFormId);
			if (RvUtil.isNullOrEmpty(cellsThisForm)) continue;
			for (RvCell2D cell : cellsThisForm) {
				// flagsHole uses the grid's row-major layout, grid row times gridW plus grid
				// column.
				flagsHole[cell.iy() * gridW + cell.ix()] = true;
			}	
		}
		
		for (iCol = 0; iCol < textureW; iCol++) {
			iGridCol = (int)((float)iCol / (float) holeScale);
			if (iGridCol >= gridW) continue;
			for (iRow = 0; iRow < textureH; iRow++) {
				iGridRow = (int)((float)iRow / (float) holeScale);
				if (iGridRow >= gridH) continue;
				i = iCol + (iRow * textureW);
				gridIndex = iGridCol + (iGridRow * gridW);
				// Only pixels still without points get the hole code, so later fills and smudge
				// skip them and compile makes them transparent.
				if (!flags[i] && flagsHole[gridIndex]) {
					pixelTypes[i] = holeAlphaValue;					
				}
			}
		}
	}
	

	// smudge pixels
	private static int[] smudge(int[] RGBs, boolean[] flags, int[] pixelTypes, int textureW, int textureH, int smudgeRange) {

		// A range of 0 or less returns the input array unchanged.
		if (smudgeRange <= 0) return RGBs;
		
		int ck, rk, ind2, rgb, compRmean, compGmean, compBmean;
		int localRs;
		int localGs;
		int localBs;

		int localPtCtr;
		
		// A border of smudgeRange pixels is skipped so the window never leaves the array; those
		// border pixels are never smudged. Example: range 2 on a 100-pixel-wide texture visits
		// columns 2 to 97.
		for (int col = smudgeRange; col < textureW - smudgeRange; col++) {
			for (int row = smudgeRange; row < textureH - smudgeRange; row++) {

				int index = col + row * textureW; // index in textureBuff
				// Only flagged pixels are read and only unflagged ones are written, so updating
				// RGBs in place never lets a smudged value feed another pixel.
				if (flags[index]) continue; // we already have a value for this pixel
				if (pixelTypes != null && pixelTypes[index] == holeAlphaValue) continue;

				localRs = 0;
				localGs = 0;
				localBs = 0;
				localPtCtr = 0;
				
				// For each column offset of the (2r+1) x (2r+1) window, rows are scanned from the
				// top and only the first flagged pixel counts before the break, so at most 2r+1
				// samples are averaged: 5 for r = 2.
				for (ck = -smudgeRange; ck <= smudgeRange; ck++) {
					for (rk = -smudgeRange; rk <= smudgeRange; rk++) {
						ind2 = col + ck + (row + rk) * textureW;
						if (flags[ind2]) {
							if (pixelTypes != null && pixelTypes[index] == holeAlphaValue) continue;
							rgb = RGBs[ind2];
							localRs += (255 & (rgb >> 16));
							localGs += (255 & (rgb >>  8));
							localBs += (255 &  rgb);
							localPtCtr++;
							break;
						}
					}
				}
				
				// With no flagged neighbour the pixel keeps its current value.
				if (localPtCtr == 0) continue;
				
				compRmean = (int)((float)localRs / (float)localPtCtr);
				compGmean = (int)((float)localGs / (float)localPtCtr);
				compBmean = (int)((float)localBs / (float)localPtCtr);
				
				RGBs[index] = 0xff000000 | (compRmean << 16) | (compGmean << 8) | compBmean;
			}
		}

		return RGBs;
	}

	
	// fill texture with the panoramic images of the sorted locators
	public boolean fillTextureWithLocators(List<RvTriplet<RvLocator, Integer, Double>> globalSortedList, double halfThickness, double scalThresholdLocatorRasant, boolean bCompile, boolean bInformAppState, Config progressBar) {

		// Progress is mapped onto what remains of the bar: starting at 40 the range is 0.6, so
		// after 2 of 4 locators (50 %) the bar shows 40 + 50 * 0.6 = 70.
		double progressAtStart = progressBar != null ? progressBar.getProgress() : 0f;
		double progressRange = (100d - progressAtStart) / 100d;
		double progressRatio;
		// Null makes the first locator scan the whole texture; afterwards it holds the pixels
		// still coded 0 or 1, or null again when there were too many, which makes the next locator
		// scan everything.
		List<Point2i> pointsRestantsATraiter = null;
		
		int nbLocators = globalSortedList.size();
		
		int ctr = 0;
		for (RvTriplet<RvLocator, Integer, Double> triplet : globalSortedList) {
			
			// The counter advances before the null check, so skipped entries still count toward
			// progress.
			ctr++;
			
			RvLocator relatedLocator = triplet.getFirst();
			if (relatedLocator == null) continue;
			
			if (Config.isCancelled(progressBar)) {
				return false;
			}
			
			Rvlog.logger.debug("filling texture with locator : " + relatedLocator.name());

			// Any exception from one locator (missing depth buffer, cancellation) aborts the whole
			// fill with false and skips compile.
			try {
				pointsRestantsATraiter = fillTextureWithLocatorPano(halfThickness, relatedLocator.getPack(), scalThresholdLocatorRasant, pointsRestantsATraiter, progressBar);
			} catch (Exception e) {
				Rvlog.logger.error("error in fillTextureWithLocators");
				Rvlog.logger.error(Rvlog.toString(e));
				return false;
			}
		
			if (bInformAppState) {
				progressRatio = 100d * (double)ctr / (double)nbLocators;
				PropagationOperation progressInfo = new PropagationOperation(null);
				progressInfo.setPhase(Phase.TEXTURING);
				progressInfo.setStatus(Status.ONGOING);
		
				progressInfo.setProgress(progressRatio);
				RvDetectionFactory.fireEvent(new ReportTask(progressInfo));
				if (progressBar != null) {
					progressBar.setIndeterminate(false);
				}
				Config.setProgress(progressBar, progressAtStart + (progressRatio * progressRange));
			}
			
		}
		
		if (bCompile) {
			compile();
		}
		
		return true;

	}


	// fill texture with one panoramic locator (only the given pixels if any, else the whole texture)
	private List<Point2i> fillTextureWithLocatorPano(double searchHalfThickness, RvPanoResourcePack packPano, double scalThresholdLocatorRasant, List<Point2i> pixelsSansInfoAtStart, Config progressBar) throws Exception {

		// keep the locator resources alive while processing
		Object keepAlive = new Object();
		// The owner is tied to a local object so the locator's image resources stay registered
		// while this method runs; it is released on normal end and on cancellation.
		IOwner<BufferedImage> ownerDB = IOwner.garbageLinked(keepAlive);
		RvLocator loc = packPano.getLocator();
		loc.addOwner(ownerDB);

		BufferedImage imageBuffer = null;
		// Color images are requested only for colored output; the black-and-white image is the
		// fallback also when no color image is available.
		if (bColored) {
			imageBuffer = packPano.getImageNow(LocImageType.HIGH_RES_COLOR);
		}
		if (imageBuffer == null) {
			imageBuffer = packPano.getImageNow(LocImageType.HIGH_RES_BW);
		}

		LocImageType dbType = LocImageType.HIGH_RES_DEPTH;
		// The depth buffer is mandatory: without it an exception is thrown, which
		// fillTextureWithLocators turns into a false result.
		RvDepthBufferPano db = packPano.getDepthBufferNow(dbType);
		if (db == null) {
			Rvlog.logger.error("db should not be null");
			throw new Exception("File not found: " + packPano.getExistingImagePath(dbType).toString());
		}

		// A non-null list restricts this locator to the pixels left without information by the
		// previous one; otherwise every pixel is tried.
		if (pixelsSansInfoAtStart != null) {
			for (Point2i pixel : pixelsSansInfoAtStart) {
				if (Config.isCancelled(progressBar)) {
					loc.freeFrom(ownerDB);
					throw new Exception("Action cancelled by the user");
				}
				fillTexturePixelWithLocatorPano(pixel.x, pixel.y, packPano.getLocator(), imageBuffer, db, searchHalfThickness, RvAlgoSettings.closeDistanceThreshold, scalThresholdLocatorRasant);
			}
		} else {
			for (int texCol = 0; texCol < textureW; texCol++) {
				for (int texRow = 0; texRow < textureH; texRow++) {
					if (Config.isCancelled(progressBar)) {
						loc.freeFrom(ownerDB);
						throw new Exception("Action cancelled by the user");
					}
					fillTexturePixelWithLocatorPano(texCol, texRow, packPano.getLocator(), imageBuffer, db, searchHalfThickness, RvAlgoSettings.closeDistanceThreshold, scalThresholdLocatorRasant);
				}
			}
		}

		loc.freeFrom(ownerDB);

		// Pixels still coded 0 or 1 after this locator, handed to the next locator as its work
		// list.
		List<Point2i> pixelsSansInfo = getPixelsWithNoInfo_NullIfTooLarge(RvAlgoSettings.nbPixelsSansInfoMaxAllowed);
		return pixelsSansInfo;
	}


	private void fillTexturePixelWithLocatorPano(int texCol, int texRow, RvLocator loc, BufferedImage imageBuffer, RvDepthBufferPano db, double searchHalfThickness, double closeDistanceThreshold, double scalThresholdLocatorRasant) {

		// The sample position is the top-left corner of the pixel in plane-local metres: with W =
		// 12 m and 0.01 m pixels, column 0 gives x = -6 and column 600 gives x = 0.
		double xInCartesian = -WinMeters/2d + texCol * precisionTextureAllowed;
		int index = texRow * textureW + texCol;
		int alpha = pixelTypes[index]; // distance duplicated into types
		if (alpha == holeAlphaValue) return; // pixel inside a hole
		// Pixels already holding a close depth are kept: with a threshold of 5, codes 2 to 7 are
		// skipped, which always includes point-filled pixels (code 2) when the threshold is not
		// negative.
		if (alpha >= colorBlack + 1 && alpha <= colorBlack + 1d + closeDistanceThreshold) return; // already filled with close information

		IRvProject srcProject = loc.getProject();
		String projId = srcProject != null ? srcProject.getProjectID() : "";
		int locid = loc.id();

		double yInCartesian = HinMeters/2d - texRow * precisionTextureAllowed;
		// Pixels seen from behind the plane or at too grazing an angle from this locator are left
		// to other locators.
		if (!isVisibleAndReliable(xInCartesian, yInCartesian, textureCartesian, textureCartesianProject, loc.position(), loc.getRelatedProject(), scalThresholdLocatorRasant)) return;

		Point3d PinDataSys = textureCartesian.localToGlobal(xInCartesian, yInCartesian, 0d);
		if (db == null) return;

		int depthW = db.getWidth();
		int depthH = db.getHeight();
		int panoW = imageBuffer.getWidth();
		int panoH = imageBuffer.getHeight();

		Point3d pLocSys = RvProjectManager.getPoint(PinDataSys, textureCartesianProject, loc.getRelatedProject());
		// The pair gives image coordinates as key and depth-buffer coordinates as value, because
		// the two panoramas can have different resolutions.
		Pair<Point2d, Point2d> imageAndDepthCoord = loc.getPairCoordinates(pLocSys, panoW, panoH, depthW, depthH);
		Point2d depthBufferCoords = imageAndDepthCoord.getValue();
		Point2d imageCoords = imageAndDepthCoord.getKey();
		int iColImage = (int)imageCoords.x;
		int iRowImage = (int)imageCoords.y;
		int iColDB = (int)depthBufferCoords.x;
		int iRowDB = (int)depthBufferCoords.y;

		Mat4d matDepthToData = loc.matDepthToData();
		Point3d foundPinLocSys = new Point3d();
		Point3d foundPinDataSys = null;
		// A failed depth lookup does not skip the pixel: its color may still be used, but only
		// with code 1 (no known depth).
		if (!db.getPoint(matDepthToData, iColDB, iRowDB, 1, RvDepthBuffer.DepthBufferPointQuality.STANDARD, foundPinLocSys)) {
			foundPinLocSys = null;
		}

		if (foundPinLocSys != null) {
			// A depth point farther than searchHalfThickness from the plane belongs to another
			// surface seen through this pixel, so the pixel is skipped entirely.
			foundPinDataSys = RvProjectManager.getPoint(foundPinLocSys, loc.getRelatedProject(), textureCartesianProject);
			// point found too far from the texture plane
			if (Math.abs(textureCartesian.getLocalZ(foundPinDataSys.x, foundPinDataSys.y, foundPinDataSys.z)) > searchHalfThickness) return;
		}

		// Indices equal to or beyond the image size wrap back to the start, since the panorama is
		// continuous horizontally.
		int argbToConsider = imageBuffer.getRGB(iColImage % panoW, iRowImage % panoH);
		// Example: depth 37.6 gives 2 + 37 = 39, depth 500 is clamped to 202, and no depth gives
		// 1.
		int distanceIndicator = foundPinLocSys != null ? (colorBlack + 1) + (int)Math.min(db.getDepth(iColDB, iRowDB), 200d) : colorBlack;

		boolean bProcess = false;
		// Empty pixels take any color; code-1 pixels only take a color with depth; coded pixels
		// only take a closer one: an existing 52 is replaced by 39 but kept against 60.
		if (alpha == noInfoValue) {
			bProcess = true;
		} else if (alpha == colorBlack) {
			bProcess = foundPinLocSys != null;
		} else {
			bProcess = foundPinLocSys != null && distanceIndicator < alpha; // closer information wins
		}

		if (bProcess) {
			String key = projId + "/" + String.valueOf(locid);
			if (bColored) {
				pixelColors[index] = argbToConsider;
			} else {
				// In intensity mode the locator's offset is applied at write time and clamped to
				// 0..255, because compile keeps these values when no point samples exist.
				int intensity = Math.max(Math.min(RvUtilImage.rgbToGrey(argbToConsider) + getIntensityOffset(key), 255), 0);
				pixelColors[index] = 0xff000000 | (intensity << 16) | (intensity << 8) | intensity;
			}
			// Storing the code lets later locators apply the closer-wins rule against it.
			pixelTypes[index] = distanceIndicator;
			pixelIds[index] = key;

			if (bWithPointBuffer && foundPinDataSys != null) {
				writeRectanglePointCoordinates(foundPinDataSys.getX(), foundPinDataSys.getY(), foundPinDataSys.getZ(), null, textureCartesian, rectanglePointBuff, precisionTextureAllowed);
			}
		}
	}


	// true if the point of the plane is seen from the front, with a sufficiently non-grazing angle
	private static boolean isVisibleAndReliable(double xInCartesian, double yInCartesian, @NotNull RvCartesianSystem cartesian, IRvProject cartesianProject, @NotNull Point3d fromHere, IRvProject locProject, double scalThresholdRasant) {

		Point3d PinDataSys = cartesian.localToGlobal(xInCartesian, yInCartesian, 0d);
		Point3d CinDataSys = RvProjectManager.getPoint(fromHere, locProject, cartesianProject);
		Vector3d VinDataSys = RvUtilGeom.vecteur(CinDataSys, PinDataSys);

		// The view ray from the locator to the point must run against the plane's z axis, and the
		// cosine of its angle to the normal must exceed the threshold: with 0.2, a ray 80 degrees
		// off the normal (cosine 0.17) is rejected and one at 60 degrees (0.5) accepted. A
		// zero-length ray is rejected.
		double scal = RvUtilGeom.produitScalaire(cartesian.axisZ(), VinDataSys);
		if (scal >= 0d) return false;

		double norm = VinDataSys.length();
		if (norm < RvAlgoSettings.EPSILON) return false;

		if (Math.abs(scal) > scalThresholdRasant * norm) return true;
		return false;
	}


	// flag pixels inside the given holes
	private void processHoles(List<RvArrayPoint3f> holes) {

		// Does nothing without holes or without a texture frame.
		if (RvUtil.isNullOrEmpty(holes) || textureCartesian == null) return;

		// Polygon parameters are built once per hole rather than once per pixel.
		List<RvAlgoPolygonParameters> holeParameters = new ArrayList<>();
		for (RvArrayPoint3f hole : holes) {
			RvAlgoPolygonParameters param = new RvAlgoPolygonParameters(hole.get(), false);
			holeParameters.add(param);
		}

		double halfWinMeters = WinMeters/2d;
		double halfHinMeters = HinMeters/2d;
		for (int iCol = 0; iCol < textureW; iCol++) {
			double xInCartesian = -halfWinMeters + iCol * precisionTextureAllowed;
			for (int iRow = 0; iRow < textureH; iRow++) {
				double yInCartesian = halfHinMeters - iRow * precisionTextureAllowed;
				for (RvAlgoPolygonParameters holeParam : holeParameters) {
					// The pixel's plane-local corner position (z = 0) is tested against each hole;
					// the first containing hole is enough.
					if (holeParam.containsOrtho(xInCartesian, yInCartesian, 0d)) {
						pixelTypes[iRow * textureW + iCol] = holeAlphaValue;
						break;
					}
				}
			}
		}
	}


	// flag pixels falling into empty mosaik cells of the form slabs
	private void processHoles(List<RvSlab2D_Boolean> formSlabs, RvCartesianSystem slabCartesian, double slabSize) {

		if (RvUtil.isNullOrEmpty(formSlabs) || slabCartesian == null || textureCartesian == null) return;

		// Key "ix#iy" gives each pixel direct access to its slab; two slabs with the same indices
		// leave only the last one in the map.
		HashMap<String, RvSlab2D_Boolean> formSlabMgr = new HashMap<>();
		for (RvSlab2D_Boolean slab : formSlabs) {
			String slabKey = slab.ix() + "#" + slab.iy();
			formSlabMgr.put(slabKey, slab);
		}

		double halfWinMeters = WinMeters/2d;
		double halfHinMeters = HinMeters/2d;
		// Temporaries reused for every pixel to avoid per-pixel allocation.
		Point3d pt_cart_tmp = new Point3d();
		short[] index_tmp = new short[2];
		short[] index_mosaik_tmp = new short[2];
		for (int iCol = 0; iCol < textureW; iCol++) {
			double xInCartesian = -halfWinMeters + iCol * precisionTextureAllowed;
			for (int iRow = 0; iRow < textureH; iRow++) {
				double yInCartesian = halfHinMeters - iRow * precisionTextureAllowed;
				Point3d PGlobal = textureCartesian.localToGlobal(xInCartesian, yInCartesian, 0d);
				slabCartesian.globalToLocal(PGlobal.x, PGlobal.y, PGlobal.z, pt_cart_tmp);
				RvSlab2D_Boolean.getSlabIndex(pt_cart_tmp.x, pt_cart_tmp.y, slabSize, index_tmp);
				short x0 = index_tmp[0];
				short y0 = index_tmp[1];
				String slabKey = x0 + "#" + y0;
				RvSlab2D_Boolean slab = formSlabMgr.get(slabKey);
				// Pixels outside every slab, or inside non-empty mosaic cells, keep their current
				// code.
				if (slab != null && slab.belongsToSlab(pt_cart_tmp.x, pt_cart_tmp.y)) {
					slab.getMosaikIndex(pt_cart_tmp.x, pt_cart_tmp.y, index_mosaik_tmp);
					if (slab.mosaikIsEmpty(index_mosaik_tmp[0], index_mosaik_tmp[1])) {
						pixelTypes[iRow * textureW + iCol] = holeAlphaValue;
					}
				}
			}
		}
	}


	/**
	 * Collects mean intensities keyed "projectId/locatorId", picks the pivot (the requested master
	 * if present, otherwise the first key met while iterating the maps), and stores pivot mean
	 * minus each mean as that locator's offset. Must precede the fills and compile to affect the
	 * output. Example: pivot mean 120 and locator mean 100 give +20, raising that locator's grey
	 * levels toward the pivot.
	 */
	public void setIntensityControl(@NotNull Map<RvSpatialIndexingHelper, Map<Integer, Integer>> meanIntensityMap, String masterProjLocId, boolean bOnlyRealPoints) {

		intensityControl_bOnlyRealPoints = bOnlyRealPoints;
		intensityControl_meanIntensityMap = new HashMap<>();

		boolean bFoundMaster = false;
		String firstProjLocIdFound = "";
		for (Map.Entry<RvSpatialIndexingHelper, Map<Integer, Integer>> entry : meanIntensityMap.entrySet()) {
			RvSpatialIndexingHelper SIH = entry.getKey();
			String projId = SIH.getProject() != null ? SIH.getProject().getProjectID() : "";
			Map<Integer, Integer> map = entry.getValue();
			for (Map.Entry<Integer, Integer> entry2 : map.entrySet()) {
				String projLocId = projId + "/" + String.valueOf(entry2.getKey());
				if (firstProjLocIdFound.isEmpty()) {
					firstProjLocIdFound = projLocId;
				}
				if (projLocId.equals(masterProjLocId)) {
					bFoundMaster = true;
				}
				intensityControl_meanIntensityMap.put(projLocId, entry2.getValue());
			}
		}

		// pivot locator: the master if found, else the first one
		intensityControl_masterProjLocId = bFoundMaster ? masterProjLocId : firstProjLocIdFound;
		// Requires at least one locator in the input: otherwise no pivot mean is found and
		// unboxing the missing value throws a NullPointerException.
		int meanIntensityPivot = intensityControl_meanIntensityMap.get(intensityControl_masterProjLocId);

		intensityControl_deltaIntensityMap = new HashMap<>();
		for (Map.Entry<String, Integer> entry : intensityControl_meanIntensityMap.entrySet()) {
			intensityControl_deltaIntensityMap.put(entry.getKey(), meanIntensityPivot - entry.getValue());
		}
	}
					

	
	// build the texture image from the collected information
	public void compile() {

		// Order matters: holes are identified from the sample flags first, the image buffer is
		// rebuilt from samples next, smudging then fills gaps around samples, and only then are
		// pixels written into the image.
		double weightThreshold = 0.9; // weight threshold to retain holes
		if (bIdentifyHoles) {
			identifyHoles(weightThreshold);
		}
		generateImageBuffer();
		pixelColors = smudge(pixelColors, flags, pixelTypes, textureW, textureH, smudgeRange);

		int i = 0;
		int alpha = 0;
		int iRow = -1;
		int iCol = -1;
		int iARGB = 0;
		for (iCol = 0; iCol < textureW; iCol++) {
		  	for (iRow = 0; iRow < textureH; iRow++) {
		  		
		  		i = iRow * textureW + iCol;
				alpha = pixelTypes[i]; // distance duplicated into types (avoids fillholes problems with long range info)
				
				iARGB = pixelColors[i];
				
				// holes are transparent (or black without transparency)
				if (bWithTransparency) {
					// Holes get alpha 0; every other pixel gets alpha 255, so pixels without
					// information become opaque black.
					iARGB = RvUtilImage.setChannel(iARGB, RvUtilImage.CHANNEL.ALPHA, alpha == holeAlphaValue ? 0 : 255);
				} else {
					// Without an alpha channel holes are painted black instead.
					iARGB = alpha == holeAlphaValue ? 0 : iARGB;
				} 
				textureBuff.setRGB(iCol, iRow, iARGB);
			}
		}
	}

	
	/**
	 * Gives each mesh vertex a texture coordinate from its position in the texture frame,
	 * registers a textured appearance pointing at the image file, and makes every face use that
	 * material with texture indices equal to its vertex indices, since there is one texture
	 * coordinate per vertex.
	 */
	private static void assignTextureToMesh(RvCartesianSystem textureCartesian, int texBuffW, int texBuffH, double precisionTexture, @NotNull Path texturePath, RvPrimIndexedMesh resultMesh) {

		// The extent is recomputed from the pixel count, so
		// localCoordinatesToRectangleTextureCoordinates derives back the same pixel count.
		double textureWinMeters = texBuffW * precisionTexture;
		double textureHinMeters = texBuffH * precisionTexture;
		
		Point3d[] tabVertices = resultMesh.tabVerticesLocal;
		
		int ind = 0;
		resultMesh.tabTextureCoordinates = new TexCoord2f[tabVertices.length];
		Point2d pixelCoords;
		for (Point3d P : tabVertices) {
			pixelCoords = globalCoordinatesToRectangleTextureCoordinates(P.x, P.y, P.z, textureWinMeters, textureHinMeters, precisionTexture, textureCartesian);
			// Pixel coordinates are normalized and v is flipped because image rows grow downward:
			// the plane centre of a 1200 x 600 texture maps to pixel (600, 300) and to (0.5, 0.5).
			resultMesh.tabTextureCoordinates[ind] = new TexCoord2f((float)pixelCoords.x / texBuffW, (float)(texBuffH - pixelCoords.y) / texBuffH);
			ind++;
		}

		String materialName = "TEXTURED"; //  no namespace
		RvAppearanceDescriptor currentAppearance = RvAppearanceDescriptor.createTexturedAppearanceDescriptor(materialName, true, texturePath.toString());
		if (resultMesh.appearanceInfo == null) {
			resultMesh.appearanceInfo = new HashMap<>();
		}
		resultMesh.appearanceInfo.put(materialName, currentAppearance);

		for (RvIndexedGroup grp : resultMesh.indexedGroups) {
			for (RvIndexedFace face : grp.getFaces()) {
				face.material = materialName;
				face.textureCoordinateIndices = new ArrayList<>();
				face.textureCoordinateIndices.addAll(face.vertexIndices);
			}
		}	
	}
	
	
	
	/**
	 * Collects pixels coded 0 or 1 (holes excluded) in column order, but returns null as soon as
	 * their number exceeds the limit, which tells the next locator to scan the whole texture.
	 */
	private List<Point2i> getPixelsWithNoInfo_NullIfTooLarge(int nbPixelsSansInfoMaxAllowed) {
		
		List<Point2i> pixelsSansInfo = new ArrayList<>();
		int alpha;
        for (int iCol = 0; iCol < textureW; iCol++) {
          for (int iRow = 0; iRow < textureH; iRow++) {
        	  alpha = pixelTypes[iRow * textureW + iCol]; // distance duplicated into types (avoids fillholes problems with long range info)
        	  if (alpha <= colorBlack) {
        		  pixelsSansInfo.add(new Point2i(iCol, iRow));
        		  if (pixelsSansInfo.size() > nbPixelsSansInfoMaxAllowed) {
        			  return null;
        		  }
        	  }
          }
        }  
		
		return pixelsSansInfo;
	}
	
	
	// boolean bWithHoles indicates whether inside holes in contourAndHoles have to be taken into account in the creation of texture
	public static PropertyMap createAndApplyTextureToFace(List<RvArrayPoint3f> contourAndHoles, RvProject refProject, List<RvSpatialIndexingHelper> spatialIndexingHelpers, boolean bUsingPanoForTextures, boolean bWithHoles, double precisionTexture, double searchHalfThickness, int maxTextureSizeAllowed, boolean bInformAppState, Config progressBar) {
	
		// Mask filtering is disabled for the point query below.
		boolean bFilteredWithMask = false;
		int mask = 0;
		
		// Element 0 is the outer contour; any further elements are holes.
		List<Point3f> polygon = contourAndHoles.get(0).get();
		
		
		// local cartesian coordinate system
		final RvCartesianSystem localPlaneCartesian = RvCartesianSystem.getCartesianSystem(polygon, true);
		// Without a plane frame for the polygon no texture can be built, and null is returned.
		if (localPlaneCartesian == null) return null;
		
		// bounding box
		final RvBoundingBox BBinThisCartesian = RvBoundingBox.getBoundingBox(polygon, localPlaneCartesian);

		// dimensions of the plane in meters
		final double boundingRectangleWinMeters = BBinThisCartesian.lengthX();
		final double boundingRectangleHinMeters = BBinThisCartesian.lengthY();
		
		final RvCartesianSystem textureCartesian = new RvCartesianSystem(localPlaneCartesian);
		Point3d globalC = localPlaneCartesian.localToGlobal(BBinThisCartesian.center());
		// Moving the origin to the bounding-box centre makes texture-local coordinates symmetric,
		// as the pixel mapping expects.
		textureCartesian.setOrigin(globalC);
		
		// object that will manage image and the subsequent fill functions		
		// (these 3 indicators should be processed as parameters)
		boolean bTransparency = true;
		boolean bColored = true;
		boolean bWithPointBuffer = false;
		RvAlgoTexture algoTexture = new RvAlgoTexture(textureCartesian, 
				refProject,
				boundingRectangleWinMeters,
				boundingRectangleHinMeters, 
				precisionTexture,
				maxTextureSizeAllowed, 
				bTransparency,
				bColored,
				bWithPointBuffer,
				RvAlgoSettings.blankPixelsSearchRange);

		
		List<RvArrayPoint3f> holes = null;
		// Holes are used only when requested and present; they are marked before filling so every
		// fill skips them.
		if (bWithHoles && contourAndHoles.size() > 1) {
			holes = new ArrayList<>();
			for (int i = 1; i < contourAndHoles.size(); i++) {
				holes.add(contourAndHoles.get(i));
			}

			// pre-process holes
			algoTexture.processHoles(holes);
		}

		// Particle container
		RvGenericExtrudedPolygonItem extrudedPoly = RvDEItemHelper.createVolume(polygon, searchHalfThickness, refProject);
		// The polygon extruded by searchHalfThickness clips the points or locators considered.
		List<RegionContainer> insideTheseVolumes = new ArrayList<>();
		insideTheseVolumes.add(new ClippingContainer(extrudedPoly));		
		
		if (bUsingPanoForTextures) {
			
			// global list
		    List<RvTriplet<RvLocator, Integer, Double>> globalSortedList = getSortedInfluenceLocatorList(spatialIndexingHelpers, insideTheseVolumes);
			// fill texture with locators
			if (!algoTexture.fillTextureWithLocators(globalSortedList, searchHalfThickness, RvAlgoSettings.scalThresholdLocatorRasant, false, bInformAppState, progressBar)) return null;
			
		} else {

			// fill texture with basic points
			Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> recordsPerSIH = RvUtilPointCloud.getPoints(insideTheseVolumes, spatialIndexingHelpers, null, 2, bFilteredWithMask, mask, null, 0, IRvSpatialIndexingRecord.ColoredCoord3D::new, null);
			// A threshold of 0 disables the per-point visibility test in
			// addPointToRectangleTexture.
			if (!algoTexture.fillTextureWithPoints(recordsPerSIH, 0d, false, bInformAppState, progressBar)) return null;
			
		}
		
		
		// build the texture image
		algoTexture.compile();

		// texture coordinates
		List<List<TexCoord2f>> textureCoordinates = new ArrayList<>();
		List<TexCoord2f> textCoords;
		// One coordinate list per ring, in the same order as contourAndHoles.
		for (RvArrayPoint3f poly : contourAndHoles) {
			textCoords = new ArrayList<>();
			textureCoordinates.add(textCoords);
			for (Point3f P : poly.get()) {
				Point2d pixCoords = globalCoordinatesToRectangleTextureCoordinates(P.x, P.y, P.z, algoTexture.WinMeters, algoTexture.HinMeters, algoTexture.precisionTextureAllowed, textureCartesian);
				// Same normalization and v flip as in assignTextureToMesh.
				textCoords.add(new TexCoord2f((float)pixCoords.x / algoTexture.textureW, (float)(algoTexture.textureH - pixCoords.y) / algoTexture.textureH));
			}
		}

		
		if (bInformAppState) {
			PropagationOperation progressInfo = new PropagationOperation(null);
			progressInfo.setPhase(Phase.TEXTURING);
			progressInfo.setStatus(Status.DONE_SUCCESS);
			RvDetectionFactory.fireEvent(new ReportTask(progressInfo));			
		}

		
		// Result keys read by callers; the key names are used exactly as written here.
		PropertyMap resultMgr = new PropertyMap();
		resultMgr.put("textureBuffer", algoTexture.getTextureBuffer());
		resultMgr.put("textureWidth", algoTexture.textureW);
		resultMgr.put("textureHeigth", algoTexture.textureH);
		resultMgr.put("textureFormat", "png");
		resultMgr.put("textureExtension", ".png");
		resultMgr.put("textureCoordinates", textureCoordinates);
		
		return resultMgr;		
		
	}

	
	/**
	 * Gathers real points inside the volumes, groups them per spatial indexing helper and per
	 * record id used as locator id, and asks RvPointSetResults for an influence map and a sorted
	 * list. The list order is the fill order: earlier locators fill first, later ones only fill
	 * gaps or bring closer depths. Returns null for empty inputs.
	 */
	private static List<RvTriplet<RvLocator, Integer, Double>> getSortedInfluenceLocatorList(List<RvSpatialIndexingHelper> spatialIndexingHelpers, List<RegionContainer> insideTheseVolumes) {
		
		if (RvUtil.isNullOrEmpty(insideTheseVolumes) || RvUtil.isNullOrEmpty(spatialIndexingHelpers)) return null;
		
	    // points dans la région et affectation à leur locator
	    Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> recordsPerSIH = RvUtilPointCloud.getPoints(insideTheseVolumes, spatialIndexingHelpers, null, 2, false, 0, null, 0, IRvSpatialIndexingRecord.Coord3D::new, null); // récupération des points réels sans la moindre autre contrainte de distance			
	    Map<RvSpatialIndexingHelper, Map<Integer, List<IRvSpatialIndexingRecord>>> pointsPerLocatorPerSIH = new HashMap<>();
	    Map<Integer, List<IRvSpatialIndexingRecord>> lesPointsRetenusPerLocator;
	    List<IRvSpatialIndexingRecord> lesPointsRetenusThisLocator;
	    int locid;
	    RvSpatialIndexingHelper sih;
	    
		for (Entry<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> entry : recordsPerSIH.entrySet()) {
			sih = entry.getKey();	    			
	    	lesPointsRetenusPerLocator = pointsPerLocatorPerSIH.get(sih);
	    	if (lesPointsRetenusPerLocator == null) {
	    		lesPointsRetenusPerLocator = new HashMap<>();
	    		pointsPerLocatorPerSIH.put(sih, lesPointsRetenusPerLocator);
	    	}
		    for (IRvSpatialIndexingRecord record : entry.getValue()) {
		    	// The record id serves as the locator id for grouping.
		    	locid = record.getId();
		    	lesPointsRetenusThisLocator = lesPointsRetenusPerLocator.get(locid);
		    	if (lesPointsRetenusThisLocator == null) {
		    		lesPointsRetenusThisLocator = new ArrayList<>();
		    		lesPointsRetenusPerLocator.put(locid, lesPointsRetenusThisLocator);
		    	}	    	
		    	lesPointsRetenusThisLocator.add(record);
		    }
	    	
	    }
	    	    
	    // locators associés à leur nombre de points
	    HashMap<RvLocator, Integer> globalInfluenceLocators = RvPointSetResults.computeInfluenceLocatorMap(pointsPerLocatorPerSIH);
	    
	    // création de la liste globale triée, cette liste globale est utilisée pour définir l'ordre dans lequel on va procéder pour la création de la texture 
		List<RvTriplet<RvLocator, Integer, Double>> globalSortedList = RvPointSetResults.getSortedInfluenceLocatorList(globalInfluenceLocators);
		
		return globalSortedList; 
   			
	}

	
	/**
	 * Projects a global point onto the texture frame's local x and y, then converts it to pixel
	 * coordinates.
	 */
	private static Point2d globalCoordinatesToRectangleTextureCoordinates(double xMotorGlobal, double yMotorGlobal, double zMotorGlobal, double w, double h, double precisionTexture, RvCartesianSystem cartesianTexture) {				
		double xMotorLocal = cartesianTexture.getLocalX(xMotorGlobal, yMotorGlobal, zMotorGlobal);
		double yMotorLocal = cartesianTexture.getLocalY(xMotorGlobal, yMotorGlobal, zMotorGlobal);
		return localCoordinatesToRectangleTextureCoordinates(xMotorLocal, yMotorLocal, w, h, precisionTexture);				
	}
	
	
	/**
	 * Shifts plane-local coordinates from the centre to the corner and scales them to pixels with
	 * v pointing down. Example: w = 12, h = 6, precision 0.01 gives 1200 x 600; local (0, 0) maps
	 * to (600, 300) and local (-6, 3) to (0, 0).
	 */
	public static Point2d localCoordinatesToRectangleTextureCoordinates(double xMotorLocal, double yMotorLocal, double w, double h, double precisionTexture) {				

		int textureW = (int)(w / precisionTexture);
		int textureH = (int)(h / precisionTexture);

		// shift from the texture center to its corner
		double localP_u = xMotorLocal;
		double localP_v = yMotorLocal;
		
		localP_u += w/2d;
		localP_v += h/2d;

		return new Point2d(textureW * (localP_u / w), textureH * (h-localP_v) / h);
		
	}

	
	
	/**
	 * Inverse of localCoordinatesToRectangleTextureCoordinates: pixel (600, 300) of a 12 x 6 m
	 * texture at 0.01 m maps back to local (0, 0).
	 */
	public static Point2d rectangleTextureCoordinatesToLocalCoordinates(double col, double row, double w, double h, double precisionTexture) {				

		int textureW = (int)(w / precisionTexture);
		int textureH = (int)(h / precisionTexture);

		double localP_u_pix = col*w/textureW;
		double localP_v_pix = h - row*h/textureH;
		
		double localP_u = localP_u_pix - w/2d;
		double localP_v = localP_v_pix - h/2d;

		return new Point2d(localP_u, localP_v);
		
	}
	
	
	
	// return -1 if outside texture (point will not be added)
	private int addPointToRectangleTexture(IRvSpatialIndexingRecord P, Mat4d matToCartesianProject, IRvProject srcProject, double scalThresholdLocatorRasant) {

		// Moves the point into the texture project before taking its plane-local coordinates.
		double x = RvMatrixTransformation.getTransformedX(P.getX(), P.getY(), P.getZ(), 1d, matToCartesianProject);
		double y = RvMatrixTransformation.getTransformedY(P.getX(), P.getY(), P.getZ(), 1d, matToCartesianProject);
		double z = RvMatrixTransformation.getTransformedZ(P.getX(), P.getY(), P.getZ(), 1d, matToCartesianProject);

		double localP_u = textureCartesian.getLocalX(x, y, z);
		double localP_v = textureCartesian.getLocalY(x, y, z);

		String projId = srcProject != null ? srcProject.getProjectID() : "";
		int locId = P.getId();
		// Same key format as the locator fill and setIntensityControl, so intensity offsets find
		// point sources too.
		String projLocId = ((projId != null ? projId : "") + "/" + String.valueOf(locId)); // string insensible a la reference
				
		Point3d locPosition = null;
		// Locator positions are cached per key, so each locator is looked up in the site structure
		// once per texture.
		if (srcProject != null && srcProject.getSiteStructure() != null) {
			locPosition = mapLocatorPositions.get(projLocId);
			if (locPosition == null) {
				RvLocator loc = srcProject.getSiteStructure().getLocatorById(locId);
				if (loc != null) {
					locPosition = RvProjectManager.getPoint(loc.getCenter(), srcProject, textureCartesianProject);
					mapLocatorPositions.put(projLocId, locPosition);
				}			
			}
		}

		// The visibility filter runs only with a known locator position and a positive threshold.
		if (locPosition != null && scalThresholdLocatorRasant > 0d) {
			if (!isVisibleAndReliable(localP_u, localP_v, textureCartesian, textureCartesianProject, locPosition, null, scalThresholdLocatorRasant)) {
				return -1;
			}									
		}
						
		// x et y dans le système du calcul doivent être exactement alignés avec x et y dans le système de la prise de vue pano
		int col =  (int)Math.round((textureW * ((localP_u + WinMeters/2d) / WinMeters)));
		// Rounded to the nearest pixel: with 1200 columns over 12 m, u = -6 gives column 0, while
		// u = 5.996 rounds to 1200 and is rejected below.
		int row =  (int)Math.round((textureH * (HinMeters - (localP_v + HinMeters/2d)) / HinMeters));

		if (col >= 0 && col < textureW && row >= 0 && row < textureH) {

			int index = col + row * textureW; // index in arrays
						
			
			// Each source gets a full-size color array on first use, so memory grows with sources
			// times pixels.
			int[] colBuf = mapColors.get(projLocId);
			if (colBuf == null) {
				colBuf = new int[textureW*textureH];
				mapColors.put(projLocId, colBuf);
			} 
			int rgb = P.getColor();
			// A later point from the same source in the same pixel overwrites the earlier color.
			colBuf[index] = (rgb != 0 ? rgb : colorBlack);
			ptCtrs[index]++;
			flags[index] = true;				

		
			return index;			
		} else {
			return -1;
		}
	}
	
	
	/**
	 * Encodes one 3D point into the point buffer: the offset from the plane is shifted by -Z_MIN
	 * to a non-negative distance and stored with the sub-pixel column and row. Returns false when
	 * the buffer is missing, the point falls outside it or encoding throws.
	 */
	private static boolean writeRectanglePointCoordinates(double x, double y, double z, Mat4d matToCartesianProject, RvCartesianSystem cartesianBuffer, BufferedImage pointBuff, double precisionBuffer) {
		
		if (pointBuff == null) return false;
		
		boolean bWritten = false;
		
        int bufferW = pointBuff.getWidth();
        int bufferH = pointBuff.getHeight();
		
        // image buffer physical dimensions
        double wMeters = bufferW * precisionBuffer; 
        double hMeters = bufferH * precisionBuffer; 

		// convert x and y of the point to uv coordinates on the texture
		double xInCartProj = RvMatrixTransformation.getTransformedX(x, y, z, 1d, matToCartesianProject);
		double yInCartProj = RvMatrixTransformation.getTransformedY(x, y, z, 1d, matToCartesianProject);
		double zInCartProj = RvMatrixTransformation.getTransformedZ(x, y, z, 1d, matToCartesianProject);
				
		double localP_u = (cartesianBuffer != null ? cartesianBuffer.getLocalX(xInCartProj, yInCartProj, zInCartProj) : xInCartProj);
		double localP_v = (cartesianBuffer != null ? cartesianBuffer.getLocalY(xInCartProj, yInCartProj, zInCartProj) : yInCartProj);
		double localP_n = (cartesianBuffer != null ? cartesianBuffer.getLocalZ(xInCartProj, yInCartProj, zInCartProj) : zInCartProj);

		try {
			// Example: a point 0.05 m in front of the plane is stored as 60.05; a point at -60
			// would be stored as 0, which the readers treat as no depth.
			double compDist = localP_n - Z_MIN;

			// calcul des col, row et compDist équivalents au bufferDepth & buffer optimisé		
			double iColDouble = bufferW * (0.5 + localP_u / wMeters);
			// Sub-pixel position: u = 0 on a 1200-pixel-wide buffer gives column 600.0, passed
			// fractional so the exact position can be recovered.
			double iRowDouble = bufferH * (0.5 - localP_v / hMeters);

			int iCol = (int)iColDouble;
            int iRow = (int)iRowDouble;

            if (iRow >= 0 && iRow < bufferH && iCol >= 0 && iCol < bufferW) {
				RvDepthPixel.setDepthPixel(pointBuff, compDist, iColDouble, iRowDouble, RvDepthBuffer.DepthBufferVersion.FORMAT_V1, RvDepthBuffer.DepthBufferPointQuality.STANDARD);
				bWritten = true;
			}
		} catch (Exception e) {
			Rvlog.logger.debug(Rvlog.toString(e));
		}	
		
		return bWritten;
		
	}
	

	/**
	 * Reads back the offset from the plane stored by writeRectanglePointCoordinates; +Infinity
	 * means out-of-range coordinates, an empty pixel (ARGB 0) or a stored distance of 0.
	 */
	public static double getRectanglePointBufferOffsetZ(BufferedImage pointBuff, int iCol, int iRow) { // returns +Inf if bad coords or no RGB or linked compression distance down to the local plane

		if (pointBuff == null) return Double.POSITIVE_INFINITY;
				
        int bufferW = pointBuff.getWidth();
        int bufferH = pointBuff.getHeight();
        
		if (iCol < 0 || iCol >= bufferW || iRow < 0 || iRow >= bufferH) {
			return Double.POSITIVE_INFINITY;
		}

		int iARGB = pointBuff.getRGB(iCol, iRow);
		if (iARGB == noInfoValue) { // 0x00000000 is normal when we have no point in the buffer
			return Double.POSITIVE_INFINITY;
		}
		RvDepthPixel depthPixel = new RvDepthPixel(RvDepthBuffer.DepthBufferVersion.FORMAT_V1, iARGB, bufferW, bufferH);
		
		double compDist = depthPixel.getDistance();
		double localP_n = compDist + Z_MIN;
		
		if (localP_n == Z_MIN) { // equivalent to no depth available for this pixel
			return Double.POSITIVE_INFINITY;
		}
				
		return localP_n;
		
	}

	
	
	/**
	 * Decodes a stored point into 3D: the sub-pixel offsets restore the exact column and row, the
	 * distance gives the plane offset, and the frame converts local to global (or the local point
	 * is returned when the frame is null). Returns null for out-of-range, empty or zero-depth
	 * pixels.
	 */
	public static Point3d getRectanglePointBufferCoordinates(BufferedImage pointBuff, RvCartesianSystem cartesianBuffer, double precisionBuffer, int iCol, int iRow) { // returns null if bad coords or no RGB or no depth

		if (pointBuff == null) return null;
		
        int bufferW = pointBuff.getWidth();
        int bufferH = pointBuff.getHeight();
		
        // image buffer physical dimensions
        double wMeters = precisionBuffer * bufferW; 
        double hMeters = precisionBuffer * bufferH; 
		
		if (iCol < 0 || iCol >= bufferW || iRow < 0 || iRow >= bufferH) {
			return null;
		}

		int iARGB = pointBuff.getRGB(iCol, iRow);
		if (iARGB == noInfoValue) { // 0x00000000 is normal when we have no point in the buffer
			return null;
		}
		RvDepthPixel depthPixel = new RvDepthPixel(RvDepthBuffer.DepthBufferVersion.FORMAT_V1, iARGB, bufferW, bufferH);

		double iColDouble = iCol + depthPixel.getCA();
		double iRowDouble = iRow + depthPixel.getRA();
		
		double compDist = depthPixel.getDistance();
		
		double localP_n = compDist + Z_MIN;
		
		if (localP_n == Z_MIN) { // equivalent to no depth available for this pixel
			return null;
		}
				
		// Inverse of the write mapping: on a 1200-pixel-wide buffer at 0.01 m, column 600.0 gives
		// u = 0.
		double localP_u = wMeters * (iColDouble / bufferW - 0.5);
		double localP_v = hMeters * (0.5 - iRowDouble / bufferH);
		
		double xInCartProj = (cartesianBuffer != null ? cartesianBuffer.getGlobalX(localP_u, localP_v, localP_n) : localP_u);
		double yInCartProj = (cartesianBuffer != null ? cartesianBuffer.getGlobalY(localP_u, localP_v, localP_n) : localP_v);
		double zInCartProj = (cartesianBuffer != null ? cartesianBuffer.getGlobalZ(localP_u, localP_v, localP_n) : localP_n);
				
		return new Point3d(xInCartProj, yInCartProj, zInCartProj);
		
	}
	
	

	/**
	 * Builds a textured mesh for a planar primitive: texture frame from its contour, fill from
	 * slab-filtered locators or from points in a box around the plane, PNG file written to the
	 * algorithm result folder, then mesh triangulated from contour and holes and given texture
	 * coordinates. Returns null on cancellation, missing slab data, write failure or texture
	 * failure.
	 */
	public static RvPrimitive createTexturedPrimitive(RvPrimPolygon primPoly, RvProject destProject, RvAlgoDetectionHelperPlanarSurface helper, boolean bInformAppState) {

		RvPrimIndexedMesh resultMesh = null;
		
		ImageFileExt textureFormat = ImageFileExt.PNG;
		// texture file naming
		String boundingTextureFnNoExtension = "TEXTURE_" + String.valueOf(Rvlog.setStartTimeStamp());
		
		// ensure the folder that should receive the texture image exists
		AppPaths.createDirectories(helper.algoResultPath);
		// The file name carries a timestamp so successive textures do not overwrite each other.
		Path texturePath = helper.algoResultPath.resolve(boundingTextureFnNoExtension + textureFormat.getDotExt());			
		
		// local cartesian coordinate system
		List<Point3f> poly = primPoly.getContour(false);
		final RvCartesianSystem localPlaneCartesian = RvCartesianSystem.getCartesianSystem(poly, true);
		// Returns null when no plane frame can be built from the contour.
		if (localPlaneCartesian == null) return null;
		
		// bounding box
		final RvBoundingBox BBinThisCartesian = RvBoundingBox.getBoundingBox(poly, localPlaneCartesian);

		// dimensions of the plane in meters
		final double textureWinMeters = BBinThisCartesian.lengthX();
		final double textureHinMeters = BBinThisCartesian.lengthY();
		
		final RvCartesianSystem textureCartesian = new RvCartesianSystem(localPlaneCartesian);
		Point3d globalC = localPlaneCartesian.localToGlobal(BBinThisCartesian.center());
		textureCartesian.setOrigin(globalC);
		
		// object that will manage image
		// (these 3 indicators should be processed as parameters)
		boolean bTransparency = true;
		boolean bColored = true;
		boolean bWithPointBuffer = false;
		// Panoramic sources use the high-quality pixel size and points the low-quality one, both
		// still clamped by the maximum texture size.
		RvAlgoTexture algoTexture = new RvAlgoTexture(textureCartesian, 
				destProject,
				textureWinMeters,
				textureHinMeters, 
				helper.bUsingPanoForTextures ? RvAlgoSettings.precisionTextureHighQuality : RvAlgoSettings.precisionTextureLowQuality,
				RvAlgoSettings.maxTextureSizeAllowed, 
				bTransparency,
				bColored,
				bWithPointBuffer,
				RvAlgoSettings.blankPixelsSearchRange);

		if (helper.bUsingPanoForTextures) {
			
			// récupérer le slabMgr
			RvSlabDetectionResult slabMgr = (RvSlabDetectionResult)primPoly.metadataset.getMetadata("slabMgr");
			// The locator path needs the slab manager stored in the primitive's metadata; without
			// it the method returns null without a fail event.
			if (slabMgr == null) {
				Rvlog.logger.error("slabMgr is null and should not be!");
				return resultMesh;
			}
			
			
			// transfert sur algoTexture
			Map<String, RvSlabArea> searchAreaManager = slabMgr.searchAreaManager;
			double slabSize = slabMgr.slabSize;
			RvCartesianSystem slabCartesian = slabMgr.cartesian;
			List<RvSlab2D_Boolean> formSlabs = slabMgr.formSlabs;
			if (RvUtil.isNullOrEmpty(formSlabs)) {
				Rvlog.logger.error("formSlabs is null and should not be!");
				return resultMesh;
			}
			
			// global list
			if (Config.isCancelled(helper.progressBar)) return null;

			// Locator influence is computed from the slab search areas, and the sorted list gives
			// the fill order.
			HashMap<RvLocator, Integer> globalInfluenceLocators = RvPointSetResults.computeInfluenceLocatorMap(searchAreaManager.values());
			List<RvTriplet<RvLocator, Integer, Double>> globalSortedList = RvPointSetResults.getSortedInfluenceLocatorList(globalInfluenceLocators);

			if (Config.isCancelled(helper.progressBar)) return null;

			// exclude holes
			algoTexture.processHoles(formSlabs, slabCartesian, slabSize);
			
			// fill texture with locators
			if (!algoTexture.fillTextureWithLocators(globalSortedList, RvAlgoSettings.searchHalfThicknessDefault, RvAlgoSettings.scalThresholdLocatorRasant, true, bInformAppState, helper.progressBar)) return null;
	
		} else {

			// Box centred on the texture frame with half-extents equal to half the plane size and
			// the default half thickness, so only points near the plane are gathered.
			RvGenericBoxItem extrudedPoly = RvGenericBoxItem.createBox(textureCartesian, destProject, 0.5*textureWinMeters, 0.5*textureHinMeters, RvAlgoSettings.searchHalfThicknessDefault);		
			List<RegionContainer> insideTheseVolumes = new ArrayList<>();
			insideTheseVolumes.add(new ClippingContainer(extrudedPoly));
			
			RvPointSetResults pointSetResults = new RvPointSetResults(helper.getSpatialIndexingHelpers(), insideTheseVolumes, IRvSpatialIndexingRecord.ColoredCoord3D::new);
			if (Config.isCancelled(helper.progressBar)) return null;
			// Compile is requested here, so the texture image is ready when the buffer is read
			// below.
			pointSetResults.fillTexture(algoTexture, RvAlgoSettings.scalThresholdLocatorRasant, true, bInformAppState, helper.progressBar);
		}

		BufferedImage textureBuff = algoTexture.getTextureBuffer();
		// A null buffer means image allocation failed in the constructor.
		if (textureBuff == null) {
			if (bInformAppState) {
				PropagationOperation progressInfo = new PropagationOperation(null);
				progressInfo.setPhase(Phase.TEXTURING);
				progressInfo.setStatus(Status.DONE_FAIL);
				RvDetectionFactory.fireEvent(new ReportTask(progressInfo));			
			}
			
			return null;
		}

		File outputfile = texturePath.toFile();
		try {
			// The file must exist before the mesh refers to its path in its appearance.
			ImageIO.write(textureBuff, textureFormat.getExt(), outputfile);
		} catch (IOException e) {
			Rvlog.logger.error("error in createTexturedPrimitive");
			Rvlog.logger.error(Rvlog.toString(e));
			return null;
		}
		
		List<RvArrayPoint3f> contourAndHoles = primPoly.contourAndHoles;
		
		List<Point3f> poly2 = contourAndHoles.get(0).get();
		
		List<RvArrayPoint3f> holes = null;
		// Elements after the first are holes, always included here, unlike
		// createAndApplyTextureToFace where they are optional.
		if (contourAndHoles.size() > 1) {
			holes = new ArrayList<>();
			for (int i = 1; i < contourAndHoles.size(); i++) {
				holes.add(contourAndHoles.get(i));
			}
		}
		
		// A null mesh leads to a fail event and a null result; the texture file already written is
		// kept.
		resultMesh = RvGeometryManager.toPrimIndexedMesh(poly2, holes);
		
		if (resultMesh == null) {
			if (bInformAppState) {
				PropagationOperation progressInfo = new PropagationOperation(null);
				progressInfo.setPhase(Phase.TEXTURING);
				progressInfo.setStatus(Status.DONE_FAIL);
				RvDetectionFactory.fireEvent(new ReportTask(progressInfo));			
			}
			
			return resultMesh;			
		}
		
		// Uses the instance's actual pixel counts and clamped pixel size so texture coordinates
		// match the written image.
		assignTextureToMesh(textureCartesian, algoTexture.textureW(), algoTexture.textureH(), algoTexture.precisionTextureAllowed(), outputfile.toPath(), resultMesh);

		if (bInformAppState) {
			PropagationOperation progressInfo = new PropagationOperation(null);
			progressInfo.setPhase(Phase.TEXTURING);
			progressInfo.setStatus(Status.DONE_SUCCESS);
			RvDetectionFactory.fireEvent(new ReportTask(progressInfo));			
		}

		
		return resultMesh;

	}
	
	
	/**
	 * Returns the global positions of stored points within ecartZAccepte of the source plane whose
	 * squared distance from the destination frame's z axis lies in a ring: inside radius 2 and
	 * outside radius 1 keep distances from 1 to 2. A negative radius disables that bound.
	 */
	public static List<Point3d> getCirclePoints(BufferedImage boundingPointBuffer, double precisionBuffer, RvCartesianSystem srcCartesian, double ecartZAccepte, RvCartesianSystem destCartesian, double insideThisCenteredRadius/* in this destCartesian */, double outsideThisCenteredRadius/* in this destCartesian */) {

		double insideD2 = insideThisCenteredRadius >= 0d ? insideThisCenteredRadius * insideThisCenteredRadius : -1d;
		double outsideD2 = outsideThisCenteredRadius >= 0d ? outsideThisCenteredRadius * outsideThisCenteredRadius : -1d;
		
		List<Point3d> retainedPoints = new ArrayList<>();
        
		Consumer<Point2i> whatToDo = (Point2i colRow) -> {

			// A null frame keeps the point in buffer-local coordinates, so its z is the offset
			// from the source plane.
			Point3d PLocal = RvAlgoTexture.getRectanglePointBufferCoordinates(boundingPointBuffer, null, precisionBuffer, colRow.x, colRow.y);
			if (PLocal == null) return;
			
			// cartésiens par rapport à la solution
			if (Math.abs(PLocal.z) > ecartZAccepte) return; // on est trop loin
			
			Point3d PGlobal = srcCartesian.localToGlobal(PLocal);
			if (PGlobal == null) return;

			Point3d PinCalculatedCartesian = PLocal;
			// Without a destination frame, distances are measured in the source frame.
			if (destCartesian != null) {
				PinCalculatedCartesian = destCartesian.globalToLocal(PGlobal);
			}
			
			double d2 = PinCalculatedCartesian.x * PinCalculatedCartesian.x + PinCalculatedCartesian.y * PinCalculatedCartesian.y;
			
			if (insideD2 >= 0d && d2 > insideD2) return;
			if (outsideD2 >= 0d && d2 < outsideD2) return;

			retainedPoints.add(PGlobal);
			
		};
		
		doAction(boundingPointBuffer, whatToDo);
				
		return retainedPoints;
		
	}

	
	/**
	 * Like getCirclePoints with axis-aligned limits: points with |x| or |y| beyond the inner range
	 * are dropped, and with an outer range a point is dropped when either |x| or |y| is below it,
	 * so outer (1, 1) drops (2, 0.5).
	 */
	public static List<Point3d> getRectanglePoints(BufferedImage boundingPointBuffer, double precisionBuffer, RvCartesianSystem srcCartesian, double ecartZAccepte, RvCartesianSystem destCartesian, Point2d insideThisCenteredRangeInDestCartesian, Point2d outsideThisCenteredRangeInDestCartesian) {

		List<Point3d> retainedPoints = new ArrayList<>();
        
		Consumer<Point2i> whatToDo = (Point2i colRow) -> {

			Point3d PLocal = RvAlgoTexture.getRectanglePointBufferCoordinates(boundingPointBuffer, null, precisionBuffer, colRow.x, colRow.y);
			if (PLocal == null) return;
			
			// cartésiens par rapport à la solution
			if (Math.abs(PLocal.z) > ecartZAccepte) return; // on est trop loin
			
			Point3d PGlobal = srcCartesian.localToGlobal(PLocal);
			if (PGlobal == null) return;

			Point3d PinCalculatedCartesian = PLocal;
			if (destCartesian != null) {
				PinCalculatedCartesian = destCartesian.globalToLocal(PGlobal);
			}
			
			if (insideThisCenteredRangeInDestCartesian != null) {
				if (Math.abs(PinCalculatedCartesian.x) > insideThisCenteredRangeInDestCartesian.x) return;
				if (Math.abs(PinCalculatedCartesian.y) > insideThisCenteredRangeInDestCartesian.y) return;
			}

			if (outsideThisCenteredRangeInDestCartesian != null) {
				if (Math.abs(PinCalculatedCartesian.x) < outsideThisCenteredRangeInDestCartesian.x) return;
				if (Math.abs(PinCalculatedCartesian.y) < outsideThisCenteredRangeInDestCartesian.y) return;
			}

			retainedPoints.add(PGlobal);
			
		};
		
		doAction(boundingPointBuffer, whatToDo);
		
		return retainedPoints;
		
	}

	
	/**
	 * Keeps the global position of every stored point that satisfies the caller's condition,
	 * without any plane-offset filter.
	 */
	public static List<Point3d> getRectanglePoints(BufferedImage boundingPointBuffer, double precisionBuffer, RvCartesianSystem srcCartesian, @NotNull Predicate<Point3d> condition) {
		
		List<Point3d> retainedPoints = new ArrayList<>();
        
		Consumer<Point2i> whatToDo = (Point2i colRow) -> {

			Point3d PLocal = RvAlgoTexture.getRectanglePointBufferCoordinates(boundingPointBuffer, null, precisionBuffer, colRow.x, colRow.y);
			if (PLocal == null) return;
			
			Point3d PGlobal = srcCartesian.localToGlobal(PLocal);
			if (PGlobal == null) return;

			if (condition.test(PGlobal)) {
				retainedPoints.add(PGlobal);
			}
		};
		
		doAction(boundingPointBuffer, whatToDo);
		
		return retainedPoints;
		
	}
	
	
	/**
	 * Visits every pixel in column order; the same Point2i is reused for each call, so consumers
	 * must copy it rather than keep the reference.
	 */
	public static void doAction(@NotNull BufferedImage boundingPointBuffer, @NotNull Consumer<Point2i> whatToDo) {

        int buffW = boundingPointBuffer.getWidth();
        int buffH = boundingPointBuffer.getHeight();

        Point2i colRow = new Point2i();
		for (int iCol = 0; iCol < buffW; iCol++) {
			for (int iRow = 0; iRow < buffH; iRow++) {
				colRow.set(iCol, iRow);
				whatToDo.accept(colRow);				
			}
		}
		
	}
	
}
