package app.stitch;

import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;

import unnamed.ProjectionType;

/** The camera that took the images: its intrinsic matrix, its distortion coefficients and its projection. */
public class CameraModel {

	final Mat intrinsic;
	final MatOfFloat distortion;
	final ProjectionType projection;

	public CameraModel(Mat intrinsic, MatOfFloat distortion, ProjectionType projection) {
		this.intrinsic = intrinsic;
		this.distortion = distortion;
		this.projection = projection;
	}
}
