package app.stitch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import unnamed.AppLog;

/** OpenCV steps of the stitch tools: image preparation and the keypoint cache files. */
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
}
