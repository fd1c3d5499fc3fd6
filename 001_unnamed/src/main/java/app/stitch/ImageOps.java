package app.stitch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Vector3d;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.SIFT;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import geometry.Transform;
import unnamed.AppLog;
import unnamed.ProjectionType;

/** OpenCV steps of the stitch tools: image preparation, the keypoint cache files, and the alignment of images to poses. */
public class ImageOps {

	private ImageOps() {
	}

	/** The gate of the stitch tools: 0 takes their plain path (cached features are used as they are). */
	public static int mode() {
		return 0;
	}

	/** The image in grey, scaled down to about {@code wantedPixels} pixels when it is larger (0 keeps its size). */
	public static Mat prepare(Mat input, int wantedPixels) {
		Mat grey = new Mat();
		if (input.channels() == 3)
			Imgproc.cvtColor(input, grey, Imgproc.COLOR_BGR2GRAY);
		else if (input.channels() == 4)
			Imgproc.cvtColor(input, grey, Imgproc.COLOR_BGRA2GRAY);
		else
			input.copyTo(grey);
		double pixels = (double) grey.rows() * grey.cols();
		if (wantedPixels <= 0 || pixels <= wantedPixels)
			return grey;
		double factor = Math.sqrt(wantedPixels / pixels);
		Mat scaled = new Mat();
		Imgproc.resize(grey, scaled, new Size(Math.max(1, Math.round(grey.cols() * factor)), Math.max(1, Math.round(grey.rows() * factor))), 0, 0, Imgproc.INTER_AREA);
		return scaled;
	}

	/** Writes the keypoints as text, one per line: x y size angle response octave class. */
	public static void writeKeyPoints(String path, MatOfKeyPoint keypoints) {
		List<String> lines = new ArrayList<>();
		for (KeyPoint k : keypoints.toArray())
			lines.add(k.pt.x + " " + k.pt.y + " " + k.size + " " + k.angle + " " + k.response + " " + k.octave + " " + k.class_id);
		try {
			Files.write(Paths.get(path), lines);
		} catch (IOException e) {
			AppLog.logger.error(e.getMessage());
		}
	}

	/** Reads the keypoints {@link #writeKeyPoints} wrote; an unreadable file gives none. */
	public static MatOfKeyPoint readKeyPoints(String path) {
		List<KeyPoint> points = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get(path))) {
				String[] f = line.trim().split(" ");
				if (f.length < 7)
					continue;
				points.add(new KeyPoint(Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3]),
						Float.parseFloat(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6])));
			}
		} catch (IOException | NumberFormatException e) {
			AppLog.logger.error(e.getMessage());
		}
		MatOfKeyPoint result = new MatOfKeyPoint();
		result.fromList(points);
		return result;
	}

	/** The detector of the features of the type. */
	public static Feature2D detector(FeatureType type) {
		return SIFT.create();
	}

	/** The matcher of the descriptors of the features of the type. */
	public static DescriptorMatcher matcher(FeatureType type) {
		return DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
	}

	/** The image file called {@code name} in {@code folder}, the image {@code index} of the sequence; a missing one is logged. */
	public static Path loadImage(Path folder, String name, int index) {
		Path file = folder.resolve(name);
		if (!Files.isReadable(file))
			AppLog.logger.warn(index + ": " + file);
		return file;
	}

	/**
	 * Matches the image against the reference images {@code String.format(referenceName, step)} of {@code folder}, at each
	 * scale (the images shrunk by it): the features that pass the ratio test give, in the camera's undistorted coordinates,
	 * the essential matrix and from it the pose of the image relative to the reference. The reference and scale that most
	 * features agree with win.
	 *
	 * @return the pose, with the reference step as its index; a count of 0 when no reference matches
	 */
	public static PairMatch matchPair(Path folder, String referenceName, int[] steps, Feature2D detector, DescriptorMatcher matcher,
			Path image, CameraModel camera, float[] scales) {
		Transform identity = new Transform();
		identity.setIdentity();
		PairMatch best = new PairMatch(identity);
		Mat query = Imgcodecs.imread(image.toString(), Imgcodecs.IMREAD_GRAYSCALE);
		if (query.empty())
			return best;
		for (int step : steps) {
			Mat reference = Imgcodecs.imread(folder.resolve(String.format(referenceName, step)).toString(), Imgcodecs.IMREAD_GRAYSCALE);
			if (reference.empty())
				continue;
			for (float scale : scales) {
				PairMatch match = match(query, reference, scale, detector, matcher, camera);
				if (match != null && match.count() > best.count()) {
					match.setIndex(step);
					best = match;
				}
			}
		}
		return best;
	}

	private static PairMatch match(Mat query, Mat reference, float scale, Feature2D detector, DescriptorMatcher matcher, CameraModel camera) {
		List<Point> queryPoints = new ArrayList<>(), referencePoints = new ArrayList<>();
		ImageFeatures queryFeatures = new ImageFeatures(), referenceFeatures = new ImageFeatures();
		queryFeatures.compute(query, detector, (int) (query.total() / (scale * scale)));
		referenceFeatures.compute(reference, detector, (int) (reference.total() / (scale * scale)));
		if (queryFeatures.descriptors.rows() < 2 || referenceFeatures.descriptors.rows() < 2)
			return null;
		List<MatOfDMatch> knn = new ArrayList<>();
		matcher.knnMatch(queryFeatures.descriptors, referenceFeatures.descriptors, knn, 2);
		KeyPoint[] q = queryFeatures.keypoints.toArray(), r = referenceFeatures.keypoints.toArray();
		double qf = (double) query.cols() / queryFeatures.image.cols(), rf = (double) reference.cols() / referenceFeatures.image.cols();
		for (MatOfDMatch pair : knn) {
			DMatch[] m = pair.toArray();
			if (m.length == 2 && m[0].distance < 0.75 * m[1].distance) {
				queryPoints.add(new Point(q[m[0].queryIdx].pt.x * qf, q[m[0].queryIdx].pt.y * qf));
				referencePoints.add(new Point(r[m[0].trainIdx].pt.x * rf, r[m[0].trainIdx].pt.y * rf));
			}
		}
		if (queryPoints.size() < 5)
			return null;
		Mat eye = Mat.eye(3, 3, CvType.CV_64F);
		Mat queryN = undistort(queryPoints, camera), referenceN = undistort(referencePoints, camera);
		Mat mask = new Mat();
		Mat essential = Calib3d.findEssentialMat(referenceN, queryN, eye, Calib3d.RANSAC, 0.999, 1e-3, 1000, mask);
		if (essential.rows() != 3)
			return null;
		Mat rotation = new Mat(), translation = new Mat();
		int count = Calib3d.recoverPose(essential, referenceN, queryN, eye, rotation, translation, mask);
		double[] v = new double[16];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++)
				v[4 * i + j] = rotation.get(i, j)[0];
			v[4 * i + 3] = translation.get(i, 0)[0];
		}
		v[15] = 1;
		PairMatch match = new PairMatch(new Transform(v));
		match.setCount(count);
		match.error = 1 - (double) count / queryPoints.size();
		return match;
	}

	/** The image points in the camera's undistorted, normalised coordinates. */
	private static Mat undistort(List<Point> points, CameraModel camera) {
		MatOfPoint2f source = new MatOfPoint2f();
		source.fromList(points);
		MatOfPoint2f result = new MatOfPoint2f();
		if (camera.projection == ProjectionType.FISHEYE)
			Calib3d.fisheye_undistortPoints(source, result, camera.intrinsic, camera.distortion);
		else
			Calib3d.undistortPoints(source, result, camera.intrinsic, camera.distortion);
		return result;
	}

	/**
	 * The poses that lie together: around the pose whose {@code size} nearest poses (itself among them) are nearest on
	 * average, those no farther than the farthest of them.
	 *
	 * @return their images' indexes, and their mean distance to that pose
	 */
	public static ConsensusResult consensus(List<PairMatch> poses, int size) {
		double bestResidual = Double.MAX_VALUE;
		Set<Integer> bestInliers = new HashSet<>();
		for (PairMatch centre : poses) {
			double[] distances = poses.stream().mapToDouble(p -> distance(centre, p, -1)).sorted().toArray();
			int n = Math.min(size, distances.length);
			double residual = Arrays.stream(distances, 0, n).average().orElse(Double.MAX_VALUE);
			if (residual < bestResidual) {
				bestResidual = residual;
				bestInliers = new HashSet<>();
				for (PairMatch p : poses)
					if (distance(centre, p, -1) <= distances[n - 1])
						bestInliers.add(p.index());
			}
		}
		return new ConsensusResult(bestResidual, bestInliers);
	}

	/** @return the positions in the list of the two poses that lie farthest apart */
	public static int[] sampleIndices(List<PairMatch> poses) {
		int[] pair = { 0, Math.min(1, poses.size() - 1) };
		double farthest = -1;
		for (int i = 0; i < poses.size(); i++)
			for (int j = i + 1; j < poses.size(); j++) {
				double d = distance(poses.get(i), poses.get(j), -1);
				if (d > farthest) {
					farthest = d;
					pair = new int[] { i, j };
				}
			}
		return pair;
	}

	/** @return the distance between the positions of the poses, or along the axis {@code axis} (0-2) alone; a negative axis takes all */
	public static double distance(PairMatch a, PairMatch b, int axis) {
		Vector3d ta = new Vector3d(), tb = new Vector3d();
		a.transform().get(ta);
		b.transform().get(tb);
		ta.sub(tb);
		return axis < 0 ? ta.length() : Math.abs(axis == 0 ? ta.x : axis == 1 ? ta.y : ta.z);
	}

	/** @return the angle, in degrees, of the rotation between the rotations of the placements */
	public static double rotationError(Transform a, Transform b) {
		Matrix3d ra = new Matrix3d(), rb = new Matrix3d();
		a.get(ra);
		b.get(rb);
		ra.transpose();
		ra.mul(rb);
		double cos = (ra.m00 + ra.m11 + ra.m22 - 1) / 2;
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
	}

	/** @return the distance between the positions of the placements */
	public static double translationError(Transform a, Transform b) {
		return distance(new PairMatch(a), new PairMatch(b), -1);
	}
}
