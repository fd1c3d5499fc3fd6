/*
 * Renders point clouds on an OpenCL device and turns the results into images. prepareFrame
 * rebuilds the context if needed, fetches the program and main kernel, computes the field of view
 * and allocates the sample, mask and matrix buffers. renderFrame then walks each render item of a
 * group, uploading its matrices, preparing its layer, streaming its filtered points into the
 * 20-byte-per-sample staging buffer and launching the kernel whenever that buffer fills and once
 * after each item. executeWithImage and processImages run further kernels over per-pixel buffers
 * and read the results into BufferedImages. The buffers, kernel, stage and mask index are instance
 * state shared by these calls, so prepareFrame must succeed before the others.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import unnamed.ArrayCombiner;
import geometry.Coordinate;
import geometry.Measurement;
import geometry.Point2d;
import geometry.Transform;
import geometry.Vec3;

import opencl.bench.ClBuffer;
import opencl.bench.ClConstants;
import opencl.bench.ClContext;
import opencl.bench.ClException;
import opencl.bench.ClKernel;

import pointcloud.Canvas;

import settings.AppOptions;
import settings.DemoType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.function.Supplier;

public abstract class ClRenderer {

	/**
	 * View transform stored by prepareFrame; processRequest appends it last when combining
	 * matrices, and it may be null.
	 */
	@Nullable
	private Transform transform = null;

	/**
	 * Set by computeFov from the image width and, when a demo is selected, that demo's scale.
	 */
	private double fov = 0.0F;

	/**
	 * Passed to the render and filter kernels. setupRender replaces it when a group's index is
	 * non-negative. Starting at -10 means processImages' check (isMaskEnabled() against maskIndex
	 * == -1) treats it like any index other than -1 until something sets it.
	 */
	private int maskIndex = -10;

	/**
	 * Float buffer bound by executeKernel and processImages; executeWithImage releases it and
	 * reallocates it with one float per pixel.
	 */
	protected ClBuffer<FloatBuffer> outputBuffer;
	/**
	 * Allocated in prepareFrame with 28 bytes per image pixel and shared by the render, map and
	 * filter kernels.
	 */
	protected ClBuffer<ByteBuffer> maskBuffer;

	/**
	 * Flat sample list, 20 bytes per sample: three floats followed by two ints.
	 */
	protected ClBuffer<ByteBuffer> sampleBuffer;

	/**
	 * runKernelWith writes the combined item-to-world matrix here and its inverse into
	 * resultBuffer, then uploads both.
	 */
	protected ClBuffer<FloatBuffer> inputBuffer;
	protected ClBuffer<FloatBuffer> resultBuffer;

	/**
	 * Local work size used both to round the sample cache size in prepareFrame and as a render
	 * kernel argument.
	 */
	protected int workGroupSize = 16;

	/**
	 * Stage count taken from the settings by setupRender; executeKernel refuses to run while it is
	 * negative, and a failed layer preparation resets it to 0.
	 */
	private int stage = 0;

	@NotNull
	private final ClContext context;

	@NotNull
	private final AppOptions settings;

	/**
	 * Main render kernel fetched in prepareFrame; renderFrame reports a compile failure while it
	 * is null.
	 */
	protected ClKernel kernel;

	private static final int SAMPLE_LIMIT = 50;

	public ClContext getContext() {
		return this.context;
	}

	public AppOptions getSettings() {
		return this.settings;
	}

	public double getFov() {
		return this.fov;
	}

	@Nullable
	public Transform getTransform() {
		return this.transform;
	}

	public void setTransform(@Nullable final Transform transform) {
		this.transform = transform;
	}

	public int getMaskIndex() {
		return this.maskIndex;
	}

	public void setMaskIndex(int anInt) {
		this.maskIndex = anInt;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers are seen by the
	 * renderer.
	 */
	public List<RenderGroup> getPasses() {
		return this.passes;
	}

	private static final int STEP_SIZE = 3;

	private static final float LOW_THRESHOLD = 0.5F;
	private static final float HIGH_THRESHOLD = 0.9F;



	protected List<RenderGroup> passes = new ArrayList<>();

	/**
	 * Message table filled once by the static initializer and indexed by the log and error calls
	 * below.
	 */
	private static final String[] STRINGS;

	/**
	 * requireNonNull throws NullPointerException if either singleton is not available yet, so no
	 * renderer can exist without a context and options.
	 */
	protected ClRenderer() {
		this.context = Objects.requireNonNull(ClContext.getInstance());
		this.settings = Objects.requireNonNull(AppOptions.getInstance());
	}

	protected void release() {
		this.releaseBuffers();
	}

	/**
	 * Each field is reassigned to what releaseBuffer returns, so later null checks in the execute
	 * methods see the released state.
	 */
	protected void releaseBuffers() {
		this.inputBuffer = this.getContext().releaseBuffer(this.inputBuffer);
		this.resultBuffer = this.getContext().releaseBuffer(this.resultBuffer);
		this.releaseSampleBuffer();
		this.maskBuffer = this.getContext().releaseBuffer(this.maskBuffer);
		this.outputBuffer = this.getContext().releaseBuffer(this.outputBuffer);
	}

	protected void releaseSampleBuffer() {
		this.sampleBuffer = this.getContext().releaseBuffer(this.sampleBuffer);
	}

	@NotNull
	protected LoadResult prepareFrame(@Nullable final Transform transform, @NotNull final LoadResult result) {
		this.setTransform(transform);

		// The rebuild must come before getProgram and getKernel so they fetch from the current
		// context.
		if (ClContext.needsRebuild()) {
			this.getContext().rebuild();
		}
		Log.LOG.error(STRINGS[61] + CollectionUtils.toText(this.getContext().getBuffers()));

		CLProgram program = this.getContext().getProgram(STRINGS[45]);

		if (program == null) {
			Log.LOG.error(STRINGS[86]);
			return LoadResult.of(LoadStatus.COMPILE_FAILED);
		}

		this.kernel = this.getContext().getKernel(STRINGS[60]);
		if (this.kernel == null) {
			Log.LOG.error(STRINGS[80]);
			return LoadResult.of(LoadStatus.COMPILE_FAILED);
		}

		if (!this.getSettings().initBuffers()) {
			return LoadResult.of(LoadStatus.CREATE_BUFFERS);
		}

		if (!this.getSettings().prepareDemo(this.getSettings().getDemo())) {
			return LoadResult.of(LoadStatus.CREATE_BUFFERS);
		}

		BufferedImage image = result.getImage();
		if (image == null) {
			Log.LOG.error(STRINGS[91]);
			return LoadResult.of(LoadStatus.UNPREPARED);
		}

		// The field of view is taken from the width alone, before the pixel count is checked.
		computeFov(image.getWidth());

		final int imageSize = image.getWidth() * image.getHeight();
		if (imageSize <= 0) {
			Log.LOG.error(STRINGS[51]);
			return LoadResult.of(LoadStatus.UNPREPARED);
		}

		// Matches the layout writeEntry produces and the division by 20 in the runner: three
		// floats plus two ints.
		final int TEMP_PER_SAMPLE = 20;

		// A quarter of the device's largest single allocation, capped near 267.9 million bytes;
		// with a 512 MiB limit this gives 134217728.
		int maxBuffer = (int) Math.min(this.getContext().getDevice().getMaxMemAllocSize() / 4F, 2.6786182E08F);

		// Continuing that example: 134217728 / 20 = 6710886 entries, and 6710886 / 16 = 419430
		// groups go to getGlobalWorkSize. If it returns that unchanged, cacheSize = 419430 * 16 =
		// 6710880 samples, a whole number of work groups.
		int maxCacheSize = maxBuffer / TEMP_PER_SAMPLE;
		int workAmount = this.getContext().getGlobalWorkSize(this.kernel, maxCacheSize / this.workGroupSize);
		int cacheSize = workAmount * this.workGroupSize;
		try {
			// One 20-byte entry per cached sample, uploaded by executeKernel before each launch.
			this.sampleBuffer = this.getContext().createBuffer(cacheSize, TEMP_PER_SAMPLE, CLMemory.Mem.READ_ONLY);

			// Sized from the image pixel count at 28 bytes each, not from the cache size.
			this.maskBuffer = this.getContext().createBuffer(imageSize, 28, CLMemory.Mem.READ_WRITE);

			Log.LOG.debug(STRINGS[30] + CollectionUtils.toText(this.getContext().getBuffers()));
		} catch (Exception e1) {
			// Logs every size that fed the allocation so an oversized request can be traced.
			Log.LOG.error(STRINGS[125] + e1.getMessage() + STRINGS[117] + imageSize + STRINGS[5] + maxBuffer + STRINGS[43] + cacheSize + STRINGS[141] + workAmount);
			Log.LOG.error(Log.stackTrace(e1));
			return LoadResult.of(LoadStatus.CREATE_BUFFERS);
		}

		try {
			// Created empty; runKernelWith fills them for each render item.
			this.inputBuffer = this.getContext().createMatrixBuffer((ArrayCombiner) null);
			this.resultBuffer = this.getContext().createMatrixBuffer((ArrayCombiner) null);
		} catch (ClException e2) {
			Log.LOG.error(STRINGS[56] + e2.getMessage() + STRINGS[41]);
			Log.LOG.error(Log.stackTrace(e2));
			return LoadResult.of(LoadStatus.CREATE_BUFFERS);
		}

		// The abort flag is only checked after all allocations have been made.
		if (this.getSettings().isAborted()) {
			return LoadResult.of(LoadStatus.ABORT);
		}

		return result.withStatus(LoadStatus.SUCCESS);
	}

	/**
	 * Uploads the matrices for one render item before its points are streamed.
	 */
	private LoadStatus processNode(final RenderItem renderObject) {
		LoadStatus status = this.processRequest(renderObject.getCalculator(), renderObject.getTransform());
		return status;
	}

	/**
	 * Combines, in this order, the item's own transform, the calculator's transform and the
	 * renderer's view transform; executeWithImage passes null as the first one.
	 */
	private LoadStatus processRequest(final Calculator calculator, final Transform transform) {
		final ArrayCombiner t = new ArrayCombiner(MatrixUtil.combine(new Transform[] {
			transform,
			calculator.getTransform(false),
			this.getTransform()
		}));
		return this.runKernelWith(t);
	}

	/**
	 * Inverts the combined matrix, stores matrix and inverse into inputBuffer and resultBuffer,
	 * then uploads both. Any exception on the way, including the RenderException thrown for a
	 * failed upload, is logged and reported as CREATE_BUFFERS, not as the status it carried.
	 */
	private LoadStatus runKernelWith(final ArrayCombiner sourceProjectionRuntimeToAbsoluteMatrix) {
		ArrayCombiner sourceProjectionRuntimeToAbsoluteMatrixInverted = null;
		try {
			sourceProjectionRuntimeToAbsoluteMatrixInverted = MatrixUtil.invert(sourceProjectionRuntimeToAbsoluteMatrix);

			this.getContext().writeMatrix(this.inputBuffer, sourceProjectionRuntimeToAbsoluteMatrix);
			this.getContext().writeMatrix(this.resultBuffer, sourceProjectionRuntimeToAbsoluteMatrixInverted);

			boolean writeOK = this.getContext().writeBuffer(this.inputBuffer, false);
			if (!writeOK) {
				throw new RenderException(STRINGS[17], LoadStatus.EXCEPTION);
			}
			writeOK = this.getContext().writeBuffer(this.resultBuffer, false);
			if (!writeOK) {
				throw new RenderException(STRINGS[111], LoadStatus.EXCEPTION);
			}

		} catch (Exception e) {
			Log.LOG.error(STRINGS[68] + e.getMessage() + STRINGS[118] + this.getTransform() + STRINGS[25] + sourceProjectionRuntimeToAbsoluteMatrixInverted + STRINGS[119] + this.inputBuffer + STRINGS[52] + this.resultBuffer);

			Log.LOG.error(Log.stackTrace(e));
			return LoadStatus.CREATE_BUFFERS;
		}
		return LoadStatus.SUCCESS;
	}

	/**
	 * Returns 2 * tan(π / width). For a width of 360 that is 2 * tan(π/360) ≈ 2 * 0.008727 ≈
	 * 0.017454.
	 */
	public static float tanHalfAngle(final int pixelWidthOfImage) {
		final double fovRad = 2.0D * Math.tan(2.0D * Math.PI / pixelWidthOfImage / 2D);
		return (float) fovRad;
	}

	/**
	 * Stores the value from tanHalfAngle, then divides it by the selected demo's scale; with width
	 * 360 and scale 2 the stored fov is about 0.008727.
	 */
	public double computeFov(final int pixelWidthOfImage) {
		this.fov = ClRenderer.tanHalfAngle(pixelWidthOfImage);
		final DemoType demo = this.getSettings().getDemo();
		if (demo != null)
			this.fov = this.getFov() / this.getSettings().getDemoProfile(demo).getScale();
		return this.getFov();
	}

	/**
	 * Picks a strategy from a node's bounding box. An invalid box returns null, and so does an
	 * object that is not a SceneNode. A group whose box stays clearly in front of the camera and
	 * within 162 degrees on each axis gets a ProjectionStrategy over a CuboidMapper; everything
	 * else gets a FallbackStrategy.
	 */
	protected static RenderStrategy createStrategy(final SceneNode object, final Coordinate camWC, final double fovRad) {
		RenderStrategy projection = null;

		if (GroupItem2.class.isInstance(object)) {
			GroupItem2 cloudObject = (GroupItem2) object;

			final Bounds box = cloudObject.getBounds();

			if (!Bounds.isValid(box)) {
				return projection;
			}

			// The center is copied so that transforming it into item coordinates leaves the box's
			// own center untouched.
			Coordinate centerWC = box.getCenter();

			Transform itemToWorldTransform = cloudObject.getPose().toTransform(false);

			Coordinate centerIC = new Coordinate(centerWC);
			if (itemToWorldTransform != null)
				itemToWorldTransform.transform(centerIC);

			// viewDir in item space
			Vec3 viewDirICS = VectorMath.direction(camWC, centerIC);

			// Camera frame built from the camera position, the global up vector and the direction
			// to the item's center.
			Transform itemICS2CameraCSTransform = VectorMath.lookAt(camWC, VectorMath.up(), viewDirICS);

			Point2d maxAngle = new Point2d();

			for (Measurement cornerWC : box.getCorners()) {
				// cornerIC refers to the same object as cornerWC, so the transforms below act on
				// the corner obtained from getCorners.
				Measurement cornerIC = cornerWC; // For clarification

				if (itemToWorldTransform != null)
					itemToWorldTransform.transform(cornerIC);

				itemICS2CameraCSTransform.transform(cornerIC);

				Vec3 cornerCS = new Vec3(cornerIC);

				cornerCS.normalize();

				// atan2 against -z measures the angle from the camera's viewing axis along -z, so
				// a corner straight ahead gives 0 on both axes.
				double greatCircleHalfAngleX = Math.atan2(cornerCS.x, -cornerCS.z);
				double greatCircleHalfAngleY = Math.atan2(cornerCS.y, -cornerCS.z);

				Point2d angle = new Point2d(greatCircleHalfAngleX, greatCircleHalfAngleY);

				// Corners behind the camera cannot be projected onto the bounding box
				if (cornerIC.z >= 0) {
					Log.LOG.error(STRINGS[94]);
					return new FallbackStrategy(camWC, null, fovRad);
				}

				// Stores full opening angles, twice the half angles; the vertical one is capped at
				// π.
				maxAngle.x = Math.max(maxAngle.x, 2.0F * Math.abs(angle.x));
				maxAngle.y = Math.max(maxAngle.y, Math.min(Math.PI, 2.0F * Math.abs(angle.y)));
			}

			// 0.9 * π is 162 degrees; a corner with a half angle of 85 degrees gives a full angle
			// of 170, which exceeds it and selects the fallback.
			double edgeWarn = 0.90D;

			if ((maxAngle.x > (edgeWarn * Math.PI)) || (maxAngle.y > (edgeWarn * Math.PI))) {
				projection = new FallbackStrategy(camWC, null, fovRad);
			} else {
				Log.LOG.debug(String.format(STRINGS[108], Double.valueOf(maxAngle.x * 180.0D / Math.PI), Double.valueOf(maxAngle.y * 180.0D / Math.PI)));
				// The mapper gets half angles again, with near and far planes of 0.1 and 600.
				CuboidMapper map = new CuboidMapper(camWC, viewDirICS, VectorMath.up(), maxAngle.x / 2.0D, maxAngle.y / 2.0D, 0.1D, 600.0D);
				projection = new ProjectionStrategy(map, null, fovRad, 0, node -> false, ProjectionType.PROJECT_BB_BERNARD);
			}
		} else if (SceneNode.class.isInstance(object)) {
			projection = new FallbackStrategy(camWC, null, fovRad);
		}
		return projection;
	}

	/**
	 * Renders sampleCount entries already in the sample buffer. A count of zero or less returns
	 * SUCCESS without work. Otherwise it checks every prerequisite, binds the arguments, uploads
	 * the sample buffer and enqueues the kernel. Each stage runs only if the previous one left no
	 * exception, and a failure is reported with every buffer size.
	 */
	private synchronized LoadStatus executeKernel(final int sampleCount, final Dimension imageSize, final ExportListener listener) {
		if (sampleCount <= 0) {
			return LoadStatus.SUCCESS;
		}

		String reason = ""; //$NON-NLS-1$
		LoadStatus loadStatus = LoadStatus.UNPREPARED;
		// The first missing prerequisite supplies the reason; an abort yields ABORT, while any
		// other gap yields UNPREPARED.
		if (this.getSettings() == null) {
			reason = STRINGS[98];
		} else if (this.getSettings().isAborted()) {
			reason = STRINGS[48];
			loadStatus = LoadStatus.ABORT;
		} else if (imageSize == null) {
			reason = STRINGS[37];
		} else if (this.stage < 0) {
			reason = STRINGS[69];
		} else if (this.kernel == null) {
			reason = STRINGS[101];
		} else if (this.sampleBuffer == null) {
			reason = STRINGS[88];
		} else if (this.outputBuffer == null) {
			reason = STRINGS[34];
		} else if (this.resultBuffer == null) {
			reason = STRINGS[89];
		} else if (this.maskBuffer == null) {
			reason = STRINGS[42];
		} else if (this.getSettings().getTransformationBuffer() == null) {
			reason = STRINGS[81];
		} else if (this.getSettings().getMaskSetBuffer() == null) {
			reason = STRINGS[10];
		} else if (this.getSettings().getColorBuffer() == null) {
			reason = STRINGS[1];
		} else if (this.getSettings().getMorphologyBuffer() == null) {
			reason = STRINGS[11];
		} else {
			loadStatus = LoadStatus.SUCCESS;
		}

		if (loadStatus != LoadStatus.SUCCESS) {
			listener.reportError(reason);
			return loadStatus;
		}

		RenderException exception = null;

		final ClBuffer<FloatBuffer> transformationBuffer = this.getSettings().getTransformationBuffer();

		try {
			this.kernel.prepare();
		} catch (Exception e) {
			exception = new RenderException(STRINGS[79], LoadStatus.OCL_KERNEL_ERROR, e);
		}

		if (exception == null) {
			try {
				this.kernel.resetArguments();

				final int width = (int) imageSize.getWidth();
				final int height = (int) imageSize.getHeight();

				// Fifteen arguments whose order must match the kernel's parameter list: samples,
				// count, work group size, width, height, output, transformation, stage, mask
				// index, result, mask set, mask, color, morphology and target image.
				this.kernel.putBuffer(this.sampleBuffer).putInt(sampleCount).putInt(this.workGroupSize).putInt(width).putInt(height).putBuffer(this.outputBuffer).putBuffer(transformationBuffer).putInt(this.stage).putInt(this.getMaskIndex()).putBuffer(this.resultBuffer).putBuffer(this.getSettings().getMaskSetBuffer()).putBuffer(this.maskBuffer).putBuffer(this.getSettings().getColorBuffer()).putBuffer(this.getSettings().getMorphologyBuffer())
				.putBuffer(this.getSettings().getTargetImageBuffer());
			} catch (Exception e) {
				exception = new RenderException(STRINGS[3], LoadStatus.OCL_KERNEL_ERROR, e);
			}
		}

		// The global size is derived from the number of samples actually in the buffer this time,
		// not from the cache size.
		int globalWorkSize = this.getContext().getGlobalWorkSize(this.kernel, sampleCount);

		if (exception == null) {
			try {
				// An abort noticed at this point returns SKIPPED instead of ABORT.
				if (this.getSettings().isAborted()) {
					return LoadStatus.SKIPPED;
				}

				// The buffer is uploaded just before each launch because the runner refills the
				// same host buffer between launches.
				if (!this.getContext().uploadBuffer(this.sampleBuffer)) {
					throw new Exception(STRINGS[107]);
				}
				this.kernel.enqueue(0, globalWorkSize, 0, false);
			} catch (Exception e) {
				exception = new RenderException(STRINGS[39], LoadStatus.OCL_KERNEL_ERROR, e);
			}
		}

		if (exception != null) {
			listener.reportFailure(exception.getMessage() + STRINGS[136] + this.sampleBuffer.getSizeInBytes() + STRINGS[93] + sampleCount + STRINGS[20] + this.workGroupSize + STRINGS[132] + imageSize.getWidth() + STRINGS[106] + imageSize.getHeight() + STRINGS[9] + this.outputBuffer.getSizeInBytes() + STRINGS[74] + this.getSettings().getTransformationBuffer().getSizeInBytes() + STRINGS[122] + this.stage + STRINGS[64] + this.getMaskIndex() + STRINGS[75] + this.resultBuffer
					.getSizeInBytes()
					+ STRINGS[96] + this.getSettings().getMaskSetBuffer().getSizeInBytes() + STRINGS[57] + this.maskBuffer.getSizeInBytes() + STRINGS[55] + this.getSettings().getColorBuffer().getSizeInBytes() + STRINGS[58] + this.getSettings().getMorphologyBuffer().getSizeInBytes()
					+ STRINGS[139] + this.getSettings().getTargetImageBuffer().getSizeInBytes(), exception);

			return exception.getStatus();
		}

		return LoadStatus.SUCCESS;
	}

	/**
	 * Checks that the map and gap kernels and their inputs are present, checks the mask set size,
	 * then uploads the target layer's matrices and rebuilds outputBuffer with one float per pixel.
	 * It runs the map kernel over half the pixel count, then the gap kernel over every pixel. On
	 * success outputBuffer stays allocated for processImages; the source image buffer is always
	 * released.
	 */
	protected synchronized LoadStatus executeWithImage(final Canvas targetImage, @NotNull final ExportListener listener) {
		String problemMsg = ""; //$NON-NLS-1$

		final ClKernel mapKernel = this.getContext().getKernel(STRINGS[36]);
		final ClKernel innerGapKernel = this.getContext().getKernel(STRINGS[116]);

		// Missing kernels or buffers keep this MASK status; only an abort changes it to ABORT.
		LoadStatus loadStatus = LoadStatus.MASK;

		if (this.getSettings() == null) {
			problemMsg = STRINGS[27];
		} else if (this.getSettings().isAborted()) {
			problemMsg = STRINGS[4];
			loadStatus = LoadStatus.ABORT;
		} else if (mapKernel == null) {
			problemMsg = STRINGS[2];
		} else if (innerGapKernel == null) {
			problemMsg = STRINGS[38];
		} else if (this.inputBuffer == null) {
			problemMsg = STRINGS[28];
		} else if (this.getSettings().getTargetImageBuffer() == null) {
			problemMsg = STRINGS[0];
		} else {
			loadStatus = LoadStatus.SUCCESS;
		}

		if (loadStatus != LoadStatus.SUCCESS) {
			Log.LOG.error(STRINGS[87] + problemMsg);
			return loadStatus;
		}

		RenderException exception = null;

		// Problems with the canvas itself are reported through the listener and return UNPREPARED.
		if (targetImage == null) {
			listener.reportError(STRINGS[138]);
			return LoadStatus.UNPREPARED;
		}
		if (!targetImage.hasImage()) {
			listener.reportError(STRINGS[54]);
			return LoadStatus.UNPREPARED;
		}

		final int sourceWidth = targetImage.getWidth();
		final int sourceHeight = targetImage.getHeight();

		final int sourceSize = sourceWidth * sourceHeight;
		if (sourceSize <= 0) {
			listener.reportError(STRINGS[33]);
			return LoadStatus.UNPREPARED;
		}

		// For a 640 x 480 canvas: 307200 pixels, so 153600 map items and 307200 gap items are
		// requested from getGlobalWorkSize.
		int numberOfSamples = sourceSize / 2;
		final int generalKernelWorkItems = this.getContext().getGlobalWorkSize(mapKernel, numberOfSamples);
		final int holeFillerKernelItems = this.getContext().getGlobalWorkSize(innerGapKernel, sourceSize);

		// The previous output buffer is released before a new one of the current size is created.
		this.outputBuffer = this.getContext().releaseBuffer(this.outputBuffer);

		final int size = AppContext4.getInstance().getMaskSources().size();

		// Zero mask sources are only logged; the capacity check below then requires an empty mask
		// set buffer.
		if (size == 0) {
			Log.LOG.error(STRINGS[26]);
		}

		// The mask set buffer must hold 33 values for each source and mask pair; 2 sources and 3
		// masks need a capacity of 198.
		if (this.getSettings().getMaskSetBuffer().getBuffer().capacity() != size * this.getSettings().getMasks().size() * 33) {
			listener.reportError(STRINGS[29]);
			return LoadStatus.MASK;
		}
		// Fills inputBuffer with the target layer's transform combined with the view transform for
		// the map kernel; the returned status is not checked.
		this.processRequest(this.getTargetLayer(), null);

		ClBuffer<FloatBuffer> sourceImageBuffer = null;
		try {
			BufferedImage bimg = targetImage.getImage();
			sourceImageBuffer = this.getContext().createImageBuffer(bimg, CLMemory.Mem.READ_ONLY);
			this.outputBuffer = this.getContext().createFloatBuffer(sourceSize, ClConstants.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
		} catch (Exception e) {
			exception = new RenderException(STRINGS[131], LoadStatus.CREATE_BUFFERS, e);
		}

		// A creation call that returns null without throwing is still treated as a MASK failure.
		if ((exception == null) && (sourceImageBuffer == null)) {
			exception = new RenderException(STRINGS[129], LoadStatus.MASK);
		}

		if ((exception == null) && (this.outputBuffer == null)) {
			exception = new RenderException(STRINGS[15], LoadStatus.MASK);
		}

		if (exception == null) {
			try {
				mapKernel.resetArguments();

				mapKernel.putBuffer(this.outputBuffer).putBuffer(this.maskBuffer).putBuffer(sourceImageBuffer).putBuffer(this.getSettings().getTargetImageBuffer()).putBuffer(this.inputBuffer).putBuffer(this.getSettings().getMaskSetBuffer()).putInt(sourceWidth).putInt(sourceHeight);

				innerGapKernel.resetArguments();
				innerGapKernel.putBuffer(this.outputBuffer).putInt(sourceWidth).putInt(sourceHeight);
			} catch (Exception e) {
				exception = new RenderException(STRINGS[126], LoadStatus.MASK, e);
			}
		}

		if (exception == null) {
			try {
				mapKernel.prepare();
				// The target image buffer must be on the device before the map kernel reads it.
				if (!this.getContext().uploadBuffer(this.getSettings().getTargetImageBuffer())) {
					exception = new RenderException(STRINGS[50], LoadStatus.OCL_KERNEL_ERROR);
				} else {
					mapKernel.execute(0, generalKernelWorkItems, 0);
				}
			} catch (Exception e) {
				exception = new RenderException(STRINGS[70], LoadStatus.OCL_KERNEL_ERROR, e);
			}
		}

		// The gap kernel runs only after the map kernel succeeded, because both work on
		// outputBuffer.
		if (exception == null) {
			try {
				innerGapKernel.prepare();
				innerGapKernel.execute(0, holeFillerKernelItems, 0);
			} catch (Exception e) {
				exception = new RenderException(STRINGS[135], LoadStatus.OCL_KERNEL_ERROR, e);
			}
		}

		if (exception != null) {
			loadStatus = exception.getStatus();
			final String exceptionMsg = STRINGS[120] + exception.getMessage() + STRINGS[83] + holeFillerKernelItems + STRINGS[95] + generalKernelWorkItems + STRINGS[85] + (this.outputBuffer != null ? this.outputBuffer.getSizeInBytes() : STRINGS[92])
					+ STRINGS[76] + (this.maskBuffer != null ? this.maskBuffer.getSizeInBytes() : STRINGS[127]) + STRINGS[63] + (this.inputBuffer != null ? this.inputBuffer.getSizeInBytes() : STRINGS[127]) + STRINGS[16] + (this.getSettings().getTargetImageBuffer() != null ? this.getSettings().getTargetImageBuffer().getSizeInBytes() : STRINGS[127]) + STRINGS[65] + (sourceImageBuffer != null ? sourceImageBuffer.getSizeInBytes() : STRINGS[127]) + STRINGS[14] + this.getSettings().getMaskSetBuffer().getSizeInBytes()
					+ STRINGS[77] + sourceWidth + STRINGS[72] + sourceHeight + STRINGS[49] + Log.stackTrace(exception.getCause());

			listener.reportError(exceptionMsg);

			// On failure the output buffer is released before the temporary source buffer below.
			this.getContext().releaseBuffer(this.outputBuffer);
		}
		Log.LOG.debug(STRINGS[59]);

		this.getContext().releaseBuffer(sourceImageBuffer);

		return loadStatus;
	}

	@NotNull
	protected abstract Project getTargetLayer();

	/**
	 * Saves the image of the canvas and a color-coded image of the values read back from the given buffer.
	 *
	 * @param maskBuffer the buffer to read back
	 * @param targetImage the canvas the buffer belongs to
	 */
	public void readBackImage(final ClBuffer<FloatBuffer> maskBuffer, final Canvas targetImage) {
		ImageFiles.save(targetImage.getImage(), STRINGS[110]);

		// If the read fails, only the canvas image has been saved.
		if (!this.getContext().readBuffer(maskBuffer, true))
			return;

		int sourceWidth = targetImage.getWidth();
		int sourceHeight = targetImage.getHeight();

		BufferedImage outputImage = new BufferedImage(sourceWidth, sourceHeight, BufferedImage.TYPE_INT_ARGB);

		FloatBuffer maskBufferSamples = maskBuffer.getBuffer();

		// Pixels are read in row-major order; with a width of 100, index 250 maps to x = 50, y =
		// 2.
		for (int i = 0; i < (sourceWidth * sourceHeight); i++) {
			float color = maskBufferSamples.get(i);
			int y = i / sourceWidth;
			int x = i % sourceWidth;

			if (color == 0) {
				outputImage.setRGB(x, y, Color.BLACK.getRGB());
			} else if (color == Float.POSITIVE_INFINITY) {
				outputImage.setRGB(x, y, Color.CYAN.getRGB());
			} else if (color == Float.NEGATIVE_INFINITY) {
				outputImage.setRGB(x, y, Color.RED.getRGB());
			} else if (color > 0) {

				outputImage.setRGB(x, y, Color.GREEN.getRGB());
			} else if (color < 0) {
				outputImage.setRGB(x, y, Color.YELLOW.getRGB());
			} else if (Float.isNaN(color)) {
				outputImage.setRGB(x, y, Color.GRAY.getRGB());
			} else {
				outputImage.setRGB(x, y, Color.PINK.getRGB());
			}
		}
		ImageFiles.save(outputImage, STRINGS[53]);
	}

	/**
	 * Requires a prepared LoadResult and a kernel. It builds a sampler for the group, rewinds the
	 * sample buffer, creates the flush runner and runs every pass. It warns if more points were
	 * drawn than the sampler counted. A pass failure returns that status alone; otherwise the
	 * caller's result comes back with SUCCESS, or ABORT if an abort was requested.
	 */
	protected final synchronized LoadResult renderFrame(final RenderGroup cachedPasses, @NotNull final ExportListener listener, final long maxNumberOfSamples, final LoadResult loadResult) {
		LoadStatus status;

		if (!loadResult.isPrepared()) {
			return LoadResult.of(LoadStatus.UNPREPARED);
		}

		if (this.kernel == null) {
			this.getContext().printState();

			listener.reportError(STRINGS[105]);
			return LoadResult.of(LoadStatus.COMPILE_FAILED);
		}

		final SampleTracker sampler = ClRenderer.createSampler(cachedPasses, maxNumberOfSamples);

		// An empty sample only reports progress -1; rendering still proceeds.
		if (sampler.getSampleCount() == 0L) {
			listener.accept(-1.0F, Messages.get(STRINGS[6], new Object[0]));
		}

		final ByteBuffer bb = this.sampleBuffer.getBuffer();
		// Writing starts at offset 0 because the runner reads the buffer position as the fill
		// count.
		bb.rewind();

		// Mutable counter captured by the runner lambda and accumulated over every flush.
		final AtomicLong drawnPoints = new AtomicLong(0);

		final BufferedImage sourceImage = loadResult.getImage();

		final Supplier<LoadStatus> passRenderer = this.createRunner(sourceImage, listener, sampler, bb, drawnPoints);

		status = this.runPasses(cachedPasses, passRenderer);

		if (status != LoadStatus.SUCCESS)
			return LoadResult.of(status);

		if (drawnPoints.get() > sampler.getSampleCount()) {
			final long got = drawnPoints.get();
			final long expected = sampler.getSampleCount();
			listener.reportWarning(STRINGS[40] + got + "" + expected);
		}

		status = this.getSettings().isAborted() ? LoadStatus.ABORT : LoadStatus.SUCCESS;

		final LoadResult rendered = loadResult.withStatus(status);
		return rendered;
	}

	/**
	 * Each call flushes the staging buffer: the fill count is position / 20, the buffer is rewound
	 * for reuse, and the running total feeds the progress report before executeKernel renders the
	 * batch. For example, position 2000 gives 100 samples, and a total of 300 out of 400 reports
	 * 75 percent.
	 */
	private final Supplier<LoadStatus> createRunner(@NotNull final BufferedImage sourceImage, @NotNull final ExportListener listener, final SampleTracker sampler, final ByteBuffer bb, final AtomicLong drawnPoints) {
		return () -> {
			if (this.getSettings().isAborted())
				return LoadStatus.ABORT;

			int drawnSamples = bb.position();

			// Nothing written since the last flush means there is nothing to render.
			if (drawnSamples == 0)
				return LoadStatus.SUCCESS;

			// 20 bytes per sample entry
			drawnSamples = drawnSamples / 20;
			bb.rewind();

			final long samplesWrittenSoFar = drawnPoints.addAndGet(drawnSamples);
			Log.LOG.debug(STRINGS[112] + drawnSamples);

			final float progress = CollectionUtils.clamp(100.0F * samplesWrittenSoFar / sampler.getSampleCount(), 0, 100);
			listener.accept(progress, samplesWrittenSoFar + Messages.get(STRINGS[18], new Object[0]));

			return this.executeKernel(drawnSamples, // Num samples to grab from cache
					new Dimension(sourceImage.getWidth(), sourceImage.getHeight()), listener);

		};
	}

	private final Predicate<PointCloudNode> createFilter(final ByteBuffer bb, final Supplier<LoadStatus> passRenderer, final Predicate<PageUtil> filter) {
		// Each node is cast to Branch and its points are written, through the optional point
		// filter when one is given. The node is then unloaded. The predicate returns false once an
		// abort has been requested.
		Predicate<PointCloudNode> forEach = node -> {

			final Branch biggerCloud = (Branch) node;

			if (filter == null) {
				for (final PageUtil point : biggerCloud) {
					this.writeEntry(bb, passRenderer, point);
				}
			} else {
				for (final PageUtil point : biggerCloud) {
					final boolean addPoint = filter.test(point);
					if (!addPoint)
						continue;

					this.writeEntry(bb, passRenderer, point);
				}
			}

			// The points have already been copied into the byte buffer, so the node can be
			// unloaded here.
			biggerCloud.unload();

			return !this.getSettings().isAborted();
		};
		return forEach;
	}

	/**
	 * Writes a buffer entry to the byte buffer, but may trigger a full buffer render if less space is available.
	 *
	 * @param bb a byte buffer output
	 * @param passRenderer renders the samples collected so far
	 * @param point a point
	 */
	private final void writeEntry(final ByteBuffer bb, final Supplier<LoadStatus> passRenderer, final PageUtil point) {
		final int position = bb.position();
		// With fewer than 20 bytes left, the runner renders and rewinds the buffer first. For a
		// 100-byte buffer, the sixth entry starts at position 100 and triggers that flush.
		if ((bb.capacity() - position) < 20) { // have to render first
			final LoadStatus passResult = passRenderer.get();

			// A failed flush aborts the settings and throws, which ends the traversal of the item.
			if (passResult != LoadStatus.SUCCESS) {
				this.getSettings().abort();
				throw new RenderException(
						passResult == LoadStatus.ABORT ? STRINGS[130] : STRINGS[35] + passResult, passResult);
			}
		}

		try {
			// Three floats and two ints make one 20-byte entry, the size assumed by the capacity
			// check and by the runner.
			bb.putFloat(point.getX()).putFloat(point.getY()).putFloat(point.getZ());

			bb.putInt(point.getColor()).putInt(point.getFlags());
		} catch (Exception e) {
			throw new RenderException(STRINGS[82], LoadStatus.CREATE_BUFFERS, e);
		}

	}

	private final Predicate<PointCloudNode> andFilter(final NodeFilter filter, final Predicate<PointCloudNode> forEach) {
		// The node filter is tested first, so a rejected node is never iterated or unloaded by
		// forEach.
		return b -> {
			if (!filter.test(b)) {
				return false;
			}

			return forEach.test(b);
		};
	}

	/**
	 * Handles each item in turn: upload its matrices, prepare its layer and mask, stream its
	 * filtered points, then flush the remaining samples. Flushing at the end of each item means
	 * its samples are rendered with its own matrices and layer before the next processNode
	 * replaces them. The first non-success status stops the loop; a failed or aborted traversal
	 * also releases all buffers.
	 */
	private final LoadStatus runPasses(final RenderGroup cachedPasses, final Supplier<LoadStatus> passRenderer) {
		LoadStatus status;

		for (final RenderItem d : cachedPasses.getItems()) {

			final NodeFilter filter = d.getFilter(cachedPasses.getFilter());

			status = this.processNode(d);
			if (status != LoadStatus.SUCCESS)
				return status;

			status = this.setupRender(d.getLayer(), cachedPasses.getMaskIndex());

			if (status != LoadStatus.SUCCESS)
				return status;

			// The item's point filter may be null, in which case createFilter writes every point
			// of each accepted node.
			Predicate<PointCloudNode> forEach = this.createFilter(this.sampleBuffer.getBuffer(), passRenderer, d.getPointFilter((PointCloudNode) null));

			Predicate<PointCloudNode> filtered = null;
			if (forEach != null) {
				filtered = this.andFilter(filter, forEach);
			}

			if ((forEach != null) && (filtered != null)) {
				status = d.traverse(filtered);
			} else {
				status = LoadStatus.PROJECTION;
			}

			if ((status == LoadStatus.SUCCESS) && this.getSettings().isAborted()) {
				status = LoadStatus.ABORT;
			}

			if (status != LoadStatus.SUCCESS) {
				Log.LOG.error(STRINGS[47]);
				this.releaseBuffers();
				return status;
			}

			// Renders the partial batch left in the buffer after the traversal.
			status = passRenderer.get();

			if (status != LoadStatus.SUCCESS) {
				Log.LOG.error(STRINGS[46]);
				return status;
			}
		}

		return LoadStatus.SUCCESS;
	}

	/**
	 * With false, returns the application context's list; with true, collects one item per layer
	 * entry whose content is a RenderItemProvider, in layer order, skipping any other content.
	 */
	protected final List<RenderItem> getRenderItems(final boolean fromLayers) {
		if (!fromLayers) {
			return AppContext4.getInstance().getRenderItems();
		}
		List<RenderItem> list = new ArrayList<>();
		for (final LayerEntry entry : this.getSettings().getLayerEntries()) {
			if (entry.getContent() instanceof RenderItemProvider) {
				list.add(((RenderItemProvider) entry.getContent()).getRenderItem());
			}
		}
		return list;
	}

	/**
	 * For a non-negative group index, the renderer's mask index becomes getOwnMaskIndex() when the
	 * layer belongs to the target project and 0 otherwise. The layer is then prepared with that
	 * index. If preparation fails, the stage is reset and all buffers are released; a negative
	 * stage count fails without releasing them.
	 */
	private final LoadStatus setupRender(final LayerNode layer, int maskIndex) {
		final Project layerProject = layer.getDocument().getView().getProject();
		final Project targetProject = this.getTargetLayer();

		// A negative mask index leaves the current one untouched
		if (maskIndex >= 0) {
			if (targetProject == layerProject) {
				maskIndex = this.getOwnMaskIndex();
			} else {
				maskIndex = 0;
			}
			this.setMaskIndex(maskIndex);
		}

		if (!this.getSettings().prepareLayer(layer, null, maskIndex)) {
			this.stage = 0;
			this.releaseBuffers();
			return LoadStatus.CREATE_BUFFERS;
		}

		this.stage = this.getSettings().getStageCount();
		if (this.stage < 0) {
			Log.LOG.error(STRINGS[22] + this.stage);
			return LoadStatus.CREATE_BUFFERS;
		}
		return LoadStatus.SUCCESS;
	}

	protected abstract int getOwnMaskIndex();

	/**
	 * Oversampling is 4 for EYE_BASED projections and 50 otherwise, so a limit of 1,000,000 allows
	 * 4,000,000 or 50,000,000 samples. The timing covers only tracker construction and filtering.
	 * If no points pass, the tracker is returned without a sample limit.
	 */
	private static SampleTracker createSampler(final RenderGroup group, final long maxNumberOfSamples) {
		final long startTime = System.currentTimeMillis();
		final NodeFilter filter = group.getFilter();
		final int oversampling = filter.getProjectionType() == ProjectionType.EYE_BASED ? 4 : 50;
		final List<RenderItem> items = group.getItems();
		final long maxSamples = maxNumberOfSamples * oversampling;
		final SampleTracker tracker = new SampleTracker(50, items);
		tracker.applyFilter(filter);
		final long endTime = System.currentTimeMillis();

		if (tracker.getTotalPoints() == 0L) {
			Log.LOG.error(STRINGS[123]);
			return tracker;
		}

		tracker.setMaxSamples(maxSamples);

		// Starting at 1 keeps the percentage finite when no branch has points; 999 points plus
		// this 1 with 500 samples gives 50 percent.
		double totalPoints = 1.0D;
		for (final RenderItem item : items) {
			totalPoints += ((Branch) item.getRoot()).getPointCount();
		}

		final double percentage = 100.0F * tracker.getSampleCount() / totalPoints;
		Log.LOG.info(String.format(STRINGS[31], filter.getProjectionType(), Double.valueOf(tracker.getSampleCount() / 1E06),
				Double.valueOf(totalPoints / 1E06), Double.valueOf(percentage), Float.valueOf(tracker.getSampleRatio()),
				Double.valueOf(tracker.getTotalPoints() / 1E06), Long.valueOf(endTime - startTime)));
		return tracker;
	}

	/**
	 * Must be true exactly when the mask index is -1, otherwise processImages refuses to run.
	 */
	@Deprecated
	public abstract boolean isMaskEnabled();

	/**
	 * Validates inputs, then allocates two temporary buffers of four unsigned bytes per pixel,
	 * both sized from the canvas. It runs the filter kernel over every pixel and reads the buffers
	 * into canvas and sourceImage. Each later step runs only while the status is still SUCCESS, so
	 * the first failure's status is returned, and the temporary buffers are released on every
	 * path.
	 */
	protected final synchronized LoadStatus processImages(final BufferedImage canvas, final BufferedImage sourceImage, @NotNull final ExportListener listener) {
		String problemMsg = ""; //$NON-NLS-1$

		LoadStatus loadStatus = LoadStatus.UNPREPARED;

		if (this.getSettings() == null) {
			problemMsg = STRINGS[109];
		} else if (this.getSettings().isAborted()) {
			problemMsg = STRINGS[102];
			loadStatus = LoadStatus.ABORT;
		} else if (canvas == null) {
			problemMsg = STRINGS[62];
		} else if (sourceImage == null) {
			problemMsg = STRINGS[124];
		} else if (this.maskBuffer == null) {
			problemMsg = STRINGS[99];
		} else if (this.outputBuffer == null) {
			problemMsg = STRINGS[44];
		} else if (this.inputBuffer == null) {
			problemMsg = STRINGS[90];
		} else if (this.getSettings().getColorBuffer() == null) {
			problemMsg = STRINGS[12];
		} else if (this.getSettings().getMorphologyBuffer() == null) {
			problemMsg = STRINGS[137];
		} else if (this.isMaskEnabled() != (this.getMaskIndex() == -1)) {
			problemMsg = STRINGS[103] + this.getMaskIndex();
		} else {
			loadStatus = LoadStatus.SUCCESS;
		}

		if (loadStatus != LoadStatus.SUCCESS) {
			listener.reportError(STRINGS[128] + problemMsg);
			return loadStatus;
		}

		ClBuffer<FloatBuffer> mappingBuffer = null;
		ClBuffer<FloatBuffer> smallImageBuffer = null;
		ClBuffer<FloatBuffer> largeImageBuffer = null;

		final int sourceWidth = canvas.getWidth();
		final int sourceHeight = canvas.getHeight();

		ClKernel filterKernel = this.getContext().getKernel(STRINGS[133]);

		// A missing kernel sets COMPILE_FAILED, which keeps the kernel and read-back steps from
		// running.
		if (filterKernel == null) {
			listener.reportError(STRINGS[7]);
			loadStatus = LoadStatus.COMPILE_FAILED;
		}
		final int sourceSize = sourceWidth * sourceHeight;
		final int globalWorkSize = this.getContext().getGlobalWorkSize(filterKernel, sourceSize);

		try {
			smallImageBuffer = this.getContext().createPixelBuffer(sourceSize, ClConstants.CL_UCHAR, 4, CLMemory.Mem.WRITE_ONLY);
			largeImageBuffer = this.getContext().createPixelBuffer(sourceSize, ClConstants.CL_UCHAR, 4, CLMemory.Mem.WRITE_ONLY);
		} catch (Exception e) {
			problemMsg = e.getMessage();
			final String blank = Log.stackTrace(e);
			listener.reportError(STRINGS[32] + problemMsg + "\n" + //$NON-NLS-1$
					blank);
			loadStatus = LoadStatus.CREATE_BUFFERS;
		}

		if (loadStatus == LoadStatus.SUCCESS) {
			try {
				listener.reportStatus(STRINGS[73]);

				filterKernel.resetArguments();
				// Ten arguments whose order must match the filter kernel's parameter list.
				filterKernel.putBuffer(smallImageBuffer).putBuffer(largeImageBuffer).putBuffer(this.maskBuffer).putBuffer(this.outputBuffer).putBuffer(this.inputBuffer).putInt(sourceWidth).putInt(sourceHeight).putBuffer(this.getSettings().getColorBuffer()).putBuffer(this.getSettings().getMorphologyBuffer()).putInt(this.getMaskIndex());

				filterKernel.execute(0, globalWorkSize, 0);
			} catch (Exception e) {
				problemMsg = e.getMessage();
				final String blank = Log.stackTrace(e);

				final String error = STRINGS[114] + problemMsg + "\n" + blank //$NON-NLS-1$
						+ STRINGS[19] + globalWorkSize + STRINGS[67] + smallImageBuffer.getSizeInBytes() + STRINGS[8] + largeImageBuffer.getSizeInBytes() + STRINGS[115] + this.maskBuffer.getSizeInBytes() + STRINGS[23]
						+ this.outputBuffer.getSizeInBytes() + STRINGS[121] + this.inputBuffer.getSizeInBytes() + STRINGS[71] + sourceWidth + STRINGS[100] + sourceHeight + STRINGS[13] + this.getSettings().getColorBuffer().getSizeInBytes() + STRINGS[21] + this.getSettings().getMorphologyBuffer().getSizeInBytes() + STRINGS[104]
						+ this.getMaskIndex();

				listener.reportError(error + STRINGS[78]);
				listener.reportException(e);
				loadStatus = LoadStatus.OCL_KERNEL_ERROR;
			}
		}

		if (loadStatus == LoadStatus.SUCCESS) {
			Log.LOG.debug(STRINGS[140]);

			try {
				if (canvas == null) {
					Log.LOG.error(STRINGS[24]);
				}
				listener.reportStatus(STRINGS[66]);

				// The first buffer is read into canvas and the second into sourceImage.
				this.getContext().readImage(canvas, smallImageBuffer);
				this.getContext().readImage(sourceImage, largeImageBuffer);
			} catch (Exception e) {
				problemMsg = e.getMessage();
				final String blank = Log.stackTrace(e);
				listener.reportError(STRINGS[134] + problemMsg + "\n" + blank);
				loadStatus = LoadStatus.DL_BUFFERS;
			}
		}

		this.getContext().releaseBuffer(smallImageBuffer);
		this.getContext().releaseBuffer(largeImageBuffer);

		return loadStatus;
	}


	/**
	 * Builds a one-byte-per-pixel flag buffer from targetImage, 1 where its int value is non-zero
	 * and 0 otherwise, and uploads it. It then runs the kernel over the image's int buffer and
	 * reads the result back into targetImage. Any failure is logged and the method returns early.
	 */
	private final void uploadImagePair(final BufferedImage sourceImage, final BufferedImage targetImage, final int maxDepth) {

		final ClContext clc = ClContext.getInstance();
		final int sourceWidth = targetImage.getWidth();
		final int sourceHeight = targetImage.getHeight();
		ClKernel removeSecondaryLayerKernel = clc.getKernel(STRINGS[143]);

		// Computed from the pixel count and also used as the byte size of the flag buffer.
		int globalWorkSize = clc.getGlobalWorkSize(removeSecondaryLayerKernel, sourceWidth * sourceHeight);

		ClBuffer<IntBuffer> secondaryLayerBuffer = null;
		ClBuffer<ByteBuffer> tertiaryLayerBuffer = null;

		try {
			secondaryLayerBuffer = this.getContext().createIntImageBuffer(targetImage, CLMemory.Mem.READ_WRITE);
			tertiaryLayerBuffer = clc.createByteBuffer(globalWorkSize, ClConstants.CL_CHAR, 1, CLMemory.Mem.READ_ONLY);
		} catch (Exception e) {
			Log.LOG.error(STRINGS[142] + e.getMessage() + "\n" + Log.stackTrace(e));
			this.getContext().releaseBuffer(secondaryLayerBuffer);
			this.getContext().releaseBuffer(tertiaryLayerBuffer);
			return;
		}

		IntBuffer sampleIntBuffer = secondaryLayerBuffer.getBuffer();
		ByteBuffer buffer = tertiaryLayerBuffer.getBuffer();

		try {
			// One byte per pixel: 1 where the secondary layer is set, 0 otherwise
			for (int i = 0; i < sampleIntBuffer.capacity(); i++) {
				// The relative get advances the int buffer one pixel per iteration, keeping it in
				// step with the byte buffer.
				int layerOne = sampleIntBuffer.get() != 0 ? 1 : 0;

				buffer.put((byte) layerOne);
			}

			boolean uploadFirstLayerBuffer = clc.writeBuffer(tertiaryLayerBuffer, false);

			if (!uploadFirstLayerBuffer) {
				throw new Exception(STRINGS[113]);
			}

		} catch (Exception e) {
			Log.LOG.error(STRINGS[97] + e.getMessage() + "\n" + Log.stackTrace(e));
			return;
		}

		try {
			removeSecondaryLayerKernel.resetArguments();
			// The literals 3, 0.5 and 0.9 equal STEP_SIZE, LOW_THRESHOLD and HIGH_THRESHOLD, but
			// changing those constants does not change this call.
			removeSecondaryLayerKernel.putBuffer(secondaryLayerBuffer).putBuffer(tertiaryLayerBuffer).putInt(sourceWidth).putInt(sourceHeight).putInt(3)
					.putFloat(0.5f).putFloat(0.9f);
			removeSecondaryLayerKernel.execute(0, globalWorkSize, 0);
			this.getContext().readImage(targetImage, secondaryLayerBuffer);
		} catch (Exception e) {
			Log.LOG.error(STRINGS[84] + e.getMessage() + "\n" + Log.stackTrace(e));
			return;
		}

		// Both buffers are released after the result has been read into targetImage.
		this.getContext().releaseBuffer(tertiaryLayerBuffer);
		this.getContext().releaseBuffer(secondaryLayerBuffer);
	}

	static {
		// Fills the 144-entry table from two character blocks. Each block is read as chunks: the
		// first chunk's length is set below and each later length is the character just after the
		// previous chunk. Every character is XORed with key ^ mask, where the mask cycles with
		// index % 7. Each result is interned and stored in order.
		final String[] strings = new String[144];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0013';
		// Starting at -1 lets the increment at the top of the loop land on the first chunk, and
		// later skips the length character.
		int position = -1;
		int key = 5;
		boolean secondPart = false;

		while (true) {
			position++;
			if (data.isEmpty()) break;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();

			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 21;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 36;
					break;
				}
				// XOR with the same combined value applied twice returns the starting character.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			strings[count++] = new String(chars).intern();

			// Moves past the chunk; if data remains, the character there is the next chunk's
			// length.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}

			if (secondPart) {
				break;
			}

			// Continue with the second block of encoded strings
			data = "";
			dataLength = data.length();
			chunkLength = '+';
			position = -1;
			key = 92;
			secondPart = true;
		}
		STRINGS = strings;
	}
}
