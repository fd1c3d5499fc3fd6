/*
 * Keeps one image together with its OpenCV keypoints and descriptors, plus an index, score,
 * weights and bounds used elsewhere. Features come from a Feature2D detector, either directly or
 * through computeOrLoad. computeOrLoad reuses three cache files under a save directory and
 * otherwise computes, then writes them back. Every load or compute path calls reset first, so no
 * field from an earlier image survives into the new one.
 */
package app.stitch;

import java.nio.file.Files;
import java.nio.file.Path;

import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.Feature2D;
import org.opencv.imgcodecs.Imgcodecs;

import unnamed.AppLog;

public class ImageFeatures
{
	/**
	 * Index -1 and score -1.0 mean "not assigned"; compute leaves index at -1, while load and
	 * computeOrLoad set it.
	 */
	int index = -1;
	double score = -1.0;
	Mat image = null;
	double[] weights = null;
	/**
	 * Start as empty containers because detectAndCompute fills the passed objects in place rather
	 * than returning new ones.
	 */
	Mat descriptors = new Mat();
	MatOfKeyPoint keypoints = new MatOfKeyPoint();
	double[] bounds = null;
	
	ImageFeatures()
	{
		
	}
	
	ImageFeatures(Mat img, Mat des, MatOfKeyPoint keys)
	{
		image = img;
		descriptors = des;
		keypoints = keys;
	}
	
	ImageFeatures(int aIndex, double aScore, Mat img, Mat desc, MatOfKeyPoint kps, double[] aWeights, double[] aBounds)
	{
		index = aIndex;
		score = aScore;
		image = img;
		weights = aWeights;
		descriptors = desc;
		keypoints = kps;
		bounds = aBounds;
	}
	
	ImageFeatures(int aIndex, Path keypoints, Path descriptors, Path visData)
	{
		load(aIndex, keypoints, descriptors, visData);
	}
	
	ImageFeatures(Path saveDir, String descriptorName, int idx,
		Mat input, int wantedOcc, Feature2D d)
	{
		computeOrLoad(saveDir, descriptorName, idx, input, wantedOcc, d);
	}
	
	/**
	 * Unlike compute, the image is used as given, without ImageOps.prepare, and bounds stays null;
	 * the empty Mat means no detection mask.
	 */
	ImageFeatures(Mat aImage, Feature2D detector, int aIndex, double aScore, double[] aWeights)
	{
		index = aIndex;
		score = aScore;
		image = aImage;
		weights = aWeights;
		//compute
		detector.detectAndCompute(image, new Mat(), keypoints, descriptors);
	}
	
	private void reset()
	{
		index = -1;
		score = -1.0;
		image = null;
		weights = null;
		descriptors = new Mat();
		keypoints = new MatOfKeyPoint();
		bounds = null;
	}
	
	public void compute(Mat imgLoaded, Feature2D detector, int wantedOcc)
	{
		// Replaces every field, so any index set by the caller is lost until computeOrLoad
		// restores it.
		reset();
		image = ImageOps.prepare(imgLoaded, wantedOcc);
		detector.detectAndCompute(image, new Mat(), keypoints, descriptors);
	}
	
	//check if cache exists, and if not save cache
	private void computeOrLoad(Path saveDir, String descriptorName, int idx,
		Mat input, int wantedOcc, Feature2D d)
	{
		reset();
		Path keypointsPath = saveDir.resolve(String.format(strings[1], descriptorName, idx)), descriptorsPath = saveDir.resolve(String.format(strings[2], descriptorName, idx));
		Path visPath = saveDir.resolve(String.format(strings[0], descriptorName, idx));
		//if it exists, pre load
		int b = ImageOps.mode();
		// The cache counts only when all three files exist; if any one is missing, everything is
		// recomputed and all three are rewritten.
		if (Files.exists(keypointsPath) && Files.exists(descriptorsPath) && Files.exists(visPath))
		{
			load(idx, keypointsPath, descriptorsPath, visPath);
			// When ImageOps.mode() is nonzero, the loaded data is discarded by compute's reset, so
			// the cache is rebuilt and overwritten.
			if (b == 0)
			{
				return;
			}
		}
		//else, compute, save and return
		compute(input, d, wantedOcc);
		// Put back after compute, because its reset set index to -1 and the cached files are named
		// by idx.
		index = idx;
		save(keypointsPath, descriptorsPath, visPath);
		AppLog.logger.info(strings[4] + idx + strings[3] + descriptorName);
	}
	
	private void load(int aIndex, Path keypointsPath, Path descriptorsPath, Path visPath)
	{
		reset();
		index = aIndex;
		// Flag -1 reads the file unchanged, so the descriptor matrix keeps the channel count and
		// depth it was written with.
		image = Imgcodecs.imread(visPath.toString(), -1);
		descriptors = Imgcodecs.imread(descriptorsPath.toString(), -1);
		keypoints = ImageOps.readKeyPoints(keypointsPath.toString());
	}
	
	private void save(Path keypointsPath, Path descriptorsPath, Path fnFinal)
	{
		ImageOps.writeKeyPoints(keypointsPath.toString(), keypoints);
		Imgcodecs.imwrite(descriptorsPath.toString(), descriptors);
		Imgcodecs.imwrite(fnFinal.toString(), image);
	}
	
	//misc
	void setBounds(double[] b)
	{
		bounds = b;
	}
	
	void writeFormatted(String dir, String imagePattern)
	{
		// The directory is joined by plain concatenation, so it needs its own trailing separator:
		// dir "out/", pattern "f%d.png", index 3 gives "out/f3.png".
		Imgcodecs.imwrite(
			dir + String.format(imagePattern, index),
			image
		);
	}
	
	int pixelCount()
	{
		// Rows times columns, e.g. a 480 by 640 image gives 307200.
		return image.size(0) * image.size(1);
	}
	
	private static final String[] strings;
	
	// Decodes the packed string table; the second packed part uses a different key.
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 18;
		int position = -1;
		int key = 33;
		boolean secondPart = false;
		while (true)
		{
			position++;
			if (packed.isEmpty()) break;
			// Each chunk is XORed with the key combined with a value that repeats every seven
			// characters.
			char[] array = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < array.length; index++)
			{
				array[index] ^= (key ^ ((index % 7 == 0) ? 41 : ((index % 7 == 1) ? 62 : ((index % 7 == 2) ? 66 : ((index % 7 == 3) ? 36 : ((index % 7 == 4) ? 49 : ((index % 7 == 5) ? 20 : 70)))))));
			}
			decoded[count++] = new String(array).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				// The character after a chunk holds the length of the next chunk.
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 26;
			position = -1;
			key = 1;
			secondPart = true;
		}
		strings = decoded;
	}
}
