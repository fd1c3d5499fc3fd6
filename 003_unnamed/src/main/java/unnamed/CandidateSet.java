package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import algo.detection.RvAlgoTubeResult;
import algo.detection.RvCircleSearchElement;
import algo.detection.RvCircleSearchResult;

import settings.RvAlgoSettings;

import tuples.Points;

import util.geom.RvCartesianSystem;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * The sections of a cylinder sought in the slices, across the Z axis of a frame, of points around it: the circles
 * found, chained along the axis, give the segment of the axis and the radius.
 */
public class CandidateSet {
	private final RvCartesianSystem frame;
	private final String name;
	private final double width;
	private final double radius;
	private final double cellSize;
	private final double from;
	private final List<IRvSpatialIndexingRecord> records;
	private double pitch;
	private double radiusMin;
	private double radiusMax;
	private double to;
	private Path savePath;
	private Points.Point3d pivot;
	private boolean throughPivot;
	private final Map<Integer, String> images = new HashMap<>();
	private final Map<Integer, String> labels = new HashMap<>();
	private List<RvCircleSearchElement> circles;
	private Pair<Points.Point3d[], Double> result;

	/**
	 * @param width side of the square a section is sought in
	 * @param radius radius expected, -1 when unknown
	 * @param cellSize size of the cells the points of a slice are gridded in
	 * @param from start, along Z, of the slices (with the end given to configure: equal ones take the extent of the
	 *            records)
	 */
	public CandidateSet(RvCartesianSystem frame, String name, double width, double radius, double cellSize, double from,
			List<IRvSpatialIndexingRecord> records) {
		this.frame = frame;
		this.name = name;
		this.width = width;
		this.radius = radius;
		this.cellSize = cellSize;
		this.from = from;
		this.records = records;
	}

	/** Whether a section must pass by the pivot */
	public void setFlag(boolean throughPivot) {
		this.throughPivot = throughPivot;
	}

	/**
	 * @param pitch thickness of the slices
	 * @param to end, along Z, of the slices
	 */
	public void configure(double pitch, double radiusMin, double radiusMax, Path savePath, double to, Points.Point3d pivot) {
		this.pitch = pitch;
		this.radiusMin = radiusMin;
		this.radiusMax = radiusMax;
		this.savePath = savePath;
		this.to = to;
		this.pivot = pivot;
	}

	/** The point of the surface the sections pass by */
	public void setCenter(Points.Point3d pivot) {
		this.pivot = pivot;
	}

	/** The file that solve draws the points of the slice of the section at end i (0 or 1) in */
	public void addImage(String file, int end) {
		images.put(end, file);
	}

	/** The file that solve writes the section at end i (0 or 1) to */
	public void addLabel(String file, int end) {
		labels.put(end, file);
	}

	/** Seeks a section in each slice, then keeps the longest chain of sections along the axis */
	public void solve() {
		double zMin = from, zMax = to;
		if (zMin == zMax) {
			zMin = Double.POSITIVE_INFINITY;
			zMax = Double.NEGATIVE_INFINITY;
			for (IRvSpatialIndexingRecord r : records) {
				double z = frame.getLocalZ(r.getCoordsD());
				zMin = Math.min(zMin, z);
				zMax = Math.max(zMax, z);
			}
		}
		int nbSlices = (int) Math.ceil((zMax - zMin) / pitch);
		List<List<IRvSpatialIndexingRecord>> slices = new ArrayList<>();
		List<List<Integer>> indices = new ArrayList<>();
		for (int k = 0; k < nbSlices; k++) {
			slices.add(new ArrayList<>());
			indices.add(new ArrayList<>());
		}
		for (int i = 0; i < records.size(); i++) {
			Points.Point3d p = records.get(i).getCoordsD();
			int k = (int) Math.floor((frame.getLocalZ(p) - zMin) / pitch);
			if (k >= 0 && k < nbSlices) {
				slices.get(k).add(new IRvSpatialIndexingRecord.SimpleCoord2D(frame.getLocalX(p), frame.getLocalY(p)));
				indices.get(k).add(i);
			}
		}
		List<List<RvCircleSearchElement>> circlesPerSlice = new ArrayList<>();
		Map<RvCircleSearchElement, List<IRvSpatialIndexingRecord>> sliceOf = new HashMap<>();
		for (int k = 0; k < nbSlices; k++) {
			RvCartesianSystem sliceFrame = new RvCartesianSystem(frame);
			sliceFrame.setOrigin(frame.localToGlobal(0, 0, zMin + (k + 0.5) * pitch));
			RvCircleSearchResult found = RvCircleSearchResult.findCirclesInClippingPolygon(sliceFrame, width, width, slices.get(k),
					indices.get(k), RvAlgoSettings.circleScoreThreshold, radius, savePath, savePath != null ? name + "_" + k : null, true,
					throughPivot ? pivot : null, cellSize, radiusMin, radiusMax, RvAlgoSettings.circleSearchNbPointsMin);
			List<RvCircleSearchElement> sections = new ArrayList<>();
			if (found != null && !found.getCirclesFound().isEmpty()) {
				sections.add(found.getClosestToUV(0, 0));
				sliceOf.put(sections.get(0), slices.get(k));
			}
			circlesPerSlice.add(sections);
		}
		List<RvCircleSearchElement> best = null;
		for (List<RvCircleSearchElement> chain : RvAlgoTubeResult.computeAndGetCandidateTubes(circlesPerSlice,
				Math.cos(Math.toRadians(RvAlgoSettings.colinearityAngularThreshold)), true, true, true))
			if (best == null || chain.size() > best.size())
				best = chain;
		Pair<Points.Point3d[], Double> segment = best != null ? RvAlgoTubeResult.getBestSuitedTube(best) : null;
		if (segment == null)
			return;
		double r = 0;
		for (RvCircleSearchElement c : best)
			r += c.r / best.size();
		circles = best;
		result = new Pair<>(segment.getKey(), r);
		for (int end = 0; end < 2; end++) {
			RvCircleSearchElement c = best.get(end == 0 ? 0 : best.size() - 1);
			save(end, c, sliceOf.get(c));
		}
	}

	/** Writes the section c of end to its label file, and draws the points of its slice with it in its image file */
	private void save(int end, RvCircleSearchElement c, List<IRvSpatialIndexingRecord> slice) {
		try {
			if (labels.containsKey(end))
				Files.writeString(Path.of(labels.get(end)), c.getCenter() + " " + c.r + System.lineSeparator());
			if (images.containsKey(end)) {
				int size = (int) Math.ceil(width / cellSize);
				BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				for (IRvSpatialIndexingRecord p : slice)
					image.setRGB(Math.min(size - 1, Math.max(0, (int) ((p.getXD() + width / 2) / cellSize))),
							Math.min(size - 1, Math.max(0, size - 1 - (int) ((p.getYD() + width / 2) / cellSize))), Color.WHITE.getRGB());
				g.setColor(Color.GREEN);
				int r = (int) Math.round(c.r / cellSize);
				g.drawOval((int) ((c.cu + width / 2) / cellSize) - r, size - 1 - (int) ((c.cv + width / 2) / cellSize) - r, 2 * r, 2 * r);
				g.dispose();
				ImageUtils.write(image, images.get(end), ImageFormat.PNG);
			}
		} catch (IOException e) {
			AppLog.logger.error(AppLog.stackTrace(e));
		}
	}

	/** The segment of the axis between the first and last sections, and the mean radius; null when none was found */
	public Pair<Points.Point3d[], Double> result() {
		return result;
	}

	/** The sections of the chain kept; null when none was found */
	public List<RvCircleSearchElement> points() {
		return circles;
	}
}
