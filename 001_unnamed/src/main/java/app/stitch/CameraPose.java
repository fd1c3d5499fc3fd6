package app.stitch;

import geometry.Transform;

/** A known pose of an image of the sequence: its rotation (3x3, by rows) and translation, for a scan. */
public class CameraPose {

	final int index;
	final int scanIndex;
	private final double[] rotation;
	private final double[] translation;

	public CameraPose(int index, int scanIndex, double[] rotation, double[] translation) {
		this.index = index;
		this.scanIndex = scanIndex;
		this.rotation = rotation;
		this.translation = translation;
	}

	/** @return the pose as a placement */
	public Transform matrix() {
		double[] r = rotation, t = translation;
		return new Transform(new double[] { r[0], r[1], r[2], t[0], r[3], r[4], r[5], t[1], r[6], r[7], r[8], t[2], 0, 0, 0, 1 });
	}
}
