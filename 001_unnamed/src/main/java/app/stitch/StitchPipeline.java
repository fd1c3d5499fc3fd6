/*
 * Estimates a pose for each image listed in a pose file by matching it against prepared reference
 * data, then measures how well those estimates agree with the file's poses. alignAll reads the
 * file through parsePoses and visits the images in a shuffled order. It keeps matching until a
 * consensus over at least five relative transforms falls below the residual limit. Two of the
 * agreeing images then fix a scale and a base transform. A second pass over every image reports
 * rotation and translation errors against the file's poses, mapped through that base transform and
 * scale.
 */
package app.stitch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;

import geometry.Transform;
import unnamed.MatrixFactory;
import unnamed.CollectionUtils;
import unnamed.Context;
import unnamed.FileTask;
import unnamed.GlobalConfig;
import unnamed.ImageFormat;
import unnamed.ImageUtils;
import unnamed.ProjectionType;
import unnamed.AppLog;
import unnamed.WriteListener;

public class StitchPipeline {

    /**
     * Thirty entries, read only by fixed index, supplying the paths, file-name format patterns,
     * log text and regular expressions used below.
     */
    private static final String[] STRINGS;

    static {
        // decode the string table from two encoded blocks
        String[] strings = new String[30];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u0013';
        int pos = -1;
        int key = 127;
        boolean secondBlock = false;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                // Each char is XORed with the block key combined with one of seven masks, chosen
                // cyclically by the char's position in its chunk.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            // After a chunk, the next char in the data gives the next chunk's length; when the
            // data runs out, the second block is loaded with its own key, and the loop ends after
            // that block.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = ',';
            pos = -1;
            key = 83;
            secondBlock = true;
        }
        STRINGS = strings;
    }

    /**
     * Runs the whole alignment; it returns early without output when the pose map is empty or when
     * no consensus is reached.
     */
    public static void alignAll() {
        ImageUtils.prepare();

        Path posePath = Paths.get(STRINGS[1]);

        Map<Integer, CameraPose> poses = parsePoses(posePath);

        if (CollectionUtils.isEmpty(poses)) {
            return;
        }

        List<Integer> imageIndices = new ArrayList<Integer>(poses.keySet());

        // The fixed seed 0 makes the shuffled visiting order, and so which images reach the
        // consensus first, the same on every run.
        Collections.shuffle(imageIndices, new Random(0));

        Path preparedRoot = Paths.get(STRINGS[10]);

        String referenceName = STRINGS[12];

        Path targetRoot = Paths.get(STRINGS[9]);

        String imageExt = ImageFormat.JPG.getExtension();

        String imagePattern = STRINGS[3] + imageExt;

        // Four distortion coefficients with a fisheye projection type, as OpenCV's fisheye model
        // takes; the 3x3 intrinsic matrix holds the focal lengths on its diagonal and the
        // principal point in its third column.
        MatOfFloat coeffs = new MatOfFloat(
                0.054477718f, 0.023057126f, -0.021910382f, 0.0056422194f
        );
        Mat intrinsic = new Mat(3, 3, CvType.CV_32FC1);
        intrinsic.put(0, 0,
                847,    0f, 959.5f,
                0f,   847, 719.5f,
                0f,    0f, 1f
        );

        CameraModel cm = new CameraModel(intrinsic,
                coeffs, ProjectionType.FISHEYE);

        int[] steps = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
        float[] scales = {1.0f, 2.0f, 4.0f};

        FeatureType detectorType = FeatureType.SIFT;
        Feature2D detector = ImageOps.detector(detectorType);
        DescriptorMatcher matcher = ImageOps.matcher(detectorType);

        // These two lists are filled in step, so entry i in both refers to the same image; the
        // inlier filter below depends on that pairing.
        List<PairMatch> resultsA = new ArrayList<PairMatch>();
        List<PairMatch> resultsB = new ArrayList<PairMatch>();

        Set<Integer> inlierIndices = null;

        for (int index : imageIndices) {
            Path unpackPath = ImageOps.loadImage(targetRoot,
                    String.format(imagePattern, index), index);
            PairMatch result = ImageOps.matchPair(preparedRoot, referenceName, steps, detector, matcher,
                    unpackPath, cm, scales);

            // The match result's index selects the prepared file whose stored pose the task
            // supplies.
            Path approxPath = preparedRoot.resolve(String.format(
                STRINGS[13], result.index()));
            FileTask task = new FileTask(approxPath);
            task.execute((Context) null, (WriteListener) null, (GlobalConfig) null);

            // Results that fail this check are only logged and contribute to neither list.
            if (!result.check(5, -1.0)) {

                AppLog.logger.info(STRINGS[6] + index + STRINGS[29]);

            } else {

                Transform input = result.transform();

                Transform estimate1 = task.pose();
                // Composes the task's pose with the inverse of the match transform to get this
                // image's estimated pose.
                estimate1 = MatrixFactory.compose(estimate1, MatrixFactory.invertTransform(input));

                Transform original = new PairMatch(poses.get(
                        index).matrix()).transform();
                // estimate2 is the estimate expressed relative to the file's pose for the same
                // image; the consensus runs on these relative transforms.
                Transform estimate2 = MatrixFactory.compose(estimate1,
                        MatrixFactory.invertTransform(original));

                AppLog.logger.info(STRINGS[18] + index +
                        STRINGS[0] +
                        result.index() +
                        STRINGS[26] +
                        result.count() +
                        STRINGS[24] +
                            estimate2.toString());

                PairMatch estimatePair = new PairMatch(estimate1);
                estimatePair.setIndex(index);
                estimatePair.setCount(result.count());

                PairMatch boundPair = new PairMatch(estimate2);
                boundPair.setIndex(index);
                boundPair.setCount(result.count());

                resultsA.add(estimatePair);
                resultsB.add(boundPair);

            }

            // A consensus needs at least five relative transforms, so matching continues without
            // one until then.
            if (resultsB.size() < 5) {

                continue;

            }

            // The consensus is recomputed after every new entry once five exist, and the first
            // residual under 0.6 ends the loop with its inlier set.
            ConsensusResult consensus = ImageOps.consensus(resultsB, 5);

            AppLog.logger.info(STRINGS[22] + consensus.residual);

            if (consensus.residual < .6) {

                inlierIndices = consensus.inliers;
                break;

            }

        }

        if (inlierIndices == null) {
            return;
        }

        List<PairMatch> inliersA = new ArrayList<PairMatch>();
        List<PairMatch> inliersB = new ArrayList<PairMatch>();

        // Keeps only entries whose image index is in the consensus set, carrying the matching
        // estimate from resultsA along by shared position.
        for (int i = 0; i < resultsB.size(); i ++) {

            if (inlierIndices.contains(resultsB.get(i).
                    index())) {

                inliersA.add(resultsA.get(i));
                inliersB.add(resultsB.get(i));

            }

        }

        // Two sampled inliers anchor the scale and base transform; pb0 and pb1 start as their
        // poses from the file.
        int[] selected = ImageOps.sampleIndices(inliersB);

        int i0 = inliersB.get(selected[0]).index();
        int i1 = inliersB.get(selected[1]).index();

        PairMatch pa0 = inliersA.get(selected[0]);
        PairMatch pa1 = inliersA.get(selected[1]);

        PairMatch pb0 = new PairMatch(
                poses.get(i0).matrix());
        PairMatch pb1 = new PairMatch(
                poses.get(i1).matrix());

        double div0 = ImageOps.distance(pb0, pb1, -1);
        double div1 = ImageOps.distance(pa0, pa1, -1);

        // The ratio of the estimated distance to the file's distance between the same two images;
        // for example, estimates 2.0 apart and file poses 0.5 apart give a scale of 4.0, and a
        // zero file distance makes this double division infinite or NaN.
        double scale = div1 / div0;

        // A uniform scale in the upper-left 3x3 of a 4x4 transform, leaving the last row as 0, 0,
        // 0, 1.
        Transform scaling = new Transform(new double[]{
                scale,  0f,    0f, 0f,
                0f,     scale, 0f, 0f,
                0f,     0f,    scale, 0f,
                0f,     0f,    0f, 1f
        });
    
        Transform pb0Matrix = pb0.transform();
        Transform pb1Matrix = pb1.transform();

        // Each base maps a file pose to its estimate: the estimate composed with the scale and the
        // inverse of the file pose, computed once per anchor image.
        Transform base0 = MatrixFactory.compose(pa0.transform(), scaling,
                MatrixFactory.invertTransform(pb0Matrix));
        Transform base1 = MatrixFactory.compose(pa1.transform(), scaling,
                MatrixFactory.invertTransform(pb1Matrix));
        // The two per-anchor bases are merged into the one base used for every image in the second
        // pass.
        Transform baseMatrix = PairMatch.combine(base0, base1);

        pb0 = new PairMatch(base0);
        pb1 = new PairMatch(base1);
        PairMatch baseTransform = new PairMatch(baseMatrix);

        AppLog.logger.info(STRINGS[17] + i0 +
                STRINGS[14] +
                        pb0.describe());
        AppLog.logger.info(STRINGS[23] + i1 +
                STRINGS[8] +
                        pb1.describe());
        AppLog.logger.info(STRINGS[27]
                + baseTransform.describe());
        
        // The TreeMap makes this pass visit every parsed image in ascending key order, including
        // those never reached in the first loop.
        for (int index : poses.keySet()) {

            Path unpackPath = ImageOps.loadImage(targetRoot,
                    String.format(imagePattern, index), index);
            PairMatch result = ImageOps.matchPair(preparedRoot, referenceName, steps, detector, matcher,
                    unpackPath, cm, scales);

            // Uses a different format pattern from the first loop to locate the prepared file for
            // this pass.
            Path approxPath = preparedRoot.resolve(String.format(STRINGS[20], result.index()));
            FileTask task = new FileTask(approxPath);
            task.execute((Context) null, (WriteListener) null, (GlobalConfig) null);

            if (result.check(5, -1.0)) {

                Transform input = result.transform();

                Transform estimate = task.pose();
                estimate = MatrixFactory.compose(estimate, MatrixFactory.invertTransform(input));

                Transform base = new PairMatch(poses.get(
                        index).matrix()).transform();
                // Maps the file's pose into the estimate frame by applying the base transform and
                // undoing the scale, so both poses can be compared directly.
                base = MatrixFactory.compose(baseMatrix, base, MatrixFactory.invertTransform(
                        scaling));

                double ergrot = ImageOps.rotationError(estimate, base);
                double ergpos = ImageOps.translationError(estimate,
                        base);

                AppLog.logger.info(STRINGS[11] + index +
                        STRINGS[2] +
                            result.index() +
                            STRINGS[19] +
                            result.count() +
                            STRINGS[7] + ergrot +
                            STRINGS[5] +
                            ergpos);

            } else {

                // Images failing the match check are still logged with their match index and
                // count, but without error values.
                AppLog.logger.info(STRINGS[4] + index +
                        STRINGS[2] +
                            result.index() +
                            STRINGS[19] +
                            result.count() +
                            STRINGS[28]);

            }

        }

    }

    /**
     * Parses the pose text into a map keyed by scan index; returns null when the file cannot be
     * read and an empty map when no pose entry matches.
     */
    private static Map<Integer, CameraPose> parsePoses(Path posePath) {

        Map<Integer, CameraPose> poses = new TreeMap<Integer, CameraPose>();
        String poseText;
        try {

            poseText = new String(Files.readAllBytes(posePath));

        } catch (IOException io) {

            AppLog.logger.error(AppLog.stackTrace(io));
            return null;

        }

        // Replaces one stored sequence with newline before matching, so the patterns run on
        // newline-separated text.
        poseText = poseText.replace(STRINGS[15], "\n");

        String regex = STRINGS[21];

        Pattern posePattern = Pattern.compile(regex);

        Matcher poseMatcher = posePattern.matcher(poseText);

        while (poseMatcher.find()) {

            // Group 1 is the pose index, groups 2 to 10 the nine matrix values in order, and
            // groups 11 to 13 the three translation values.
            int index = Integer.parseInt(poseMatcher.group(1));

            double[] matrix = new double[9];
            for (int i = 0; i < matrix.length; i ++) {

                matrix[i] = Double.parseDouble(poseMatcher.group(2 + i));

            }

            double[] translation = new double[3];
            for (int j = 0; j < translation.length; j ++) {

                translation[j] = Double.parseDouble(poseMatcher.group(11 +
                        j));

            }

            // Builds a second pattern around this pose's index to find its scan index elsewhere in
            // the same text.
            regex = STRINGS[16] +
                index +
                STRINGS[25];

            Pattern namePattern = Pattern.compile(regex);
            Matcher nameMatcher = namePattern.matcher(poseText);
            nameMatcher.find();
            // Group 2 is read from the first name match only, so the text must hold a matching
            // name entry for every pose index.
            int scanIndex = Integer.parseInt(nameMatcher.group(2));

            CameraPose pose = new CameraPose(index,
                    scanIndex, matrix, translation);
            // Keys by scan index, not pose index; a repeated scan index replaces the earlier pose.
            poses.put(scanIndex, pose);

        }

        return poses;

    }

}
