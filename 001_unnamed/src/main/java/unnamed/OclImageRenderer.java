/*
 * Renders a ScanImage on an OpenCL device. render allocates an ARGB image pair sized by the
 * process type, then calls prepare to load the program and kernel and to create the parameter,
 * result and matrix buffers. It then launches a scan kernel over every pixel and a stage over a
 * ScaledShape built from the view transform's translation, and finally converts the mask. Progress
 * goes to the ErrorReporter on a 0 to 100 scale, and failures found along the way come back as a
 * LoadStatus on the returned ScanImage. The kernel and buffers sit in fields that prepare writes
 * and render reads, and render calls releaseBuffers after its stages.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.opencl.DataType;
import com.jogamp.opencl.CLException;
import app.opencl.Engine;
import app.opencl.Kernel;

import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import geometry.Matrix4;
import geometry.Point22;
import geometry.Point32;
import geometry.Transform;

import imaging.ProcessType;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Objects;

public class OclImageRenderer extends ClPipelineBase
{
    /**
     * Both constants are set at the end of the static block: extension is messages[12] and format
     * is always PNG.
     */
    public static final String extension;
    public static final ImageFormat format;

    /**
     * This is the App passed to the constructor, and createSampler hands it back.
     */
    @NotNull
    private App settings2;

    public OclImageRenderer(@Nullable Transform viewTransform, @NotNull App settings2) {
        // A null settings2 throws NullPointerException here, with messages[2] as the exception
        // message.
        this.settings2 = Objects.requireNonNull(settings2, messages[2]);
        setViewTransform(viewTransform);
    }

    @Override
    public boolean needsRecompute() {
        // Returns true no matter what state the renderer is in.
        return true;
    }

    @Override
    protected int computeSlices() {
        return 0;
    }

    @NotNull
    public ScanImage allocateImage(ProcessType processType) {
        // A null process type falls back to ProcessType.defaultDim for the image size.
        if (processType == null) {
            processType = ProcessType.defaultDim;
        }

        BufferedImage image =
                new BufferedImage(processType.getWidth(), processType.getHeight()
                        , BufferedImage.TYPE_INT_ARGB);
        // The second image is a copy of the blank one with the same type. The ScanImage keeps
        // both, and convertMask later receives the copy.
        BufferedImage pixels = ImageUtils
                .copyImage(image, true, image.getType());

        return new ScanImage(image, pixels, null
                , LoadStatus.SUCCESS);
    }

    /**
     * Synchronized because prepare and render both assign and read shared fields such as kernel
     * and the buffers, which a second concurrent call would overwrite.
     */
    @NotNull
    public synchronized ScanImage render(Transform viewTransform
            , ProcessType processType, @NotNull ErrorReporter
                      reporter) {
        final long timeBefore = System.currentTimeMillis();
        // A null transform becomes the identity, so the translation taken from it below is (0, 0,
        // 0).
        if (viewTransform == null) {
            viewTransform = new Transform();
            viewTransform.setIdentity();
        }

        ScanImage scanImage = allocateImage(processType);

        reporter.accept(0f, Messages.get(messages[22]));
        scanImage = prepare(viewTransform, scanImage);

        Dimension dim = scanImage.getSize();

        // For example, a 640 by 480 image gives 307200 pixels, and this count is passed to the
        // scan kernel.
        int numPixels = dim.width * dim.height;

        final int[] workItems = new int[1];
        // The work size comes from the context's globalSize for the kernel field that prepare just
        // set, and it is used as the enqueue size below.
        workItems[0] = getContext().globalSize(kernel, numPixels);

        // If prepare failed, a fresh ScanImage carrying only that status is returned and no kernel
        // runs.
        if (!scanImage.isSuccess()) {
            return ScanImage.fromStatus(scanImage.getStatus());
        }

        try {
            outputBuffer = getContext().createBuffer
                            (1, DataType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE
                            );

            Kernel scanKernel = getContext().getKernel(messages[6]);
            scanKernel.rewind();

            scanKernel.putBuffer(resultBuffer)
                    .putInt(numPixels);

            scanKernel.enqueue(0, workItems[0], 0);

            if (outputBuffer == null) {
                releaseBuffers();
                return ScanImage.fromStatus(LoadStatus.ABORT);
            }

            // m03, m13 and m23 are the translation column of the 4 by 4 transform. A transform
            // that moves by (2, 0, -5) gives the point (2, 0, -5).
            Point32 translation = new Point32(viewTransform.m03, viewTransform.m13, viewTransform.m23);
            ScaledShape collageNode = new ScaledShape(translation, null, getScale());

            reporter.accept(10f, Messages.get(messages[4]));
            Point22 size = collageNode.getSize();
            double refLen = Math.atan(getScale());
            // Worked example: a size of 100 by 50 with refLen 0.5 gives 100 / 0.5 * 50 / 0.5 =
            // 20000 iterations.
            long totalIters = (long) (size.x / refLen * size.y / refLen);
            // STATUS_UNSET (-1) is passed into the KernelLaunch workSize slot.
            KernelLaunch kernelLaunch = new KernelLaunch(collageNode, getNodes(false)
                    , KernelLaunch.STATUS_UNSET);
            scanImage = processStage(kernelLaunch
                    , reporter.derive((progress, status)
                    -> reporter.accept(progress != null ? 10f + 0.7f * progress : null,
                            status)), totalIters, scanImage);
        } catch (Exception e) {
            AppLog.LOG.error(messages[23] + e.getMessage() + "\n" + AppLog.getStackTrace(e));
            scanImage = ScanImage.fromStatus(LoadStatus.OCL_KERNEL_ERROR);
        }

        // post-process
        reporter.accept(80f, Messages.get(messages[13]));
        // The status returned by convertMask replaces the image's status, so a failed conversion
        // still makes the whole render fail.
        if (scanImage.isSuccess()) {
            scanImage = scanImage.withStatus(convertMask(scanImage.getImage(), scanImage.getImageCopy()
                    , reporter));
        }

        // Runs after the try block, so buffers are released after both a successful stage run and
        // a caught exception.
        releaseBuffers();
        if (scanImage.isSuccess()) {
            long afterMs = System.currentTimeMillis();
            // Elapsed milliseconds are divided by 1000 for the log. For example, 2350 ms is logged
            // as 2.35.
            AppLog.LOG.debug(String.format(messages[10], (float) (afterMs
                    - timeBefore) / 1000.0f));

            reporter.accept(100f, Messages.get(messages[21]));
        } else {
            // Any status other than success ends with fail rather than the 100 percent report.
            reporter.fail(messages[18]);
        }

        return scanImage;
    }

    @Override @NotNull
    protected ScanImage prepare(@Nullable Transform viewTransform, @NotNull ScanImage
            scanImage) {
        // The steps run in a fixed order. The first failing check returns the image with its
        // status, and none of the later steps run.
        setViewTransform(viewTransform);

        if (Engine.isDebug()) {
            getContext().dumpInfo();
        }

        AppLog.LOG.error(messages[16]
                + CollectionUtils.formatMemory(getContext().getMemoryUsage()));

        CLProgram olaProg = getContext()
                .getProgram(messages[5]);
        if (olaProg == null) {
            AppLog.LOG.error(messages[1]);
            return scanImage.withStatus(LoadStatus.COMPILE_FAILED);
        }

        // The kernel field set here is the one render later passes to globalSize.
        kernel = getContext().getKernel(messages[9]);
        if (kernel == null) {
            AppLog.LOG.error(messages[0]);
            return scanImage.withStatus(LoadStatus.COMPILE_FAILED);
        }

        // Both the creation and the preparation of the settings buffers must succeed. Either one
        // returning false gives CREATE_BUFFERS.
        if (!getSettings().createBuffers()) {
            return scanImage.withStatus(LoadStatus.CREATE_BUFFERS);
        }

        if (!getSettings().prepareBuffers(getSettings().getDemoType())) {
            return scanImage.withStatus(LoadStatus.CREATE_BUFFERS);
        }

        BufferedImage inputImg = scanImage.getImage();
        if (inputImg == null) {
            AppLog.LOG.error(messages[3]);
            return scanImage.withStatus(LoadStatus.UNPREPARED);
        }

        // The scale is updated from the image width before the buffers are sized. render later
        // reads it through getScale.
        updateScale(inputImg.getWidth());

        int numPixels = inputImg.getWidth()
                * inputImg.getHeight();

        // An empty or negative pixel count stops here with UNPREPARED, before any device buffer is
        // created.
        if (numPixels <= 0) {
            AppLog.LOG.error(messages[20]);
            return scanImage.withStatus(LoadStatus.UNPREPARED);
        }

        // The cap is a quarter of the device's largest allocation, limited to about 2.68e8. For
        // example, a device allowing 1 GiB gives 268435456, which is then capped to the lower
        // limit.
        int maxAlloc = (int) Math.min(getContext().getDevice()
                .getMaxMemAllocSize() / 4.0F, 2.6786182E08F);

        // each global index takes 20 bytes of the parameter buffer
        final int maxGlobalIndices = maxAlloc / (2
                * 10);

        // The work-group count is requested for maxGlobalIndices / workGroupSize. Multiplying it
        // back by workGroupSize gives the parameter buffer's item count.
        int workGroups = getContext().globalSize(kernel
                , (maxGlobalIndices / workGroupSize));
        int totalWorkItems = workGroups * workGroupSize;

        try {

            // The parameter buffer holds totalWorkItems entries with 20 as the size argument and
            // is read-only. The result buffer holds one entry per pixel with 28 and is read-write.
            paramBuffer = getContext().createBuffer(totalWorkItems
                    , 20, new CLMemory.Mem[]{CLMemory.Mem.READ_ONLY});
            resultBuffer = getContext().createBuffer(numPixels
                    , 28, new CLMemory.Mem[]{CLMemory.Mem.READ_WRITE});

            AppLog.LOG.debug(messages[24] + CollectionUtils
                    .formatMemory(getContext().getMemoryUsage()));

        } catch (Exception e) {

            // The log lists the pixel count, maxAlloc, total work items and work-group count, so
            // failures from oversized buffers can be traced.
            AppLog.LOG.error(messages[19] + e.getMessage()
                    + messages[17] + numPixels + messages[11]
                    + maxAlloc + messages[8] + totalWorkItems
                    + messages[14] + workGroups);
            AppLog.LOG.error(AppLog.getStackTrace(e));
            return scanImage.withStatus(LoadStatus.CREATE_BUFFERS);
        }

        try {
            // Both matrix buffers are created from null matrices, and a CLException from either
            // one gives CREATE_BUFFERS.
            inputBuffer = getContext().createMatrixBuffer((Matrix4) null);
            auxBuffer = getContext().createMatrixBuffer((Matrix4) null);

        } catch (CLException e) {
            AppLog.LOG.error(messages[15] + e.getMessage() + messages[7]
            );
            AppLog.LOG.error(AppLog.getStackTrace(e));
            return scanImage.withStatus(LoadStatus.CREATE_BUFFERS);
        }

        // The abort check comes last, so a cancel during setup returns ABORT instead of SUCCESS.
        if (getSettings().isAborted()) {
            return scanImage.withStatus(LoadStatus.ABORT);
        }

        return scanImage.withStatus(LoadStatus.SUCCESS);
    }

    @Override
    public @NotNull App createSampler() {
        return settings2;
    }

    private static final String[] messages;

    // decodes the packed message strings, two blocks with different keys
    static {
        // Holds up to 25 strings, filled in the order the chunks appear across the two blocks.
        String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The char's code serves as the length of the first chunk. Position starts at -1 so the
        // increment at the top of the loop lands on 0.
        char chunkLength = '%';
        int position = -1;
        int key = 68;
        boolean lastBlock = false;
        while (true) {
            position++;
            if (packed.isEmpty()) break;
            // Each chunk is the chunkLength chars that start at position.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                // Each char is XORed with key ^ mask, with the mask chosen by index mod 7. The key
                // is 68 for the first block and 33 for the second.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, the char at position holds the next chunk's length. The position++ at
            // the loop top then skips past that length char.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The second time a block runs out, decoding stops.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u001f';
            position = -1;
            key = 33;
        }
        messages = decoded;
        extension = messages[12];
        format = ImageFormat.PNG;
    }
}
