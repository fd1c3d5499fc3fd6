/*
 * Estimates how camera poses loaded from a text file relate to image-registration results, then
 * checks that relation frame by frame. runAlignment visits pose ids in a seeded shuffled order and
 * matches each frame against reference images. Each well-matched frame's transform is combined
 * with its reference scan transform and its pose, until RANSAC over at least five such pairs has
 * an error under 0.6. Two accepted frames then fix a scale and a mapping from pose space to
 * registration space. Every posed frame is then compared against that mapping and logged. Paths,
 * format strings, regex patterns and log text all come from the STRINGS table.
 */
package app.stitch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;

import geometry.Matrix4;
import unnamed.CollectionUtils;
import unnamed.ImageFiles;
import unnamed.ArrayCombiner;
import unnamed.Log;
import unnamed.BaseScan;
import unnamed.DataSource;
import unnamed.ReadCallback;
import unnamed.ImageFormat;
import unnamed.Calculator;

public class SequenceAligner {
    /**
     * Holds 30 slots filled by the static block and read by index for file paths, formats, regex
     * patterns and log fragments.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the string table from two encoded blocks, chunk by chunk
        String[] decoded = new String[30];
        // count is the next free slot. offset starts at -1 because the loop increments it before
        // each chunk. chunkLength '!' is a char used as the length 33 of the first chunk.
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '!';
        int key = 48;
        boolean lastBlock = false;
        int offset = -1;
        while (true) {
            // After a chunk, offset sits on the length character of the next chunk, so this step
            // skips it. For example, a 33-character first chunk leaves offset at 33 and the next
            // chunk starts at 34.
            offset++;
            if (encoded.isEmpty()) break;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, so positions
                // 0 and 7 share mask 54.
                switch (j % 7) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                // Each character is XORed with key ^ mask. With key 48, position 1 uses 48 ^ 45 =
                // 29.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interned so that equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            // While the block has characters left, the character at offset gives the next chunk's
            // length.
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = '\u0140';
            key = 53;
            offset = -1;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    /**
     * Loads poses, finds inlier frames by RANSAC, derives a scale and a pose-to-registration map
     * from two of them, then logs the error and spread of that map for every posed frame.
     */
    public static void runAlignment() {
        FeatureUtils.getFlag();
        ImageFiles.init();

        // Load all camera poses
        Path posesPath = Paths.get(STRINGS[24]);
        Map<Integer, CameraParams> allPoses = loadPoses(posesPath);
        // loadPoses returns null when the file cannot be read, so this covers both an unreadable
        // file and a file with no matches.
        if (CollectionUtils.isNullOrEmpty(allPoses)) return;

        // Visit the poses in a fixed pseudo-random order
        List<Integer> selfTestIds = new ArrayList<>(allPoses.keySet());
        // The fixed seed 0 makes the visiting order, and so the RANSAC stopping point, repeatable
        // between runs.
        java.util.Collections.shuffle(selfTestIds, new java.util.Random(0));

        Path imgDirPath    = Paths.get(STRINGS[11]);
        String dataPrefix  = STRINGS[0];
        Path frameDir      = Paths.get(STRINGS[29]);
        // The pattern is passed to String.format with a frame id to build each frame's file name.
        String framePat    = STRINGS[8] + ImageFormat.JPG.getExtension();

        float[] distCoeffs = {
            0.054477718f, 0.023057126f, -0.021910382f, 0.0056422194f
        };
        // Row-major pinhole matrix: fx = fy = 847 and principal point (959.5, 719.5). It is paired
        // with four fisheye distortion coefficients.
        Mat K = new Mat(3, 3, CvType.CV_32F);
        K.put(0, 0,
            847f,   0f,   959.5f,
              0f, 847f,   719.5f,
              0f,   0f,     1f);
        FisheyeModel model = new FisheyeModel(K,
            new MatOfFloat(distCoeffs), CameraModel.FISHEYE);

        int[] referenceIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
        float[] scales = {1f, 2f, 4f};

        Feature2D detector = FeatureUtils.createDetector(FeatureType.SIFT);
        DescriptorMatcher matcher = FeatureUtils.createMatcher(FeatureType.SIFT);

        // ── Phase 1: RANSAC to find inlier frames ──

        // Reference-relative transforms and their pose-corrected counterparts, index by index
        List<Homography> ransacCandidates = new ArrayList<>();
        List<Homography> pairedRays = new ArrayList<>();
        Set<Integer> inlierIds = null;

        for (int fleId : selfTestIds) {
            String frName = String.format(framePat, fleId);
            Homography ph = FeatureUtils.matchFrames(imgDirPath, dataPrefix, referenceIds,
                detector, matcher, FeatureUtils.loadFrame(frameDir, frName, fleId), model, scales);

            BaseScan baseScan = new BaseScan(imgDirPath.resolve(
                String.format(STRINGS[27], ph.index())));
            // The scan is resolved from the reference index that matchFrames chose for this frame.
            baseScan.load((DataSource) null, (Calculator) null, (ReadCallback) null);

            // Frames without enough inliers are logged and not added
            if (!ph.hasInliers(5, -1.0)) {
                Log.logger.info(STRINGS[14] + fleId + STRINGS[5]);
            } else {
                // Compose the reference transform with the inverse of the current frame's
                Matrix4 H_win_mat = ph.toMatrix();
                Matrix4 H_ref_mat = baseScan.getTransform();
                // Combines the reference scan transform with the inverse of the frame's registered
                // matrix, multiplied in the listed order.
                Matrix4 pairMat   = ArrayCombiner.multiply(new Matrix4[] {H_ref_mat, ArrayCombiner.invert(H_win_mat)});

                CameraParams lp = allPoses.get(fleId);
                Matrix4 ray     = new Homography(lp.getMatrix()).toMatrix();
                // Also removes the frame's own pose, so that RANSAC compares what remains across
                // frames.
                Matrix4 rayMat  = ArrayCombiner.multiply(new Matrix4[] {pairMat, ArrayCombiner.invert(ray)});

                Log.logger.info(STRINGS[17] + fleId + STRINGS[18] + ph.index()
                        + STRINGS[16] + ph.inlierCount() + STRINGS[25] + rayMat.toString());

                // Both transforms carry the frame id, so RANSAC inlier ids can be mapped back to
                // positions and poses.
                Homography tPre = new Homography(pairMat);
                tPre.setIndex(fleId);
                tPre.setInlierCount(ph.inlierCount());

                Homography tRay  = new Homography(rayMat);
                tRay.setIndex(fleId);
                tRay.setInlierCount(ph.inlierCount());

                ransacCandidates.add(tPre);
                pairedRays.add(tRay);
            }

            // Once enough frames are collected, stop at the first RANSAC run under the error limit
            if (pairedRays.size() >= 5) {
                RansacResult ransacOut = FeatureUtils.ransac(pairedRays, 5);
                Log.logger.info(STRINGS[15] + ransacOut.error);

                if (ransacOut.error < 0.6) {
                    inlierIds = ransacOut.inlierIds;
                    break;
                }
            }
        }

        // When every frame is used without a run under the limit, the later phases are skipped.
        if (inlierIds == null) return;

        // ── Phase 2: Keep the frames RANSAC accepted ──
        List<Homography> selectedPre = new ArrayList<>();
        List<Homography> selectedRays = new ArrayList<>();
        // Filtering by id keeps selectedPre and selectedRays aligned position by position.
        for (int i = 0; i < pairedRays.size(); i++)
            if (inlierIds.contains(pairedRays.get(i).index())) {
                selectedPre.add(ransacCandidates.get(i));
                selectedRays.add(pairedRays.get(i));
            }

        // ── Phase 3: Pick a pair for pose estimation ──
        int[] cameraPair = FeatureUtils.pickIndices(selectedRays);
        int cameraIndex1 = selectedRays.get(cameraPair[0]).index();
        int cameraIndex2 = selectedRays.get(cameraPair[1]).index();

        Homography precomputed1 = selectedPre.get(cameraPair[0]);
        Homography precomputed2 = selectedPre.get(cameraPair[1]);

        // Scale from camera pose translations
        CameraParams p1 = allPoses.get(cameraIndex1);
        CameraParams p2 = allPoses.get(cameraIndex2);
        Homography camDiff1      = new Homography(p1.getMatrix());
        Homography camDiff2      = new Homography(p2.getMatrix());
        double translation1    = FeatureUtils.measureScale(camDiff1, camDiff2, -1);
        double translation2    = FeatureUtils.measureScale(precomputed1, precomputed2, -1);
        // Ratio of the registration-space distance to the pose-space distance. For example, 5.0
        // over 2.0 gives 2.5.
        double scaleFactor = translation2 / translation1;

        // Homogeneous uniform scale. Its inverse is applied in phase 4 to undo it.
        Matrix4 tiPre = new Matrix4(new double[] {
            scaleFactor, 0, 0, 0,
            0, scaleFactor, 0, 0,
            0, 0, scaleFactor, 0,
            0, 0, 0, 1
        });

        // Combine each precomputed transform with the scale and the inverse camera pose
        Matrix4 r1Mat    = camDiff1.toMatrix();
        Matrix4 r2Mat    = camDiff2.toMatrix();
        // Each product is precomputed transform, then scale, then inverse pose, multiplied in that
        // order.
        Matrix4 pairBreg = ArrayCombiner.multiply(new Matrix4[] {precomputed1.toMatrix(), tiPre, ArrayCombiner.invert(r1Mat)});
        Matrix4 pairBgrnd = ArrayCombiner.multiply(new Matrix4[] {precomputed2.toMatrix(), tiPre, ArrayCombiner.invert(r2Mat)});
        Matrix4 pairBmap = Homography.compose(pairBreg, pairBgrnd);

        Homography camBreg    = new Homography(pairBreg);
        Homography camBgrnd   = new Homography(pairBgrnd);
        Homography camBmap = new Homography(pairBmap);

        Log.logger.info(STRINGS[1] + cameraIndex1 + STRINGS[4] + camBreg.describe());
        Log.logger.info(STRINGS[21] + cameraIndex2 + STRINGS[20] + camBgrnd.describe());
        Log.logger.info(STRINGS[9] + camBmap.describe());

        // ── Phase 4: Compare registration and pose-based alignment for all frames ──
        for (int fleId : allPoses.keySet()) {

            Homography ph = FeatureUtils.matchFrames(imgDirPath, dataPrefix, referenceIds,
                detector, matcher, FeatureUtils.loadFrame(frameDir, String.format(framePat, fleId), fleId), model, scales);

            BaseScan baseScan = new BaseScan(imgDirPath.resolve(String.format(STRINGS[26], ph.index())));
            baseScan.load((DataSource) null, (Calculator) null, (ReadCallback) null);

            // Skip frames with low inlier quality before comparison
            if (!ph.hasInliers(5, -1.0)) {
                Log.logger.info(STRINGS[6] + fleId + STRINGS[12] + ph.index() + STRINGS[22] + ph.inlierCount() + STRINGS[23]);
                continue;
            }

            // Registered transform
            Matrix4 winMat    = ph.toMatrix();
            Matrix4 refMat    = baseScan.getTransform();
            // The same composition as phase 1, so it can be compared with the pose prediction
            // below.
            Matrix4 regResult = ArrayCombiner.multiply(new Matrix4[] {refMat, ArrayCombiner.invert(winMat)});

            // Transform predicted from the camera pose
            CameraParams alignedParams = allPoses.get(fleId);
            Matrix4 alignedMat   = new Homography(alignedParams.getMatrix()).toMatrix();
            // Predicts the registered transform from the pose alone: pair map, then pose, then
            // inverse scale.
            Matrix4 alignResult  = ArrayCombiner.multiply(new Matrix4[] {pairBmap, alignedMat,
                ArrayCombiner.invert(tiPre)});

            double alignError  = FeatureUtils.alignError(regResult, alignResult);
            double alignSpread = FeatureUtils.alignSpread(regResult, alignResult);

            Log.logger.info(STRINGS[13] + fleId + STRINGS[12] + ph.index() + STRINGS[22] + ph.inlierCount()
                + STRINGS[2] + alignError + STRINGS[7] + alignSpread);
        }
    }

    // Parse camera poses from the saved file; null if it cannot be read
    private static Map<Integer, CameraParams> loadPoses(Path posesPath) {

        FeatureUtils.getLimit();
        // A TreeMap keeps frame ids sorted. A repeated frame id replaces the earlier entry.
        Map<Integer, CameraParams> poses = new TreeMap<>();

        String text;
        try {
            // Decoded with the platform default charset.
            text = new String(Files.readAllBytes(posesPath));
        } catch (IOException e) {
            Log.logger.error(Log.describe(e));
            return null;
        }

        text = text.replace(STRINGS[19], "\n");

        // Extract rotation + translation
        Pattern p = Pattern.compile(STRINGS[28]);
        Matcher m = p.matcher(text);

        while (m.find()) {

            int win = Integer.parseInt(m.group(1));
            double[] dataR = new double[9];
            for (int i = 0; i < 9; i++)
                dataR[i] = Double.parseDouble(m.group(2 + i));

            double[] dataT = new double[3];
            for (int i = 0; i < 3; i++)
                dataT[i] = Double.parseDouble(m.group(11 + i));
            // A second pattern built around the window id finds the frame number in group 2. If it
            // does not match, nm.group throws IllegalStateException.
            Pattern np = Pattern.compile(STRINGS[3] + win + STRINGS[10]);
            Matcher nm = np.matcher(text);
            nm.find();
            int fle= Integer.parseInt(nm.group(2));
            poses.put(fle, new CameraParams(win, fle, dataR, dataT));
        }

        return poses;
    }
}
