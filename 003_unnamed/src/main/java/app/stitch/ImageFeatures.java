/*
 * Holds one image's feature data for stitching: the working image, its keypoints and descriptors,
 * plus an optional index, scale, histogram and homography. Features are either computed with an
 * OpenCV Feature2D detector on a resized copy of the source image, or read back from three cache
 * files (keypoints, descriptors, image) kept in a cache folder. loadOrCompute ties the two paths
 * together: it prefers the cache and otherwise detects and then writes the cache. reset runs first
 * in every loading and detection path, so no field from an earlier state survives.
 */
package app.stitch;

import java.nio.file.Files;
import java.nio.file.Path;

import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.Feature2D;
import org.opencv.imgcodecs.Imgcodecs;

import unnamed.Log;

public class ImageFeatures {

    private static final String[] stringTable;

    // Decodes the string table; every chunk is decoded at least once.
    static {
        String[] table = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001a';
        int pos = -1;
        int key = 62;
        boolean lastPart = false;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // After each chunk, the char that follows it gives the next chunk's length; once the
            // first packed segment runs out, a second segment with its own length and key is read,
            // and lastPart ends the loop after it.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0012';
            pos = -1;
            key = 11;
            lastPart = true;
        }
        stringTable = table;
    }

    /**
     * -1 marks an index or scale that has not been set; reset puts these markers back.
     */
    int index = -1;
    double scale = -1.0;
    Mat image = null;
    double[] histogram = null;

    /**
     * Starts as an empty container rather than null, so detectAndCompute has an output object to
     * fill.
     */
    Mat descriptors = new Mat();
    MatOfKeyPoint keyPoints = new MatOfKeyPoint();
    
    double[] homography = null;

    ImageFeatures() { 
    }

    ImageFeatures(Mat image_, Mat descriptors_, MatOfKeyPoint keyPoints_) {
        image = image_;
        descriptors = descriptors_;
        keyPoints = keyPoints_;
    }

    ImageFeatures(int index_, double scale_, Mat image_, Mat descriptors_, MatOfKeyPoint keyPoints_, double[] histogram_, double[] homography_) {
        index = index_;
        scale = scale_;
        image = image_;
        histogram = histogram_;
        descriptors = descriptors_;
        keyPoints = keyPoints_;
        homography = homography_;
    }
    
    ImageFeatures(int index_, Path keyPoints_, Path descriptors_, Path image_) {
        loadFromCache(index_, keyPoints_, descriptors_, image_);
    }

    ImageFeatures(Path cacheFolder, String imageName, int index_, Mat originalImage, 
            int scaleSource, Feature2D detector) {
        loadOrCompute(cacheFolder, imageName, index_, originalImage, scaleSource, detector);
    }

    /**
     * Detects directly on the given image with an empty mask, without the resizing that detect
     * applies.
     */
    ImageFeatures(Mat image_, Feature2D detector, int index_, double scale_, double[] histogram_) {
        index = index_;
        scale = scale_;
        image = image_;
        histogram = histogram_;
        detector.detectAndCompute(image, new Mat(), keyPoints, descriptors);
    }

    private void reset() {
        index = -1;
        scale = -1.0;
        image = null;
        histogram = null;
        // Fresh containers are created instead of cleared ones, so matrices handed to an earlier
        // instance or caller are left untouched.
        descriptors = new Mat();
        keyPoints = new MatOfKeyPoint();
        homography = null;
    }

    public void detect(Mat originalImage, Feature2D detector, int feature_scale) {
        reset();
        // Detection runs on the resized copy, and that copy is what later gets cached and written
        // out, not the original image.
        image = FeatureUtils.resize(originalImage, feature_scale);
        detector.detectAndCompute(image, new Mat(), keyPoints, descriptors);
    }

    private void loadOrCompute(Path cacheFolder, String imageName, int index_, Mat originalImage, 
            int scaleSource, Feature2D detector) {
        reset();
        int flag = FeatureUtils.getFlag();
        // Each of the three cache paths comes from a format entry filled with the image name and
        // index, so every image/index pair has its own set of files.
        Path keyPoints_ = cacheFolder.resolve(String.format(stringTable[3], imageName, index_));
        Path descriptors_ = cacheFolder.resolve(String.format(stringTable[2], imageName, index_));
        Path image_ = cacheFolder.resolve(String.format(stringTable[4], imageName, index_));
        // The cache is used only when all three files exist; if any is missing, everything is
        // recomputed.
        if (Files.exists(keyPoints_) && Files.exists(descriptors_) && Files.exists(image_)) {
            loadFromCache(index_, keyPoints_, descriptors_, image_);
            // A cache hit returns early only when the flag is nonzero; with flag 0 the loaded data
            // is discarded and recomputed, and the cache files are overwritten.
            if (flag != 0) {
                return;
            }
        }
        index = index_;
        detect(originalImage, detector, scaleSource);
        saveToCache(keyPoints_, descriptors_, image_);
        Log.LOGGER.info(stringTable[1] + index_ + stringTable[0] + imageName);
    }

    private void loadFromCache(int index_, Path keyPoints_, Path descriptors_, Path image_) {
        reset();
        index = index_;
        // IMREAD_UNCHANGED keeps the stored depth and channel count, so descriptors read back with
        // the same element type they were written with.
        image = Imgcodecs.imread(image_.toString(), Imgcodecs.IMREAD_UNCHANGED);
        descriptors = Imgcodecs.imread(descriptors_.toString(), Imgcodecs.IMREAD_UNCHANGED);
        keyPoints = FeatureUtils.readKeyPoints(keyPoints_.toString());
    }

    private void saveToCache(Path keyPoints_, Path descriptors_, Path image_) {
        FeatureUtils.writeKeyPoints(keyPoints_.toString(), keyPoints);
        // imwrite picks the file format from the path's extension, so the descriptor path must
        // name a format that can hold the descriptor matrix as is.
        Imgcodecs.imwrite(descriptors_.toString(), descriptors);
        Imgcodecs.imwrite(image_.toString(), image);
    }

    void setHomography(double[] homography_) {
        homography = homography_;
    }
    
    void writeImage(String prefix, String suffix) {
        // The suffix is a format string given the index, e.g. prefix "out/" and suffix
        // "img_%d.png" with index 3 writes "out/img_3.png".
        Imgcodecs.imwrite(prefix + String.format(suffix, index), image);
    }

    int pixelCount() {
        // Rows times columns as an int, e.g. 480 × 640 = 307200.
        return image.size(0) * image.size(1);
    }
}
