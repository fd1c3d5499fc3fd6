package unnamed;

/** What a document file shows once loaded: smoothed surfaces, points, outlines, markers, and its sub-files. */
public class FileOptions {

	private boolean smoothing;
	private boolean points;
	private boolean outlines;
	private boolean markers;
	private boolean recursive;

	public FileOptions() {
		reset();
	}

	/** Everything shown, sub-files included. */
	public void reset() {
		smoothing = true;
		points = true;
		outlines = true;
		markers = true;
		recursive = true;
	}

	public void setSmoothing(boolean smoothing) {
		this.smoothing = smoothing;
	}

	public void setPoints(boolean points) {
		this.points = points;
	}

	public void setOutlines(boolean outlines) {
		this.outlines = outlines;
	}

	public void setMarkers(boolean markers) {
		this.markers = markers;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
}
