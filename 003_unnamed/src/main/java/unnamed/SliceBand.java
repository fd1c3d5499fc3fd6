package unnamed;

import java.util.List;

import algo.detection.RvCircleSearchElement;

import util.geom.RvCartesianSystem;

/**
 * One step of the stretching of a cylinder past an end: the frame it started from (Z outwards), how far the points
 * continue the cylinder, in buckets along the axis, and the sections found on the way.
 */
public class SliceBand {
	private final RvCartesianSystem frame;
	private final double offset;
	private final double extension;
	private final double bucketSize;
	private final int bucketCount;
	private final int stopIndex;
	public final List<RvCircleSearchElement> points;

	public SliceBand(RvCartesianSystem frame, double offset, double extension, double bucketSize, int bucketCount, int stopIndex,
			List<RvCircleSearchElement> points) {
		this.frame = frame;
		this.offset = offset;
		this.extension = extension;
		this.bucketSize = bucketSize;
		this.bucketCount = bucketCount;
		this.stopIndex = stopIndex;
		this.points = points;
	}

	/** The frame of the step, at the end of the cylinder */
	public RvCartesianSystem frame() {
		return frame;
	}

	/** The length the cylinder is lengthened by */
	public double extension() {
		return extension;
	}

	public int bucketCount() {
		return bucketCount;
	}

	/** The last bucket the points continue the cylinder in: bucketCount() - 1 when they run past the step */
	public int stopIndex() {
		return stopIndex;
	}
}
