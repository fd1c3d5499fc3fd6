/*
 * Tests ImageFeatures on a synthetic checkerboard: computing keypoints and descriptors on a shrunk
 * grey copy, and loading features back from files written from a computed set.
 */
package app.stitch;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.features2d.ORB;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import unnamed.ImageUtils;

class ImageFeaturesTest {

	private static Mat board() {
		ImageUtils.prepare();
		Mat image = new Mat(300, 400, CvType.CV_8UC3, new Scalar(255, 255, 255));
		// Squares of 50 px are drawn black on a 400 x 300 white image, and odd rows start 50 px
		// further on, which makes a checkerboard full of corners for ORB to find.
		for (int y = 0; y < 300; y += 50)
			for (int x = (y / 50 % 2) * 50; x < 400; x += 100)
				Imgproc.rectangle(image, new Point(x, y), new Point(x + 49, y + 49), new Scalar(0, 0, 0), -1);
		return image;
	}

	@Test
	void computeShrinksTheImageToTheWantedSizeAndFindsItsCorners() {
		Mat board = board();
		ImageFeatures features = new ImageFeatures();
		// The third argument caps the pixel count, so the 400 x 300 = 120000 pixels must come down
		// to at most 30000.
		features.compute(board, ORB.create(), 30000);
		assertTrue(features.pixelCount() <= 30000);
		assertEquals(1, features.image.channels(), "features are found on the grey image");
		assertFalse(features.keypoints.empty());
		assertEquals(features.keypoints.rows(), features.descriptors.rows());
	}

	@Test
	void cachedFeaturesLoadAsTheyWereComputed(@TempDir Path dir) {
		Mat board = board();
		ImageFeatures computed = new ImageFeatures();
		// A limit of 0 is passed here, and the loaded copy must match whatever pixel count this
		// gives.
		computed.compute(board, ORB.create(), 0);
		// Keypoints go to a text file through ImageOps, while descriptors and the grey image go to
		// PNGs, the three files the loading constructor reads.
		Path keys = dir.resolve("k.txt"), descriptors = dir.resolve("d.png"), image = dir.resolve("i.png");
		ImageOps.writeKeyPoints(keys.toString(), computed.keypoints);
		Imgcodecs.imwrite(descriptors.toString(), computed.descriptors);
		Imgcodecs.imwrite(image.toString(), computed.image);

		// 7 is the index the loaded features must report back.
		ImageFeatures loaded = new ImageFeatures(7, keys, descriptors, image);
		assertEquals(7, loaded.index);
		assertEquals(computed.keypoints.toList().size(), loaded.keypoints.toList().size());
		// Equal keypoint counts, first keypoint position and pixel count show that the round trip
		// keeps the data.
		assertEquals(computed.keypoints.toArray()[0].pt, loaded.keypoints.toArray()[0].pt);
		assertEquals(computed.pixelCount(), loaded.pixelCount());
	}
}
