/*
 * Runs a staged OpenCL pipeline over scan images. prepare fetches the program and main kernel and
 * sizes a parameter buffer of 20-byte entries and a per-pixel result buffer. It also allocates two
 * matrix buffers. processStage walks the nodes of a KernelLaunch: for each node it uploads a
 * transform matrix and its inverse, packs entries into the shared parameter buffer, and flushes
 * each full buffer through processChunk, which binds arguments and enqueues the main kernel.
 * processMask and convertMask run further kernels that read the buffers left in the fields, so
 * prepare has to succeed first. Results travel back as LoadStatus values, and releaseBuffers frees
 * the shared device buffers together.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import geometry.AngleSpan;
import geometry.Matrix4;
import geometry.Position3;
import geometry.Transform;
import geometry.Vector3;
import geometry.Vertex3;

import imaging.ImageOps;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.function.Supplier;

import app.opencl.DataType;
import com.jogamp.opencl.CLException;
import app.opencl.DeviceBuffer;
import app.opencl.Engine;
import app.opencl.Kernel;

import core.AppSettings;
import core.DemoType;

public abstract class ClPipelineBase {
    /**
     * refineMask passes this to the refine kernel, followed by the two thresholds below.
     */
    private static final int channelCount = 3;
    private static final float threshold = 0.5F;
    private static final float upperThreshold = 0.9F;

    /**
     * The last factor of every matrix product built in runWithTransform; prepare sets it and it
     * may be null.
     */
    @Nullable
    private Transform viewTransform;

    /**
     * Written only by updateScale, which prepare calls with the image width.
     */
    private double scale;

    /**
     * Passed to the main kernel and the convert kernel. prepareInput replaces it only when it is
     * non-negative, and convertMask requires it to be -1 exactly when needsRecompute returns true.
     */
    private int offset = -10;

    /**
     * Device buffers shared by the stages. resultBuffer holds 28 bytes per pixel, and paramBuffer
     * holds 20-byte entries in the layout written by writeEntry. inputBuffer and auxBuffer hold a
     * matrix and its inverse. processMask recreates outputBuffer with one float per pixel.
     */
    protected DeviceBuffer<FloatBuffer> outputBuffer;
    protected DeviceBuffer<ByteBuffer> resultBuffer;
    protected DeviceBuffer<ByteBuffer> paramBuffer;
    protected DeviceBuffer<FloatBuffer> inputBuffer;
    protected DeviceBuffer<FloatBuffer> auxBuffer;

    /**
     * prepare rounds the parameter entry count to a multiple of this, and processChunk passes it
     * to the kernel.
     */
    protected int workGroupSize = 16;
    /**
     * Copied from the settings by prepareInput; processChunk refuses to launch while it is
     * negative.
     */
    private int iterationCount = 0;

    @NotNull
    private final Engine context;

    protected Kernel kernel;
    @NotNull
    private final AppSettings settings;

    /**
     * Used both as the SampleStats constructor argument and as the budget multiplier for every
     * bounding mode except EYE_BASED.
     */
    private static final int sampleCount = 50;

    protected List<KernelLaunch> stages = new ArrayList<>();

    /**
     * Message table read by fixed index throughout the class for log and error text.
     */
    private static final String[] strings;

    // Decodes the string table from two encoded blocks.
    static {
        // Holds 144 entries; the highest index the class reads is 143.
        String[] table = new String[144];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Only the first chunk length comes from this literal. Each later length is read from the
        // data at the position right after the previous chunk.
        char chunkLength = '\u001d';
        // pos starts at -1 so the increment at the top of the loop yields 0. After each chunk, pos
        // lands on the next length character, and the following increment steps past it.
        int pos = -1;
        int key = 85;
        boolean secondBlock = false;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            String chunk = data.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every 7 characters, and each character is XORed with key ^
                // mask. The index restarts at 0 for every chunk.
                switch (index % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            // Interning lets these entries share instances with equal string literals.
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first block runs out, the loop switches to the second block with its own
            // key and starting length. The end of the second block stops the loop.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u001b';
            pos = -1;
            key = 30;
            secondBlock = true;
        }
        strings = table;
    }

    /**
     * Returns 2·tan(π/segments), because 2π/segments/2 reduces to π/segments. For example,
     * segments = 4 gives tan(π/4) = 1, so the result is 2.0. With segments = 0 the double division
     * yields infinity and Math.tan returns NaN.
     */
    public static float fieldOfViewFactor(int segments) {
        return (float) (2.0 * Math.tan(6.283185307179586 / segments / 2.0));
    }

    /**
     * Stores the field-of-view factor and, when a demo type is set, divides it by that effect's
     * scale. Example: width 4 gives 2.0, and with an effect scale of 2 the stored scale is 1.0.
     * The stored value is also returned.
     */
    public double updateScale(int segments) {
        this.scale = fieldOfViewFactor(segments);
        DemoType demoType = this.getSettings().getDemoType();
        if (demoType != null) {
            this.scale = this.getScale() / AppPaths2.getInstance().getEffectSettings(demoType).getScale();
        }

        return this.getScale();
    }

    public Engine getContext() {
        return context;
    }

    public AppSettings getSettings() {
        return settings;
    }

    public double getScale() {
        return scale;
    }

    @Nullable
    public Transform getViewTransform() {
        return viewTransform;
    }

    public void setViewTransform(@Nullable Transform transform) {
        viewTransform = transform;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public List<KernelLaunch> getStages() {
        return stages;
    }

    /**
     * Takes the Engine and AppSettings singletons, so a subclass can only be constructed after
     * both exist; otherwise requireNonNull throws NullPointerException.
     */
    protected ClPipelineBase() {
        this.context = Objects.requireNonNull(Engine.getInstance());
        this.settings = Objects.requireNonNull(AppSettings.getInstance());
    }

    protected void reset() {
        this.releaseBuffers();
    }

    /**
     * Each field is replaced by whatever release returns, so callers see the released state
     * through the fields. The parameter buffer goes through its own method so it can also be
     * dropped alone.
     */
    protected void releaseBuffers() {
        this.inputBuffer = getContext().release(this.inputBuffer);
        this.auxBuffer = getContext().release(this.auxBuffer);
        this.releaseParamBuffer();
        this.resultBuffer = getContext().release(this.resultBuffer);
        this.outputBuffer = getContext().release(this.outputBuffer);
    }

    protected void releaseParamBuffer() {
        this.paramBuffer = getContext().release(this.paramBuffer);
    }

    @NotNull
    protected ScanImage prepare(@Nullable Transform transform, @NotNull ScanImage scan) {
        this.setViewTransform(transform);
        // The context is rebuilt before the program and kernel are looked up, so both come from
        // the current device state.
        if (Engine.isDirty()) {
            this.getContext().reinitialize();
        }

        AppLog.LOG.error(strings[107] + CollectionUtils.formatMemory(this.getContext().getMemoryUsage()));
        CLProgram program = this.getContext().getProgram(strings[19]);
        if (program == null) {
            AppLog.LOG.error(strings[48]);
            return ScanImage.failed(LoadStatus.COMPILE_FAILED);
        }

        this.kernel = this.getContext().getKernel(strings[14]);
        if (this.kernel == null) {
            AppLog.LOG.error(strings[33]);
            return ScanImage.failed(LoadStatus.COMPILE_FAILED);
        }

        // The settings object owns the ray, sample, depth, colour and mask buffers that
        // processChunk checks later. Both steps must succeed for the current demo type.
        if (!this.getSettings().createBuffers()) {
            return ScanImage.failed(LoadStatus.CREATE_BUFFERS);
        }

        if (!this.getSettings().prepareBuffers(this.getSettings().getDemoType())) {
            return ScanImage.failed(LoadStatus.CREATE_BUFFERS);
        }

        BufferedImage image = scan.getImage();
        if (image == null) {
            AppLog.LOG.error(strings[95]);
            return ScanImage.failed(LoadStatus.UNPREPARED);
        }

        // The image width serves as the segment count for the field-of-view factor.
        this.updateScale(image.getWidth());
        int pixelCount = image.getWidth() * image.getHeight();
        // A zero or negative product (including int overflow on huge images) stops here, before
        // any buffer is sized from it.
        if (pixelCount <= 0) {
            AppLog.LOG.error(strings[118]);
            return ScanImage.failed(LoadStatus.UNPREPARED);
        }

        // maxAlloc is a quarter of the device's largest single allocation, capped by the constant.
        // Example: a 512 MiB limit gives 134217728, so maxEntries = 134217728 / 20 = 6710886, and
        // 6710886 / 16 = 419430 groups before globalSize adjusts the count.
        int maxAlloc = (int) Math.min(this.getContext().getDevice().getMaxMemAllocSize() / 4.0F, 2.6786182E08F);
        int maxEntries = maxAlloc / 20;
        int groupCount = this.getContext().globalSize(this.kernel, maxEntries / this.workGroupSize);
        // entryCount is a whole number of work groups, so the parameter buffer capacity is always
        // a multiple of 20 × workGroupSize bytes.
        int entryCount = groupCount * this.workGroupSize;

        try {
            // Each entry is 20 bytes: three floats and two ints, as written by writeEntry. Each
            // pixel gets 28 bytes in the result buffer.
            this.paramBuffer = this.getContext().createBuffer(entryCount, 20, new CLMemory.Mem[]{CLMemory.Mem.READ_ONLY});
            this.resultBuffer = this.getContext().createBuffer(pixelCount, 28, new CLMemory.Mem[]{CLMemory.Mem.READ_WRITE});
            AppLog.LOG.debug(strings[0] + CollectionUtils.formatMemory(this.getContext().getMemoryUsage()));
        } catch (Exception e) {
            AppLog.LOG.error(strings[36] + e.getMessage() + strings[16] + pixelCount + strings[137] + maxAlloc + strings[83] + entryCount + strings[128] + groupCount);
            AppLog.LOG.error(AppLog.stackTrace(e));
            return ScanImage.failed(LoadStatus.CREATE_BUFFERS);
        }

        try {
            // These hold the forward and inverse matrices that runKernel writes before every node.
            this.inputBuffer = this.getContext().createMatrixBuffer(null);
            this.auxBuffer = this.getContext().createMatrixBuffer(null);
        } catch (CLException e) {
            AppLog.LOG.error(strings[142] + e.getMessage() + strings[129]);
            AppLog.LOG.error(AppLog.stackTrace(e));
            return ScanImage.failed(LoadStatus.CREATE_BUFFERS);
        }

        // An abort found at this point still leaves every buffer allocated; releasing them is left
        // to reset or releaseBuffers.
        if (this.getSettings().isAborted()) {
            return ScanImage.failed(LoadStatus.ABORT);
        }

        return scan.withStatus(LoadStatus.SUCCESS);
    }

    private LoadStatus runNode(PipelineNode node) {
        return this.runWithTransform(node.getConfig(), node.getTransform());
    }

    /**
     * Builds one matrix from the node transform, the config transform and the current view
     * transform, in that order, then uploads it through runKernel.
     */
    private LoadStatus runWithTransform(GlobalConfig config, Transform transform) {
        return this.runKernel(new Matrix4(MatrixFactory.multiply(new Transform[]{transform, config.getTransform(false), this.getViewTransform()})));
    }

    /**
     * Writes the matrix into inputBuffer and its inverse into auxBuffer, then issues the write of
     * each buffer. Any exception, including the StageException raised when a write reports false,
     * is logged and reported as CREATE_BUFFERS. The status carried by that exception is not kept.
     * inverse stays null in the log when inversion itself threw.
     */
    private LoadStatus runKernel(Matrix4 matrix) {
        Matrix4 inverse = null;

        try {
            inverse = MatrixFactory.invert(matrix);
            this.getContext().writeMatrix(this.inputBuffer, matrix);
            this.getContext().writeMatrix(this.auxBuffer, inverse);
            if (!this.getContext().write(this.inputBuffer, false)) {
                throw new StageException(strings[138], LoadStatus.EXCEPTION);
            }

            if (!this.getContext().write(this.auxBuffer, false)) {
                throw new StageException(strings[143], LoadStatus.EXCEPTION);
            }
        } catch (Exception e) {
            AppLog.LOG.error(strings[86] + e.getMessage() + strings[121] + this.getViewTransform() + strings[51] + inverse + strings[96] + this.inputBuffer + strings[134] + this.auxBuffer);
            AppLog.LOG.error(AppLog.stackTrace(e));
            return LoadStatus.CREATE_BUFFERS;
        }

        return LoadStatus.SUCCESS;
    }

    /**
     * Chooses a projection for a scene item as seen from eye. Items without valid bounds, and null
     * items, give null. A plain SceneItem gets a point projection. A boxed item gets a frustum
     * aimed at its placed centre, unless its corners cannot be fitted, in which case it also gets
     * a point projection.
     */
    protected static Projection createProjection(SceneItem item, Position3 eye, double distance) {
        if (item instanceof BoxedItem boxed) {
            BoundingBox bounds = boxed.getBounds();
            if (!BoundingBox.isValid(bounds)) {
                return null;
            }

            // The bounds centre is moved by the item's placement, when there is one, so the view
            // aims at where the item actually sits.
            Position3 center = bounds.getCenter();
            Transform placement = boxed.getPlacement().getTransform(false);
            Position3 target = new Position3(center);
            if (placement != null) {
                placement.transform(target);
            }

            Vector3 direction = ViewMath.direction(eye, target);
            Transform view = ViewMath.lookAt(eye, ViewMath.up(), direction);
            AngleSpan span = new AngleSpan();

            // Each corner is placed, moved into view space and measured as an angle off the −z
            // viewing axis.
            for (Vertex3 corner : bounds.getCorners()) {
                if (placement != null) {
                    placement.transform(corner);
                }

                view.transform(corner);
                Vector3 ray = new Vector3(corner);
                ray.normalize();
                // A corner behind the eye cannot be covered by a frustum
                if (corner.z >= 0.0F) {
                    AppLog.LOG.error(strings[139]);
                    return new PointProjection(eye, null, distance);
                }

                AngleSpan angles = new AngleSpan(Math.atan2(ray.x, -ray.z), Math.atan2(ray.y, -ray.z));
                // A span is twice the largest absolute angle, because the frustum is symmetric
                // around the view direction. Example: a view-space corner at (1, 0, −1) gives
                // atan2(1, 1) = π/4, so span.x becomes π/2, which is 90°. The vertical span is
                // capped at π.
                span.x = Math.max(span.x, 2.0 * Math.abs(angles.x));
                span.y = Math.max(span.y, Math.min(Math.PI, 2.0 * Math.abs(angles.y)));
            }

            double limit = 0.9;
            // Beyond 0.9π, which is 162° on either axis, the frustum would be too wide, so a point
            // projection is used instead.
            if (span.x > limit * Math.PI || span.y > limit * Math.PI) {
                return new PointProjection(eye, null, distance);
            }

            AppLog.LOG.debug(String.format(strings[65], span.x * 180.0 / Math.PI, span.y * 180.0 / Math.PI));
            // The half-angles come from the spans, with near and far planes at 0.1 and 600. The
            // entry predicate passed to the projection returns false for every entry.
            Frustum frustum = new Frustum(eye, direction, ViewMath.up(), span.x / 2.0, span.y / 2.0, 0.1, 600.0);
            return new FrustumProjection(frustum, null, distance, 0.0, entry -> false, BoundingMode.PROJECT_BB_BERNARD);
        }

        if (item instanceof SceneItem) {
            return new PointProjection(eye, null, distance);
        }

        return null;
    }

    /**
     * Launches the main kernel over count entries already packed in paramBuffer. Zero or fewer
     * entries succeed without work. Otherwise every buffer and setting the kernel binds is checked
     * in order. The first one missing is reported and yields UNPREPARED, or ABORT when processing
     * was aborted.
     */
    private synchronized LoadStatus processChunk(int count, Dimension size, ErrorReporter reporter) {
        if (count <= 0) {
            return LoadStatus.SUCCESS;
        } else {
            LoadStatus status = LoadStatus.UNPREPARED;
            String reason = "";
            if (this.getSettings() == null) {
                reason = strings[50];
            } else if (this.getSettings().isAborted()) {
                reason = strings[123];
                status = LoadStatus.ABORT;
            } else if (size == null) {
                reason = strings[106];
            } else if (this.iterationCount < 0) {
                reason = strings[91];
            } else if (this.kernel == null) {
                reason = strings[72];
            } else if (this.paramBuffer == null) {
                reason = strings[103];
            } else if (this.outputBuffer == null) {
                reason = strings[12];
            } else if (this.auxBuffer == null) {
                reason = strings[15];
            } else if (this.resultBuffer == null) {
                reason = strings[42];
            } else if (this.getSettings().getRayBuffer() == null) {
                reason = strings[62];
            } else if (this.getSettings().getSampleBuffer() == null) {
                reason = strings[81];
            } else if (this.getSettings().getDepthBuffer() == null) {
                reason = strings[37];
            } else if (this.getSettings().getColorBuffer() == null) {
                reason = strings[94];
            } else {
                status = LoadStatus.SUCCESS;
            }

            if (status != LoadStatus.SUCCESS) {
                reporter.reportError(reason);
                return status;
            } else {
                DeviceBuffer rays = this.getSettings().getRayBuffer();
                StageException failure = null;

                try {
                    // Kernel work already queued is flushed before the arguments are rebound.
                    this.kernel.flush();
                } catch (Exception e) {
                    failure = new StageException(strings[23], LoadStatus.OCL_KERNEL_ERROR, e);
                }

                if (failure == null) {
                    try {
                        // rewind resets the argument index, so the 15 arguments below bind from
                        // position 0. Their order must match the kernel's parameter list.
                        this.kernel.rewind();
                        int width = (int) size.getWidth();
                        int height = (int) size.getHeight();
                        this.kernel.putArg(this.paramBuffer).putInt(count).putInt(this.workGroupSize).putInt(width).putInt(height).putArg(this.outputBuffer).putArg(rays).putInt(this.iterationCount).putInt(this.getOffset()).putArg(this.auxBuffer).putArg(this.getSettings().getSampleBuffer()).putArg(this.resultBuffer).putArg(this.getSettings().getDepthBuffer()).putArg(this.getSettings().getColorBuffer()).putArg(this.getSettings().getMaskBuffer());
                    } catch (Exception e) {
                        failure = new StageException(strings[87], LoadStatus.OCL_KERNEL_ERROR, e);
                    }
                }

                // globalSize is derived from count, not from the buffer capacity, so a partly
                // filled final chunk launches only as many work items as it needs after rounding.
                int globalSize = this.getContext().globalSize(this.kernel, count);
                if (failure == null) {
                    try {
                        // An abort noticed here returns SKIPPED instead of ABORT, and no failure
                        // is reported.
                        if (this.getSettings().isAborted()) {
                            return LoadStatus.SKIPPED;
                        }

                        // The parameter entries are uploaded before the enqueue, so the kernel
                        // reads the chunk just packed.
                        if (!this.getContext().upload(this.paramBuffer)) {
                            throw new Exception(strings[40]);
                        }

                        this.kernel.enqueue(0, globalSize, 0, false);
                    } catch (Exception e) {
                        failure = new StageException(strings[17], LoadStatus.OCL_KERNEL_ERROR, e);
                    }
                }

                if (failure != null) {
                    // The failure report lists every bound size so a mismatched argument can be
                    // spotted from the log alone.
                    reporter.reportFailure(failure.getMessage() + strings[35] + this.paramBuffer.getSize() + strings[113] + count + strings[136] + this.workGroupSize + strings[32] + size.getWidth() + strings[114] + size.getHeight() + strings[115] + this.outputBuffer.getSize() + strings[63] + this.getSettings().getRayBuffer().getSize() + strings[131] + this.iterationCount + strings[125] + this.getOffset() + strings[45] + this.auxBuffer.getSize() + strings[116] + this.getSettings().getSampleBuffer().getSize() + strings[85] + this.resultBuffer.getSize() + strings[58] + this.getSettings().getDepthBuffer().getSize() + strings[60] + this.getSettings().getColorBuffer().getSize() + strings[18] + this.getSettings().getMaskBuffer().getSize(), failure);
                    return failure.getStatus();
                } else {
                    return LoadStatus.SUCCESS;
                }
            }
        }
    }

    /**
     * Builds the float output buffer from a source image with two kernels: the mask kernel reads
     * the image, mask, matrix and sample buffers, and the fill kernel then processes the output
     * alone. Precondition failures default to MASK, or ABORT when processing was aborted.
     */
    protected synchronized LoadStatus processMask(ImageOps source, @NotNull ErrorReporter reporter) {
        Kernel maskKernel = this.getContext().getKernel(strings[68]);
        Kernel fillKernel = this.getContext().getKernel(strings[28]);
        LoadStatus status = LoadStatus.MASK;
        String reason = "";
        if (this.getSettings() == null) {
            reason = strings[34];
        } else if (this.getSettings().isAborted()) {
            reason = strings[120];
            status = LoadStatus.ABORT;
        } else if (maskKernel == null) {
            reason = strings[126];
        } else if (fillKernel == null) {
            reason = strings[82];
        } else if (this.inputBuffer == null) {
            reason = strings[88];
        } else if (this.getSettings().getMaskBuffer() == null) {
            reason = strings[127];
        } else {
            status = LoadStatus.SUCCESS;
        }

        if (status != LoadStatus.SUCCESS) {
            AppLog.LOG.error(strings[43] + reason);
            return status;
        } else if (source == null) {
            reporter.reportError(strings[11]);
            return LoadStatus.UNPREPARED;
        } else if (!source.isLoaded()) {
            reporter.reportError(strings[76]);
            return LoadStatus.UNPREPARED;
        } else {
            int width = source.getWidth();
            int height = source.getHeight();
            int pixelCount = width * height;
            if (pixelCount <= 0) {
                reporter.reportError(strings[38]);
                return LoadStatus.UNPREPARED;
            } else {
                // The mask kernel gets work items for half the pixels, and the fill kernel for all
                // of them. Example: 640×480 is 307200 pixels, so the mask kernel gets 153600
                // before rounding.
                int maskGlobalSize = this.getContext().globalSize(maskKernel, pixelCount / 2);
                int fillGlobalSize = this.getContext().globalSize(fillKernel, pixelCount);
                StageException failure = null;
                // Any output buffer left from a previous call is released first, because a new one
                // is sized to this image below.
                this.outputBuffer = this.getContext().release(this.outputBuffer);
                int sourceCount = ScanProject.getInstance().getSources().size();
                // An empty source list is only logged, and the capacity test below then expects a
                // sample buffer of size 0.
                if (sourceCount == 0) {
                    AppLog.LOG.error(strings[140]);
                }

                // The sample buffer must hold 33 values for every source and layer pair. Example:
                // 2 sources and 3 layers need a capacity of 198.
                if (this.getSettings().getSampleBuffer().getBuffer().capacity() != sourceCount * this.getSettings().getLayers().size() * 33) {
                    reporter.reportError(strings[80]);
                    return LoadStatus.MASK;
                } else {
                    // Uploads the sampler's matrix and inverse into inputBuffer and auxBuffer,
                    // with no node transform; the mask kernel binds inputBuffer.
                    this.runWithTransform(this.createSampler(), null);
                    DeviceBuffer imageBuffer = null;

                    try {
                        BufferedImage image = source.getImage();
                        imageBuffer = this.getContext().createImageBuffer(image, CLMemory.Mem.READ_ONLY);
                        this.outputBuffer = this.getContext().createFloatBuffer(pixelCount, DataType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
                    } catch (Exception e) {
                        failure = new StageException(strings[56], LoadStatus.CREATE_BUFFERS, e);
                    }

                    if (failure == null) {
                        if (imageBuffer == null) {
                            failure = new StageException(strings[70], LoadStatus.MASK);
                        } else if (this.outputBuffer == null) {
                            failure = new StageException(strings[64], LoadStatus.MASK);
                        }
                    }

                    // Both kernels are rebound from argument 0. The output buffer is the first
                    // argument of each, so the fill kernel works on what the mask kernel wrote.
                    if (failure == null) {
                        try {
                            maskKernel.rewind();
                            maskKernel.putArg(this.outputBuffer).putArg(this.resultBuffer).putArg(imageBuffer).putArg(this.getSettings().getMaskBuffer()).putArg(this.inputBuffer).putArg(this.getSettings().getSampleBuffer()).putInt(width).putInt(height);
                            fillKernel.rewind();
                            fillKernel.putArg(this.outputBuffer).putInt(width).putInt(height);
                        } catch (Exception e) {
                            failure = new StageException(strings[71], LoadStatus.MASK, e);
                        }
                    }

                    if (failure == null) {
                        try {
                            maskKernel.flush();
                            // The mask buffer is uploaded after the flush and before the mask
                            // kernel is enqueued.
                            if (!this.getContext().upload(this.getSettings().getMaskBuffer())) {
                                failure = new StageException(strings[78], LoadStatus.OCL_KERNEL_ERROR);
                            } else {
                                maskKernel.enqueue(0, maskGlobalSize, 0);
                            }
                        } catch (Exception e) {
                            failure = new StageException(strings[61], LoadStatus.OCL_KERNEL_ERROR, e);
                        }
                    }

                    if (failure == null) {
                        try {
                            fillKernel.flush();
                            fillKernel.enqueue(0, fillGlobalSize, 0);
                        } catch (Exception e) {
                            failure = new StageException(strings[8], LoadStatus.OCL_KERNEL_ERROR, e);
                        }
                    }

                    if (failure != null) {
                        status = failure.getStatus();
                        reporter.reportError(strings[141] + failure.getMessage() + strings[74] + fillGlobalSize + strings[90] + maskGlobalSize
                                + strings[39] + (this.outputBuffer != null ? this.outputBuffer.getSize() : strings[46])
                                + strings[119] + (this.resultBuffer != null ? this.resultBuffer.getSize() : strings[112])
                                + strings[57] + (this.inputBuffer != null ? this.inputBuffer.getSize() : strings[112])
                                + strings[21] + (this.getSettings().getMaskBuffer() != null ? this.getSettings().getMaskBuffer().getSize() : strings[112])
                                + strings[104] + (imageBuffer != null ? imageBuffer.getSize() : strings[112])
                                + strings[44] + this.getSettings().getSampleBuffer().getSize() + strings[122] + width + strings[101] + height
                                + strings[99] + AppLog.stackTrace(failure.getCause()));
                        // On failure the new output buffer is released, although the field still
                        // refers to it.
                        this.getContext().release(this.outputBuffer);
                    }

                    AppLog.LOG.debug(strings[100]);
                    // The image buffer is released on every path that reaches here, whether or not
                    // a failure occurred.
                    this.getContext().release(imageBuffer);
                    return status;
                }
            }
        }
    }

    @NotNull
    protected abstract App createSampler();

    /**
     * Saves the source image for debugging, then reads the float buffer back with a blocking read
     * and saves a colour-coded copy. Zero is black, +∞ is cyan, −∞ is red, other positives are
     * green, other negatives are yellow, and NaN is gray. Infinities are tested before the sign so
     * they keep their own colours.
     */
    public void uploadImage(DeviceBuffer<FloatBuffer> buffer, ImageOps source) {
        BufferedImage sourceImage = source.getImage();
        ImageUtils.saveDebugImage(sourceImage, strings[59]);
        if (this.getContext().read(buffer, true)) {
            int width = source.getWidth();
            int height = source.getHeight();
            // Type 2 is BufferedImage.TYPE_INT_ARGB, and its size is taken from the source rather
            // than from the buffer.
            BufferedImage image = new BufferedImage(width, height, 2);
            FloatBuffer values = buffer.getBuffer();
            int index = 0;

            for (int total = width * height; index < total; ++index) {
                float value = values.get(index);
                // The buffer is read row by row. Example: with width 640, index 1300 maps to y = 2
                // and x = 20.
                int y = index / width;
                int x = index % width;
                if (value == 0.0F) {
                    image.setRGB(x, y, Color.BLACK.getRGB());
                } else if (value == Float.POSITIVE_INFINITY) {
                    image.setRGB(x, y, Color.CYAN.getRGB());
                } else if (value == Float.NEGATIVE_INFINITY) {
                    image.setRGB(x, y, Color.RED.getRGB());
                } else if (value > 0.0F) {
                    image.setRGB(x, y, Color.GREEN.getRGB());
                } else if (value < 0.0F) {
                    image.setRGB(x, y, Color.YELLOW.getRGB());
                } else if (Float.isNaN(value)) {
                    image.setRGB(x, y, Color.GRAY.getRGB());
                } else {
                    image.setRGB(x, y, Color.PINK.getRGB());
                }
            }

            ImageUtils.saveDebugImage(image, strings[93]);
        }

    }

    /**
     * Runs one launch after prepare: it estimates the expected sample count, streams every node's
     * entries through the parameter buffer and flushes them into the kernel. A scan that is not
     * prepared fails at once. A missing kernel prints the build log and fails with COMPILE_FAILED.
     */
    protected final synchronized ScanImage processStage(KernelLaunch launch, @NotNull ErrorReporter reporter, long budget, ScanImage scan) {
        if (!scan.isPrepared()) {
            return ScanImage.failed(LoadStatus.UNPREPARED);
        } else if (this.kernel != null) {
            SampleStats stats = createTimedResult(launch, budget);
            // With no expected samples, progress is reported as −1.
            if (stats.getSampleCount() == 0L) {
                reporter.accept(-1.0F, Messages.format(strings[41]));
            }

            // Packing starts at position 0. Everything written by writeEntry goes to this same
            // buffer, and the flush supplier rewinds it.
            ByteBuffer buffer = this.paramBuffer.getBuffer();
            buffer.rewind();
            AtomicLong processed = new AtomicLong(0L);
            Supplier<LoadStatus> flush = this.createSupplier(scan.getImage(), reporter, stats, buffer, processed);
            LoadStatus status = this.runStageNodes(launch, flush);
            if (status != LoadStatus.SUCCESS) {
                return ScanImage.failed(status);
            } else {
                // More entries than the estimate only produces a warning; the stage still
                // succeeds.
                if (processed.get() > stats.getSampleCount()) {
                    long processedCount = processed.get();
                    long expectedCount = stats.getSampleCount();
                    reporter.reportWarning(strings[1] + processedCount + "" + expectedCount);
                }

                LoadStatus result;
                if (this.getSettings().isAborted()) {
                    result = LoadStatus.ABORT;
                } else {
                    result = LoadStatus.SUCCESS;
                }

                return scan.withStatus(result);
            }
        } else {
            this.getContext().reportBuildLog();
            reporter.reportError(strings[20]);
            return ScanImage.failed(LoadStatus.COMPILE_FAILED);
        }
    }

    /**
     * Returns the flush step shared by writeEntry and runStageNodes. It turns the packed bytes
     * into an entry count, rewinds the buffer so the next entry starts at 0, adds to the processed
     * total, reports progress and launches processChunk.
     */
    private final Supplier<LoadStatus> createSupplier(@NotNull BufferedImage image, @NotNull ErrorReporter reporter, SampleStats stats, ByteBuffer buffer, AtomicLong processed) {
        return () -> {
            if (this.getSettings().isAborted()) {
                return LoadStatus.ABORT;
            } else {
                int position = buffer.position();
                if (position == 0) {
                    return LoadStatus.SUCCESS;
                } else {
                    // Example: position 4000 gives 200 entries, and if that brings the total to
                    // 200 of 1000 expected samples, progress shows 20%. The percentage is clamped
                    // to 0 to 100.
                    int count = position / 20;
                    buffer.rewind();
                    long total = processed.addAndGet(count);
                    AppLog.LOG.debug(strings[6] + count);
                    reporter.accept(CollectionUtils.clamp(100.0F * total / stats.getSampleCount(), 0.0F, 100.0F), total + Messages.format(strings[110]));
                    return this.processChunk(count, new Dimension(image.getWidth(), image.getHeight()), reporter);
                }
            }
        };
    }

    /**
     * Returns a batch visitor that writes each entry, or only those the filter accepts, into the
     * parameter buffer. It recycles the batch afterwards and returns false once processing has
     * been aborted. A StageException thrown by writeEntry escapes the predicate and skips the
     * recycle.
     */
    private final Predicate<ArrayHelper> createPredicate(ByteBuffer buffer, Supplier<LoadStatus> flush, Predicate<Entry> filter) {
        return (batch) -> {
            EntryBatch entries = (EntryBatch) batch;
            if (filter == null) {
                Iterator iterator = entries.iterator();

                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    this.writeEntry(buffer, flush, entry);
                }
            } else {
                Iterator iterator = entries.iterator();

                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    if (filter.test(entry)) {
                        this.writeEntry(buffer, flush, entry);
                    }
                }
            }

            entries.recycle();
            return !this.getSettings().isAborted();
        };
    }

    /**
     * Appends one 20-byte entry, first flushing a buffer that has less than 20 bytes left. Since
     * the capacity is a whole number of entries, the buffer fills exactly before each flush. A
     * failed flush stops processing and throws, carrying ABORT or the failing status.
     */
    private final void writeEntry(ByteBuffer buffer, Supplier<LoadStatus> flush, Entry entry) {
        int position = buffer.position();
        // Flush the parameter buffer when the next entry does not fit
        if (buffer.capacity() - position < 20) {
            LoadStatus status = flush.get();
            if (status != LoadStatus.SUCCESS) {
                this.getSettings().stopProcessing();
                String message = status == LoadStatus.ABORT ? strings[102] : strings[105] + status;
                throw new StageException(message, status);
            }
        }

        try {
            // The layout here is three floats and two ints. It must match the 20-byte entry size
            // used by prepare and by the flush supplier's position / 20.
            buffer.putFloat(entry.getX()).putFloat(entry.getY()).putFloat(entry.getZ()).putInt(entry.getIndex()).putInt(entry.getFlags());
        } catch (Exception e) {
            throw new StageException(strings[13], LoadStatus.CREATE_BUFFERS, e);
        }
    }

    /**
     * The second predicate writes entries. Because && short-circuits, it runs only on batches the
     * statistics filter accepts.
     */
    private final Predicate<ArrayHelper> andPredicate(Statistics filter, Predicate<ArrayHelper> next) {
        return (batch) -> {
            return filter.test(batch) && next.test(batch);
        };
    }

    /**
     * Processes each node of the launch in order and stops at the first status other than SUCCESS.
     */
    private final LoadStatus runStageNodes(KernelLaunch launch, Supplier<LoadStatus> flush) {
        Iterator iterator = launch.getBuffers().iterator();

        while (iterator.hasNext()) {
            PipelineNode node = (PipelineNode) iterator.next();
            Statistics filter = node.adaptFilter(launch.getFilter());
            LoadStatus status = this.runNode(node);
            if (status != LoadStatus.SUCCESS) {
                return status;
            }

            // This second upload writes into the same inputBuffer and auxBuffer as runNode did.
            // The matrices in place when entries are flushed are therefore those of the target
            // config combined with the launch transform.
            status = this.runWithTransform(node.getTargetConfig(), launch.getTransform());
            if (status != LoadStatus.SUCCESS) {
                return status;
            }

            Predicate predicate = this.createPredicate(this.paramBuffer.getBuffer(), flush, node.entryFilter(null));
            Predicate combined = null;
            if (predicate != null) {
                combined = this.andPredicate(filter, predicate);
            }

            if (predicate != null && combined != null) {
                status = node.forEachBatch(combined);
            } else {
                status = LoadStatus.PROJECTION;
            }

            if (status == LoadStatus.SUCCESS && this.getSettings().isAborted()) {
                status = LoadStatus.ABORT;
            }

            // A failed or aborted node releases every device buffer, so prepare must run again
            // before another stage.
            if (status != LoadStatus.SUCCESS) {
                AppLog.LOG.error(strings[24]);
                this.releaseBuffers();
                return status;
            }

            // Entries remaining from a partly filled buffer are launched here, before the next
            // node's matrices overwrite the matrix buffers.
            status = flush.get();
            if (status != LoadStatus.SUCCESS) {
                AppLog.LOG.error(strings[66]);
                return status;
            }
        }

        return LoadStatus.SUCCESS;
    }

    /**
     * With fromAnchors false, returns the project's nodes. Otherwise it collects a pipeline node
     * from each anchor whose node is a SourceNode and skips other anchors.
     */
    protected final List<PipelineNode> getNodes(boolean fromAnchors) {
        if (!fromAnchors) {
            return ScanProject.getInstance().getNodes();
        } else {
            List nodes = new ArrayList<>();
            Iterator iterator = this.getSettings().getAnchors().iterator();

            while (iterator.hasNext()) {
                Anchor anchor = (Anchor) iterator.next();
                if (anchor.getNode() instanceof SourceNode) {
                    nodes.add(((SourceNode) anchor.getNode()).toPipelineNode());
                }
            }

            return nodes;
        }
    }

    /**
     * Loads sample input and the iteration count. A non-negative offset is replaced:
     * computeSlices() when the sampler is the same instance as the scene's current app, and 0
     * otherwise. A negative offset is passed through unchanged.
     */
    private final LoadStatus prepareInput(SampleIndex index, int offset) {
        App current = index.getScene().getView().getApp();
        App sampler = this.createSampler();
        if (offset >= 0) {
            offset = sampler == current ? this.computeSlices() : 0;
            this.setOffset(offset);
        }

        // A failed load zeroes the iteration count and releases all device buffers.
        if (!this.getSettings().loadSample(index, null, offset)) {
            this.iterationCount = 0;
            this.releaseBuffers();
            return LoadStatus.CREATE_BUFFERS;
        } else {
            this.iterationCount = this.getSettings().getIterationCount();
            // A negative count leaves the buffers allocated, but processChunk will refuse to run.
            if (this.iterationCount < 0) {
                AppLog.LOG.error(strings[22] + this.iterationCount);
                return LoadStatus.CREATE_BUFFERS;
            } else {
                return LoadStatus.SUCCESS;
            }
        }
    }

    protected abstract int computeSlices();

    /**
     * Builds the sample estimate for a launch and times only the construction and the apply step.
     * The budget is multiplied by 4 in EYE_BASED mode and by 50 otherwise. Example: budget 100 in
     * EYE_BASED mode becomes 400.
     */
    private static SampleStats createTimedResult(KernelLaunch launch, long budget) {
        long start = System.currentTimeMillis();
        Statistics filter = launch.getFilter();
        int factor = filter.getMode() == BoundingMode.EYE_BASED ? 4 : sampleCount;
        List nodes = launch.getBuffers();
        long scaledBudget = budget * factor;
        SampleStats stats = new SampleStats(sampleCount, nodes);
        stats.apply(filter);
        long end = System.currentTimeMillis();
        // With a zero total, the stats are returned before the budget is set.
        if (stats.getTotal() == 0L) {
            AppLog.LOG.error(strings[130]);
            return stats;
        }

        stats.setBudget(scaledBudget);
        // Starting at 1 keeps the percentage below finite even when no node has entries. Example:
        // 2,000,000 samples over 7,999,999 entries gives a total of 8,000,000, which is 25%.
        double total = 1.0D;
        Iterator iterator = nodes.iterator();

        while (iterator.hasNext()) {
            PipelineNode node = (PipelineNode) iterator.next();
            total += (double) node.getEntries().countEntries();
        }

        double percent = 100.0F * stats.getSampleCount() / total;
        AppLog.LOG.info(String.format(strings[3], filter.getMode(), stats.getSampleCount() / 1.0E6D, total / 1.0E6D, percent, stats.getRatio(), stats.getTotal() / 1.0E6D, end - start));
        return stats;
    }

    @Deprecated
    public abstract boolean needsRecompute();

    /**
     * Runs the convert kernel to fill an image and a mask image from the result, output and matrix
     * buffers, and reads both back. Precondition failures return UNPREPARED with the reason, or
     * ABORT when processing was aborted. The offset must be −1 exactly when needsRecompute returns
     * true.
     */
    protected final synchronized LoadStatus convertMask(BufferedImage image, BufferedImage maskImage, @NotNull ErrorReporter reporter) {
        LoadStatus status = LoadStatus.UNPREPARED;
        String reason = "";
        if (this.getSettings() == null) {
            reason = strings[29];
        } else if (this.getSettings().isAborted()) {
            reason = strings[124];
            status = LoadStatus.ABORT;
        } else if (image == null) {
            reason = strings[109];
        } else if (maskImage == null) {
            reason = strings[79];
        } else if (this.resultBuffer == null) {
            reason = strings[27];
        } else if (this.outputBuffer == null) {
            reason = strings[25];
        } else if (this.inputBuffer == null) {
            reason = strings[89];
        } else if (this.getSettings().getDepthBuffer() == null) {
            reason = strings[49];
        } else if (this.getSettings().getColorBuffer() == null) {
            reason = strings[111];
        } else if (this.needsRecompute() != (this.getOffset() == -1)) {
            reason = strings[54] + this.getOffset();
        } else {
            status = LoadStatus.SUCCESS;
        }

        if (status != LoadStatus.SUCCESS) {
            reporter.reportError(strings[26] + reason);
            return status;
        } else {
            DeviceBuffer imageBuffer = null;
            DeviceBuffer maskBuffer = null;
            int width = image.getWidth();
            int height = image.getHeight();
            Kernel convertKernel = this.getContext().getKernel(strings[98]);
            if (convertKernel == null) {
                reporter.reportError(strings[97]);
                status = LoadStatus.COMPILE_FAILED;
            }

            int pixelCount = width * height;
            int globalSize = this.getContext().globalSize(convertKernel, pixelCount);

            try {
                // Each buffer holds four unsigned bytes per pixel. Example: a 100×50 image needs
                // 20000 bytes per buffer.
                imageBuffer = this.getContext().createBuffer(pixelCount, DataType.CL_UCHAR, 4, new CLMemory.Mem[]{CLMemory.Mem.WRITE_ONLY});
                maskBuffer = this.getContext().createBuffer(pixelCount, DataType.CL_UCHAR, 4, new CLMemory.Mem[]{CLMemory.Mem.WRITE_ONLY});
            } catch (Exception e) {
                reporter.reportError(strings[4] + e.getMessage() + "\n" + AppLog.stackTrace(e));
                status = LoadStatus.CREATE_BUFFERS;
            }

            if (status == LoadStatus.SUCCESS) {
                try {
                    reporter.reportStatus(strings[133]);
                    convertKernel.rewind();
                    // Ten arguments are bound from position 0, and their order must match the
                    // convert kernel's parameters. The offset goes last.
                    convertKernel.putArg(imageBuffer).putArg(maskBuffer).putArg(this.resultBuffer).putArg(this.outputBuffer).putArg(this.inputBuffer).putInt(width).putInt(height).putArg(this.getSettings().getDepthBuffer()).putArg(this.getSettings().getColorBuffer()).putInt(this.getOffset());
                    convertKernel.enqueue(0, globalSize, 0);
                } catch (Exception e) {
                    reporter.reportError(strings[69] + e.getMessage() + "\n" + AppLog.stackTrace(e) + strings[67] + globalSize + strings[84] + imageBuffer.getSize() + strings[9] + maskBuffer.getSize() + strings[73] + this.resultBuffer.getSize() + strings[55] + this.outputBuffer.getSize() + strings[5] + this.inputBuffer.getSize() + strings[53] + width + strings[10] + height + strings[47] + this.getSettings().getDepthBuffer().getSize() + strings[2] + this.getSettings().getColorBuffer().getSize() + strings[108] + this.getOffset() + strings[77]);
                    reporter.reportException(e);
                    status = LoadStatus.OCL_KERNEL_ERROR;
                }
            }

            if (status == LoadStatus.SUCCESS) {
                AppLog.LOG.debug(strings[92]);

                try {
                    if (image == null) {
                        AppLog.LOG.error(strings[30]);
                    }

                    reporter.reportStatus(strings[31]);
                    // The read-back happens only after a successful enqueue and goes into the
                    // caller's images.
                    this.getContext().readImage(image, imageBuffer);
                    this.getContext().readImage(maskImage, maskBuffer);
                } catch (Exception e) {
                    reporter.reportError(strings[7] + e.getMessage() + "\n" + AppLog.stackTrace(e));
                    status = LoadStatus.DL_BUFFERS;
                }
            }

            // Both temporary buffers are released on every path through the conversion.
            this.getContext().release(imageBuffer);
            this.getContext().release(maskBuffer);
            return status;
        }
    }

    /**
     * Copies the mask image into a read-write device buffer and builds one flag byte per pixel.
     * The flag is 1 for a non-zero pixel and 0 for a zero pixel. It then runs the refine kernel
     * with three channels and the two thresholds and reads the result back into mask.
     */
    private final void refineMask(BufferedImage image, BufferedImage mask, int iterations) {
        Engine engine = Engine.getInstance();
        int width = mask.getWidth();
        int height = mask.getHeight();
        Kernel refineKernel = engine.getKernel(strings[135]);
        int globalSize = engine.globalSize(refineKernel, width * height);
        DeviceBuffer pixelBuffer = null;
        DeviceBuffer flagBuffer = null;

        try {
            pixelBuffer = this.getContext().createImageBuffer(mask, CLMemory.Mem.READ_WRITE);
            // The flag buffer is sized by the rounded global size, so it is at least as long as
            // the pixel count that fills it.
            flagBuffer = engine.createByteBuffer(globalSize, DataType.CL_CHAR, 1, CLMemory.Mem.READ_ONLY);
        } catch (Exception e) {
            AppLog.LOG.error(strings[52] + e.getMessage() + "\n" + AppLog.stackTrace(e));
            this.getContext().release(pixelBuffer);
            this.getContext().release(flagBuffer);
            return;
        }

        IntBuffer pixels = (IntBuffer) pixelBuffer.getBuffer();
        ByteBuffer flags = (ByteBuffer) flagBuffer.getBuffer();

        try {
            // Relative get and put advance both buffers together, so flag i describes pixel i.
            for (int index = 0; index < pixels.capacity(); ++index) {
                flags.put((byte) (pixels.get() == 0 ? 0 : 1));
            }

            if (!engine.write(flagBuffer, false)) {
                throw new Exception(strings[117]);
            }
        } catch (Exception e) {
            AppLog.LOG.error(strings[132] + e.getMessage() + "\n" + AppLog.stackTrace(e));
            return;
        }

        try {
            refineKernel.rewind();
            // Arguments are bound from position 0 in kernel order: pixels, flags, width, height,
            // channel count, lower threshold, upper threshold.
            refineKernel.putArg(pixelBuffer).putArg(flagBuffer).putInt(width).putInt(height).putInt(channelCount).putFloat(threshold).putFloat(upperThreshold);
            refineKernel.enqueue(0, globalSize, 0);
            this.getContext().readImage(mask, pixelBuffer);
        } catch (Exception e) {
            AppLog.LOG.error(strings[75] + e.getMessage() + "\n" + AppLog.stackTrace(e));
            return;
        }

        this.getContext().release(flagBuffer);
        this.getContext().release(pixelBuffer);
    }
}
