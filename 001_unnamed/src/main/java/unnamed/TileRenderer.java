package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Point32;
import geometry.Transform;
import geometry.Vector3;

import imaging.ColorSpace;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;

public class TileRenderer {
    private static int overlap;
    private static int padding;
    private static int tileSize;
    private static int tileFactor;
    public int tileCount;
    public boolean blendEdges;
    public boolean writePreview;
    public int previewSize;
    private String separator;

    @Nullable
    private Progress progress;

    /**
     * Step counter
     */
    private int stepCount;

    float progressValue;

    ImageItem job;

    /**
     * Image object
     */
    private BufferedImage image;

    /**
     * Output path
     */
    @NotNull
    private Path outputDir;
    @NotNull
    private File sourceFile;
    private int jobIndex;
    @NotNull
    private String sourceName;

    /**
     * Output image settings
     */
    public FileType settings;

    /**
     * Output subdirectory
     */
    private String outputSubdir;

    /**
     * The images comment metadata
     */
    public String comment;

    /**
     * The images metadata label
     */
    public String label;

    /**
     * The images metadata rotation
     */
    public int rotation;

    /**
     * The description field of the images metadata
     */
    public String description;
    public Date timestamp;

    /**
     * The image quality parameter.
     */
    private int quality;

    /**
     * The image scale parameter.
     */
    private int scale;

    private int maxValue;

    /**
     * Width from which the source image is read in two halves
     */
    public int wideLimit;

    private double offset;

    private Point32 origin;

    private Vector3 xAxis;

    private Vector3 yAxis;

    private Vector3 zAxis;

    public int minWidth;

    @NotNull
    private ErrorReporter log;

    private static boolean headless;
    private static final String[] strings;

    /**
     * Returns the objects value of the origin property.
     *
     * @return the objects value of the origin property
     */
    public Point32 getOrigin() {

        // Get the origin
        var current = this.origin;

        // Return the origin
        return current;

    } // getOrigin()

    /**
     * Sets the given point as the value of the objects origin property.
     *
     * @param source specifies the point to set
     */
    public void setOrigin(Point32 source) {

        // Store the location
        this.origin = source;

    } // setOrigin()

    /**
     * Returns the objects value of the offset property.
     *
     * @return the objects value of the offset property
     */
    private double getOffset() {

        // Get the offset
        var current = this.offset;

        // Return the offset
        return current;

    } // getOffset()

    /**
     * Returns the path to the output directory.
     *
     * @return the path to the output directory
     */
    public Path getOutputPath() {
        return this.outputDir.resolve(this.getName());
    }

    /**
     * Returns the path to the image for the object.
     *
     * @return the image path
     */
    public Path getTargetPath() {
        // Get the job directory
        return this.getOutputPath()
                // Get the target path
                .resolve(ImageItem.NAMING.outputName(this.getName(), true));
    } // getTargetPath()

    protected TileRenderer() {
        this.tileCount = -1;
        this.blendEdges = true;
        this.writePreview = false;
        this.previewSize = 4096;
        this.separator = strings[16];
        this.stepCount = 0;
        this.comment = "";
        this.label = "";
        this.rotation = 0;
        this.description = "";
        this.timestamp = new Date();
        this.quality = 0;
        this.scale = 1;
        this.maxValue = 255;
        this.wideLimit = 35000;
        this.offset = -1.25D;
        this.origin = new Point32(0.0D, 0.0D, 0.0D);
        this.xAxis = new Vector3(1.0D, 0.0D, 0.0D);
        this.yAxis = new Vector3(0.0D, 1.0D, 0.0D);
        this.zAxis = new Vector3(0.0D, 0.0D, 1.0D);
        this.minWidth = 5000;
        this.log = LoggingReporter.INSTANCE;
    }

    /**
     * @param jobIndex   the job number
     * @param sourceName the source name
     * @param settings   the output image settings
     * @param target     the source file
     * @param outputPath the output directory
     */
    public TileRenderer(int jobIndex, @NotNull String sourceName, @NotNull FileType settings,
                        @NotNull File target, @NotNull Path outputPath) {
        this.tileCount = -1;
        this.blendEdges = true;
        this.writePreview = false;
        this.previewSize = 4096;
        this.separator = strings[16];
        this.stepCount = 0;
        this.comment = "";
        this.label = "";
        this.rotation = 0;
        this.description = "";
        this.timestamp = new Date();
        this.quality = 0;
        this.scale = 1;
        this.maxValue = 255;
        this.wideLimit = 35000;
        this.offset = -1.25D;
        this.origin = new Point32(0.0D, 0.0D, 0.0D);
        this.xAxis = new Vector3(1.0D, 0.0D, 0.0D);
        this.yAxis = new Vector3(0.0D, 1.0D, 0.0D);
        this.zAxis = new Vector3(0.0D, 0.0D, 1.0D);
        this.minWidth = 5000;
        this.log = LoggingReporter.INSTANCE;
        // Store the job
        this.jobIndex = jobIndex;

        // Store the arguments
        this.sourceName = Objects.requireNonNull(sourceName);
        this.sourceFile = Objects.requireNonNull(target);

        // Store the arguments
        this.outputDir = Objects.requireNonNull(outputPath);
        this.settings = Objects.requireNonNull(settings);
    } // TileRenderer()

    /**
     * Construct a tile renderer for the given job.
     *
     * @param job    specifies the ImageItem
     * @param logger the error reporter to use, or {@code null} for the default
     */
    public TileRenderer(@NotNull ImageItem job, @Nullable ErrorReporter logger) {

        // Invoke the primary constructor
        this(job.getIndex(), job.getName(), job.getFileType(), job.getSourcePath().toFile(),
                job.getPath().getParent());
        // Set the job
        this.job = job;

        // Get the description
        this.description = ImageItem.describe(job);

        // Enable edge blending
        this.blendEdges = true;

        // Disable image preview support
        this.writePreview = false;

        // Set the size of the preview image
        this.previewSize = 4096;

        // Set the minimum width
        this.minWidth = 4096;

        // Check if a logger was supplied
        if (logger != null) {

            // Set the log file
            this.log = logger;

        } // if

        // Set the origin
        this.setOrigin(job.getOrigin());

    } // TileRenderer()

    /**
     * @param job        the job
     * @param output     the image to tile
     * @param outputPath the output directory
     * @param sourceName the source file name within the output directory
     */
    public TileRenderer(@NotNull ImageItem job, @NotNull BufferedImage output, Path outputPath,
                        String sourceName) {

        final var graphical = isGraphical();
        this.tileCount = -1;
        this.blendEdges = true;
        this.writePreview = false;
        this.previewSize = 4096;
        this.separator = strings[16];
        this.stepCount = 0;
        this.comment = "";
        this.label = "";
        this.rotation = 0;
        this.description = "";
        this.timestamp = new Date();
        this.quality = 0;
        this.scale = 1;
        this.maxValue = 255;
        this.wideLimit = 35000;
        this.offset = -1.25D;
        this.origin = new Point32(0.0D, 0.0D, 0.0D);
        this.xAxis = new Vector3(1.0D, 0.0D, 0.0D);
        this.yAxis = new Vector3(0.0D, 1.0D, 0.0D);
        this.zAxis = new Vector3(0.0D, 0.0D, 1.0D);
        this.minWidth = 5000;
        this.log = LoggingReporter.INSTANCE;
        // Record the arguments
        this.job = job;
        this.image = output;
        this.outputDir = outputPath;

        // Get the source name
        this.sourceName = job.getFileName();
        final var sourcePath = outputPath.resolve(sourceName);

        // Save the name of the source file
        this.sourceFile = sourcePath.toFile();

        // Save the axes
        this.xAxis = job.getXAxis();
        this.yAxis = job.getYAxis();
        this.zAxis = job.getZAxis();
        this.origin = job.getOrigin();

        // Check if running with a graphics display
        if (graphical) {
            AppState.register(new int[2]);
        } // if

    } // TileRenderer()

    public TileRenderer(@NotNull Progress progress, @NotNull Path outputPath) {

        // Check if running without a graphics display
        final var wasHeadless = isHeadless();
        this.tileCount = -1;
        this.blendEdges = true;
        this.writePreview = false;
        this.previewSize = 4096;
        this.separator = strings[12];
        this.stepCount = 0;
        this.comment = "";
        this.label = "";
        this.rotation = 0;
        this.description = "";
        this.timestamp = new Date();
        this.quality = 0;
        this.scale = 1;
        this.maxValue = 255;
        this.wideLimit = 35000;
        this.offset = -1.25D;
        this.origin = new Point32(0.0D, 0.0D, 0.0D);
        this.xAxis = new Vector3(1.0D, 0.0D, 0.0D);
        this.yAxis = new Vector3(0.0D, 1.0D, 0.0D);
        this.zAxis = new Vector3(0.0D, 0.0D, 1.0D);
        this.minWidth = 5000;
        this.log = LoggingReporter.INSTANCE;
        // Save the arguments
        this.progress = Objects.requireNonNull(progress);

        // Get the job number
        this.jobIndex = progress.getJobIndex();

        // Get the source name
        this.sourceName = progress.getName();

        // Set the output path
        this.outputDir = Objects.requireNonNull(outputPath);

        // Save the image settings
        this.settings = progress.getFileType();

        // Initialize the values
        this.outputSubdir = "";

        // Use the source file
        this.sourceFile = this.progress.getFile();

        if (AppState.current() != null) {
            setHeadless(!wasHeadless);
        }

    } // TileRenderer()

    /**
     * Returns the base name of the source file without the file extension.
     *
     * @return the base name without the extension
     */
    public String getBaseName() {
        return FilenameUtils.getBaseName(this.sourceFile.getName());
    } // getBaseName()

    /**
     * Returns the name of the source image.
     *
     * @return the source image name
     */
    public String getName() {
        return this.sourceName;
    }

    /**
     * Returns the size of the source image file.
     *
     * @return the image size, or {@code null}
     */
    @Nullable
    protected Dimension getImageSize() {
        return ImageUtils.readSize(sourceFile);
    } // getImageSize()

    final void updateProgress(BackgroundTask context, boolean scale, float amount, float progress,
                              String message) {
        // Check if running without a graphics display
        final var headlessMode = isHeadless();

        // Check if the manager was supplied
        if (context == null)
            return;
        final var capacity = context.getProgress();

        // Check if the progress should be scaled
        float value = capacity;
        if (scale) {

            // Adjust current progress to remain at the current offset
            value = amount + progress;

            // Check if running with a graphics display
            if (!headlessMode) {

                // Update the progress
                value += progress;

            } // if

        } // if
        // Otherwise
        else {

            // Update the progress
            value += progress;

        } // else

        // Check if the progress changed
        if (capacity != ((int) value)) {

            // Get the new progress capacity
            final var newValue = ((int) value);

            // Update the progress capacity
            context.getMonitor().setValue(newValue);

            // Check if a progress tracker exists
            if (this.progress != null) {

                // Update the progress value
                this.progress.setProgress(newValue);

                // Check if a message was specified
                if (message != null) {

                    // Update the status message
                    this.progress.setMessage(message);
                }
            }
        }
    } // updateProgress()

    /**
     * Read the source file or a region of it.
     *
     * @param context the context manager
     * @param offset  the progress capacity offset
     * @param region  the region to extract, or {@code null} for the whole image
     * @param scale   if true scale progress value
     * @return the image that was read, or {@code null} otherwise
     */
    public BufferedImage readRegion(BackgroundTask context, float offset, Rectangle region,
                                    boolean scale) {

        BufferedImage image = null;
        final var initialProgress = context != null ? context.getProgress() : 0;
        this.progressValue = initialProgress;

        // Read the image
        try (FileInputStream input = new FileInputStream(this.sourceFile)) {

            // Initialize the image reader
            final var suffix = FilenameUtils.getExtension(sourceFile.toString()).toUpperCase();
            final var iter = ImageIO.getImageReadersBySuffix(suffix);
            final ImageReader reader = iter.next();

            // Set the input source
            final var stream = ImageIO.createImageInputStream(input);
            reader.setInput(stream, false);

            // Register the progress listener
            final var listener = new ReadListener(this, offset, context, scale, reader);
            reader.addIIOReadProgressListener(listener);

            // Check if a region was specified
            if (region == null) {

                // Read the whole image
                image = reader.read(0);

            } // if
            // Otherwise
            else {

                // Get the parameters associated with the decoder of
                // the specified reader
                final ImageReadParam param = reader.getDefaultReadParam();

                // Set the region
                param.setSourceRegion(region);

                // Read the region
                try {
                    image = reader.read(0, param);
                } catch (java.lang.Exception caught) {

                    // Display the exception
                    AppLog.logger.debug(AppLog.format(caught));
                } // catch

            } // else

            // Unregister the progress listeners
            reader.removeAllIIOReadProgressListeners();

            // Check if the input exists
            if (reader.getInput() != null) {

                // Check if the input is an image input stream
                if (reader.getInput() instanceof ImageInputStream) {

                    // Close the input
                    ((ImageInputStream) reader.getInput()).close();

                } // if

            } // if

            // Release the reader
            reader.dispose();

            // Return the image
            return image;

        } catch (java.lang.Exception caught) {

            // Display the exception
            AppLog.logger.error(AppLog.format(caught));
            return null;
        } // catch
    }

    /**
     * Returns an array of ColorStop instances with the stages for the color map.
     *
     * @return the color map stages
     */
    public static ColorStop[] getStages() {
        return new ColorStop[]{new ColorStop(0.0f, 1.0f), new ColorStop(1.0f, 14.0f),
                new ColorStop(14.0f, 20.0f), new ColorStop(20.0f, 30.0f),
                new ColorStop(30.0f, 70.0f, 50), new ColorStop(70.0f, 85.0f),
                new ColorStop(85.0f, 100.0f)};
    } // getStages

    /**
     * Make tile images of the file.
     *
     * @param context the context manager
     * @return {@code true} if the operation was successful, {@code false} otherwise
     */
    public boolean generateTiles(@NotNull BackgroundTask context) {
        final var graphical = isGraphical();
        final ColorMap colorMap = context.getColorMap();
        ColorMap tilingColorMap = null;

        // Check if a color map was supplied
        if (colorMap != null) {

            // Get the current stage
            final ColorStop current = colorMap.getStage();

            // Check if the stage exists
            if (current != null) {

                // Get the enclosing stage
                ColorStop stage = current.getTracker().resolveParent();

                // Fall back to the current stage
                if (stage == null) {
                    stage = current;
                }

                // Create a color map with the tiling stages
                tilingColorMap = new ColorMap(stage, getStages());

            } // if

        } // if

        // Set the progress shares
        final var initialStep = 0.01f;
        final var readStep = 0.14f;
        final var previewStep = 0.05f;
        final var resizeStep = 0.10f;
        final var tileStep = 0.69f;

        // Initialize the progress value
        int initialProgress = 0;

        // Check if a context manager was supplied
        if (context != null) {

            // Set the initial progress value
            initialProgress = context.getProgress();

        } // if

        // Set the remaining progress
        float remaining = 100.0f - initialProgress;

        // Update the progress messages
        updateProgress(context, false, 0, remaining * initialStep, strings[9]);

        // Check if a color map is set
        if (tilingColorMap != null) {

            // Set the substatus message
            tilingColorMap.setStatus(new NamedValue(strings[51]));

        } // if

        // Get the image size
        Dimension size = getImageSize();

        // Check if the job exists
        if (this.job != null) {

            // Store the size
            this.job.getDescriptor().setSize(size);

        } // if

        // Check if the size was not determined
        if (size == null) {

            // Build the message
            final var fileName = String.valueOf(this.sourceFile);
            final var message = (strings[21] + fileName);

            // Add the message to log file
            this.log.error(message);

            // Update the progress
            updateProgress(context, false, 0, -1.0f, message);

            // The generation failed
            return false;

        } // if

        // Initialize the image
        BufferedImage input = null;

        // Check if the image is wide
        if (size.width >= this.wideLimit) {

            // Read the image as two parts due to memory limitations
            input = readImageHalves(context, readStep, size, input);

        } // if
        // Otherwise
        else {

            // Read the image as a whole
            input = readImage(context, readStep, input);

        } // else

        // Check if the image was not read
        if (input == null) {

            // The generation failed
            return false;

        } // if

        // Check if a color map exists
        if (tilingColorMap != null) {

            // Set the substatus message
            tilingColorMap.setStatus(new NamedValue(strings[30]));

        } // if

        // Get the image output directory
        final var outputPath = getOutputPath();

        // Create the parent directories
        AppPaths.createDirectories(outputPath);

        // Add the tile directory name to the path
        final var tileDirPath = outputPath.resolve(strings[5]);

        // Create the directories
        AppPaths.createDirectories(tileDirPath);

        // Get the image size
        int imageW = size.width;
        int imageH = size.height;
        Dimension scaledSize = new Dimension(size);

        // Check if the image should be previewed
        if (this.writePreview) {

            AppLog.logger.debug(strings[49]);

            // Scale the image
            final var preview = ImageUtils.scale(input,
                    this.previewSize, this.previewSize / 2);

            // Write the preview image
            AppLog.logger.debug(strings[6]);
            final var previewFile = sourceName + separator + progress.getFormat().getExtension();
            final var written = ImageUtils.writeImage(preview, tileDirPath.resolve(previewFile),
                    ImageFormat.JPG);

            AppLog.logger.debug(strings[28] + written);
        }

        // Update the progress messages
        updateProgress(context, false, 0, remaining * previewStep, strings[50]);
        // Check if a color map was supplied
        if (tilingColorMap != null) {

            // Update the completion message
            tilingColorMap.setStatus(new NamedValue(strings[23]));

        } // if

        // Calculate the tile grid
        int numberTiles = tileSize - (2 * overlap);
        int tileCount = imageH / numberTiles;
        this.tileCount = tileCount * 2;
        int scaledW = numberTiles * this.tileCount;
        int scaledH = scaledW / 2;

        // Check if the image needs to be resized
        if (scaledW != imageW) {
            this.log.info(strings[31]);
            final var resized = ImageUtils.scale(input, scaledW, scaledH);
            AppLog.logger.debug(strings[44]);
            input = resized;
            GcHelper.collect(true);

            // Free the memory of the full sized image
            final var runtime = Runtime.getRuntime();
            runtime.freeMemory();
            runtime.gc();
            AppLog.logger.debug(strings[36]);
            GcHelper.collect(true);
            imageW = scaledW;
            imageH = scaledH;
            scaledSize.setSize(imageW, imageH);
        }

        // Update the progress message
        updateProgress(context, false, 0, remaining * resizeStep, strings[11]);

        // Check if a color map was supplied
        if (tilingColorMap != null) {

            // Update the completion message
            tilingColorMap.setStatus(new NamedValue(strings[45]));

        } // if

        // Check if edge blending is enabled
        if (this.blendEdges) {
            BufferedImage rightStrip;
            BufferedImage leftStrip;

            // Check if blending overlap images
            if (overlap != 0) {
                leftStrip = ImageUtils.crop(input, 0, 0, overlap, imageH);
            }
            // Otherwise
            else {
                leftStrip = null;
            }
            // Check if blending overlap images
            if (overlap != 0) {

                // Get the overlap images
                rightStrip = ImageUtils.crop(input, imageW - 1 - overlap, 0,
                        overlap, imageH);

            } // if
            // Otherwise
            else {

                rightStrip = null;

            } // else

            // Copy the overlap images
            final var leftEdge = leftStrip != null
                    ? ImageUtils.copy(leftStrip) : null;
            final var rightEdge = rightStrip != null
                    ? ImageUtils.copy(rightStrip) : null;

            // Update the status message
            AppLog.logger.debug(strings[2]);

            // Check if a context manager was supplied
            var currentProgress = 0;
            if (context != null) {

                // Set the initial progress value
                currentProgress = context.getProgress();

            } // if

            // Set the progress capacity
            this.progressValue = currentProgress;
            remaining = 100 - currentProgress;

            // Write all of the tiles
            final var tileTotal = this.tileCount * tileCount;

            // Initialize the tracker for use with sub-stages
            ProgressTracker tracker = null;

            // Check if the color map exists
            if (tilingColorMap != null) {

                // Get the sub-stage
                final var stage = tilingColorMap.getStage();
                tracker = stage.getTracker();
                stage.getTracker().setTotal(tileTotal);

            } // if

            // With a graphics display the first tile is written before the bound is checked
            var tileIndex = 0;
            var skipCheck = graphical;
            while (skipCheck || tileIndex < tileTotal) {
                skipCheck = false;
                this.writeTile(input, overlap, this.tileCount, tileCount, tileIndex,
                        tileDirPath, this.outputSubdir, strings[5],
                        getName(), leftEdge, rightEdge);

                // Update the tile progress
                final float tileProgress = tileIndex * 100 / tileTotal * tileStep;
                updateProgress(context, true, this.progressValue, tileProgress,
                        strings[32] + tileIndex);

                // Update the sub-stage status
                if (tracker != null) {
                    final var statusFormat = strings[42];
                    final var status = String.format(statusFormat, tileIndex + 1, tileTotal);
                    tracker.notifyListener(new NamedValue(status));

                } // if

                ++tileIndex;
            }
        }

        // Update the progress message
        updateProgress(context, false, 0, remaining * resizeStep, strings[46]);

        // Check if a color map was supplied
        if (tilingColorMap != null) {

            // Update the completion message
            tilingColorMap.setStatus(new NamedValue(strings[14]));

        } // if

        // Get the preview image width
        int previewW = tileFactor * this.tileCount;
        if (size.width <= this.minWidth)
            previewW = size.width;

        // Check if the image width is below the minimum
        if (previewW < this.minWidth) {

            // Set the minimum width
            previewW = this.minWidth;

        } // if

        // Get the preview image height
        final var previewH = previewW / 2;

        // Encourage garbage collection to minimize usage
        GcHelper.collect(true);

        // Resize the image
        this.log.info(strings[29]);
        final var scaled = ImageUtils.scale(input, previewW, previewH);
        this.log.info(strings[47]);

        // Encourage garbage collection to minimize usage
        GcHelper.collect(true);

        // Free the memory of the full sized image
        final var runtime = Runtime.getRuntime();
        runtime.freeMemory();
        runtime.gc();

        // Encourage garbage collection to minimize usage
        AppLog.logger.debug(strings[36]);
        GcHelper.collect(true);

        // Pad the preview image
        final var padded = ImageUtils.scalePadded(scaled,
                previewW, previewH, padding);

        // Write the preview image file
        final var previewName = ImageFormat.fromFile(sourceFile)
                .outputName(ImageDescriptor.fileName(ImageSlot.PREVIEW, this.sourceName, true), true);
        final var file = tileDirPath.resolve(previewName).toFile();
        final var written = ImageUtils.writeFile(padded, file, ImageFormat.fromFile(file));

        this.log.info(strings[28] + written);
        final var topDown = 0;
        final var sizeAttr = "";

        // Build the image transformation
        final Transform transform = MatrixFactory.fromAxes(this.xAxis, this.yAxis,
                this.zAxis, this.origin);
        if (this.job != null) {

            // Update the job
            this.job.setTransform(transform);

            // Update the job statistics
            final ImageDescriptor descriptor = this.job.getDescriptor();
            descriptor.setOriginalSize(size);
            descriptor.setSize(scaledSize);
            descriptor.setName(sourceName);
            descriptor.setTileCount(this.tileCount);
            descriptor.setOverlap(overlap);
            descriptor.setOffset(this.offset);
            descriptor.setFlip(topDown);
            this.job.setTiled(true);
            descriptor.setType(strings[41]);

            // Update the job metadata
            this.job.setQuality(Quality.values()[this.quality]);
            this.job.setScale(this.scale);
            this.job.setMaxValue(this.maxValue);
            this.job.setLabel(this.label);
            this.job.setComment(new Clipboard2(this.comment, Path.class));
            this.job.setTimestamp(this.timestamp);
            this.job.setBaseName(getBaseName());

            // Update the job attributes
            this.job.getAttributes().put(strings[35], strings[4]);

            this.job.setPending(false);

        } // if

        // Write the metadata unless a job was updated while running headless
        if (this.job == null || graphical) {

            // Convert the transformation
            final Transform converted = MatrixFactory.compose(transform);

            // Write the metadata
            MetadataWriter.write(
                    this.jobIndex, Quality.UHD, outputPath.resolve(ImageItem.NAMING
                            .outputName(getName(), false)), getName(),
                    converted, size, scaledSize, this.tileCount,
                    overlap, this.offset, topDown, true, sizeAttr, strings[41],
                    this.quality, this.scale, this.maxValue, this.label,
                    this.comment, this.rotation, this.description, this.timestamp,
                    null, this.settings, getBaseName(),
                    ColorSpace.UNDEFINED, null);

        } // if

        // Update the progress message
        updateProgress(context, true, this.progressValue, 100.0f,
                strings[54]);

        // Check if a color map was supplied
        if (tilingColorMap != null) {

            // Update the completion message
            tilingColorMap.setStatus(new NamedValue(strings[22]));

        } // if

        // The generation is complete
        return true;
    } // generateTiles()

    /**
     * Make tile images of the image held in memory.
     *
     * @return {@code true} if the operation was successful, {@code false} otherwise
     */
    public boolean generateFromImage() {
        // Check if running without a graphics display
        final var headlessMode = isHeadless();

        // Check if there is an image
        var source = this.image;
        if (source == null)
            return false;

        // Get the image size
        Dimension size = new Dimension(source.getWidth(),
                source.getHeight());

        // Check if the job exists
        if (this.job != null) {

            // Store the size
            this.job.getDescriptor().setSize(size);

        } // if

        // Get the image output directory
        final var outputPath = getOutputPath();

        // Create the parent directories
        AppPaths.createDirectories(outputPath);

        // Add the tile directory name to the path
        final var tileDirPath = outputPath.resolve(strings[19]);

        // Create the directories
        AppPaths.createDirectories(tileDirPath);

        // Get the image size
        int imageW = size.width;
        int imageH = size.height;
        Dimension scaledSize = new Dimension(size);

        // Check if the image should be previewed
        if (this.writePreview) {

            // Scale the image
            AppLog.logger.debug(strings[17]);
            final var preview = ImageUtils.scale(source,
                    this.previewSize, this.previewSize / 2);

            // Write the preview image
            AppLog.logger.debug(strings[3]);
            final var previewFile = sourceName + separator + progress.getFormat().getExtension();
            final var written = ImageUtils.writeImage(preview, tileDirPath.resolve(previewFile),
                    ImageFormat.JPG);

            AppLog.logger.debug(strings[7] + written);

        } // if

        // Set the number of tiles
        int numberTiles = tileSize - (2 * overlap);
        int tileCount = imageH / numberTiles;
        this.tileCount = tileCount * 2;

        // Calculate the image width
        int size2W = numberTiles * this.tileCount;
        int newH = size2W / 2;

        // Check if the image needs to be resized
        if (size2W != imageW) {
            final var resized = ImageUtils.scale(source, size2W, newH);
            AppLog.logger.debug(strings[27]);
            source = resized;
            GcHelper.collect(true);

            // Free the memory of the full sized image
            final var runtime = Runtime.getRuntime();
            runtime.freeMemory();
            runtime.gc();
            AppLog.logger.debug(strings[36]);
            GcHelper.collect(true);
            imageW = size2W;
            imageH = newH;
            scaledSize.setSize(imageW, imageH);
        } // if

        // Check if edge blending is enabled
        if (this.blendEdges) {
            BufferedImage rightStrip;
            BufferedImage leftStrip;

            // Check if blending overlap images
            if (overlap != 0) {
                leftStrip = ImageUtils.crop(source, 0, 0, overlap, imageH);
            }
            // Otherwise
            else {
                leftStrip = null;
            }
            // Check if blending overlap images
            if (overlap != 0) {

                // Get the overlap images
                rightStrip = ImageUtils.crop(source, imageW - 1 - overlap, 0,
                        overlap, imageH);

            } // if
            // Otherwise
            else {

                rightStrip = null;

            } // else

            // Copy the overlap images
            final var leftEdge = leftStrip != null
                    ? ImageUtils.copy(leftStrip) : null;
            final var rightEdge = rightStrip != null
                    ? ImageUtils.copy(rightStrip) : null;

            // Update the status message
            AppLog.logger.debug(strings[18]);

            // Write all of the tiles; with a graphics display the first tile is
            // written before the bound is checked
            final var tileTotal = this.tileCount * tileCount;
            var tileIndex = 0;
            var skipCheck = !headlessMode;
            while (skipCheck || tileIndex < tileTotal) {
                skipCheck = false;
                writeTile(source, overlap, this.tileCount, tileCount, tileIndex, tileDirPath,
                        this.outputSubdir, strings[5], getName(), leftEdge, rightEdge);
                tileIndex++;
            }

        } // if

        // Get the preview image width
        int previewW = tileFactor * this.tileCount;
        if (size.width <= this.minWidth)
            previewW = size.width;

        // Check if the image width is below the minimum
        if (previewW < this.minWidth) {

            // Set the minimum width
            previewW = this.minWidth;

        } // if

        // Get the preview image height
        final var previewH = previewW / 2;

        // Encourage garbage collection to minimize usage
        GcHelper.collect(true);

        // Resize the image
        final var scaled = ImageUtils.scale(source, previewW, previewH);

        // Encourage garbage collection to minimize usage
        GcHelper.collect(true);

        // Free the memory of the full sized image
        final var runtime = Runtime.getRuntime();
        runtime.freeMemory();
        runtime.gc();

        // Encourage garbage collection to minimize usage
        AppLog.logger.debug(strings[36]);
        GcHelper.collect(true);

        // Pad the preview image
        final var padded = ImageUtils.scalePadded(scaled,
                previewW, previewH, padding);

        // Write the preview image file
        final var previewName = ImageFormat.fromFile(sourceFile)
                .outputName(ImageDescriptor.fileName(ImageSlot.PREVIEW, this.sourceName, true), true);
        final var file = tileDirPath.resolve(previewName).toFile();
        final var written = ImageUtils.writeFile(padded, file, ImageFormat.fromFile(file));

        log.info(strings[28] + written);
        final var flip_y = 0;
        final var attribute = "";

        // Build the image transformation
        final Transform transform = MatrixFactory.fromAxes(this.xAxis, this.yAxis,
                this.zAxis, this.origin);
        if (job != null) {

            // Update the job
            this.job.setTransform(transform);

            // Update the job statistics
            final ImageDescriptor descriptor = this.job.getDescriptor();
            descriptor.setOriginalSize(size);
            descriptor.setSize(scaledSize);
            descriptor.setName(this.sourceName);
            descriptor.setTileCount(this.tileCount);
            descriptor.setOverlap(overlap);
            descriptor.setOffset(this.offset);
            descriptor.setFlip(flip_y);
            this.job.setTiled(true);
            descriptor.setType(strings[13]);

            // Update the job metadata
            this.job.setQuality(Quality.values()[this.quality]);
            this.job.setScale(this.scale);
            this.job.setMaxValue(this.maxValue);
            this.job.setLabel(this.label);
            this.job.setComment(new Clipboard2(this.comment, Path.class));
            this.job.setTimestamp(this.timestamp);
            this.job.setBaseName(this.getBaseName());

            // Update the job attributes
            this.job.getAttributes().put(strings[43], strings[10]);

            this.job.setPending(false);

            // Check if running without a graphics display
            if (headlessMode) {
                return true;
            } // if

        } // if

        // Convert the transformation
        final Transform converted = MatrixFactory.compose(transform);
        MetadataWriter.write(
                this.jobIndex, Quality.UHD, outputPath.resolve(ImageItem.NAMING
                        .outputName(this.getName(), false)), this.getName(),
                converted, size, scaledSize, this.tileCount,
                overlap, this.offset, flip_y, true, attribute, strings[41],
                this.quality, this.scale, this.maxValue, this.label,
                this.comment, this.rotation, this.description, this.timestamp,
                null, this.settings, this.getBaseName(),
                ColorSpace.UNDEFINED, null);

        return true;
    } // generateFromImage()

    /**
     * Read the whole source file.
     *
     * @param context the image manager
     * @param offset  the progress capacity offset
     * @param input   not used
     * @return the image that was read, or {@code null} otherwise
     */
    public BufferedImage readImage(BackgroundTask context, float offset, BufferedImage input) {
        // Read the image
        try {
            input = readRegion(context, offset, null, false);

            // Check if the image was read
            if (input != null) {

                // The image was read
                this.log.info(strings[20]
                        + getBaseName());

                // The read was successful
                return input;

            } // if

        } // try
        // Catch any exception from the read operation
        catch (java.lang.Exception caught) {

            // Display the exception
            AppLog.logger.error(AppLog.format(caught));
        } // catch

        // The image was not read
        this.log.error(strings[38] + getBaseName());

        // The read failed
        return null;
    } // readImage()

    /**
     * Attempt to read the source file as two halves.
     *
     * @param context the context manager
     * @param offset  the progress capacity offset
     * @param size    the size of the source image
     * @param input   not used
     * @return the image that was read, or {@code null} otherwise
     */
    @Deprecated
    public BufferedImage readImageHalves(BackgroundTask context, float offset, Dimension size, BufferedImage input) {
        try {

            // Extract the dimensions of the image
            final var width = size.width;
            final var height = size.height;

            // Construct the half image rectangle
            final var maxWidth = (int) (0.5 * width);
            final var region = new Rectangle(0, 0, maxWidth, height);

            // Read the first half of the image
            AppLog.logger.info(strings[40]);

            // Read the image
            input = readRegion(context, offset, region, false);

            // Check if the image was read
            if (input == null) {

                // The image was not read
                this.log.error(strings[1]);

                // The read failed
                return null;

            } // if

            // Encourage garbage collection to minimize usage
            GcHelper.collect(true);

            // Construct the second half image rectangle
            final var region2 = new Rectangle(maxWidth, 0, width - maxWidth,
                    height);

            // Read the second half of the image
            AppLog.logger.debug(strings[0]);

            // Read the image
            var secondHalf = readRegion(context, offset, region2, false);

            // Check if the image was read
            if (secondHalf == null) {

                // The image was not read
                this.log.error(strings[48]);

                // The read failed
                return null;

            } // if

            // Encourage garbage collection to minimize usage
            GcHelper.collect(true);

            // The input was read
            AppLog.logger.debug(strings[33]);

            // Create a new image for both halves
            final var combined = new BufferedImage(width, height,
                    1);

            // Get the graphics context
            GcHelper.collect(true);
            final Graphics2D graphics = combined.createGraphics();

            // Set the color composite
            final var composite = AlphaComposite.getInstance(
                    2, 1f);
            graphics.setComposite(composite);

            // Set the rendering hints
            final var hintKey = RenderingHints.KEY_INTERPOLATION;

            final Object hintValue = RenderingHints.VALUE_INTERPOLATION_BICUBIC;

            graphics.setRenderingHint(hintKey, hintValue);

            // Copy the first half to the destination
            AppLog.logger.debug(strings[52]);
            graphics.drawImage(input, 0, 0, maxWidth, height, null);

            GcHelper.collect(true);
            AppLog.logger.debug(strings[26]);

            // Copy the second half to the destination
            input = null;
            graphics.drawImage(secondHalf, maxWidth, 0, width - maxWidth,
                    height, null);

            GcHelper.collect(true);
            secondHalf = null;
            graphics.dispose();
            AppLog.logger.debug(strings[25]);

            // Encourage garbage collection to minimize usage
            GcHelper.collect(true);

            // Free the memory of the half sized images
            final var runtime = Runtime.getRuntime();
            runtime.freeMemory();
            runtime.gc();

            // Encourage garbage collection to minimize usage
            AppLog.logger.debug(strings[15]);
            GcHelper.collect(true);

            // The read was successful
            return combined;

        } // try
        // Catch any exceptions from reading the image
        catch (java.lang.Exception caught) {

            // Log the error
            this.log.error(strings[53]
                    + getBaseName());

            // The read failed
            return null;

        } // catch
    } // readImageHalves()

    /**
     * Writes a single tile of the image.
     *
     * @param image      the image to tile
     * @param pixels     the overlap in pixels
     * @param tileWidth  the number of tile columns
     * @param tileHeight the number of tile rows
     * @param index      the tile index
     * @param path       the output path
     * @param name       the output subdirectory
     * @param name1      the tile directory name
     * @param append     the source name
     * @param source     the copied strip from the left edge of the image
     * @param target     the copied strip from the right edge of the image
     */
    public void writeTile(BufferedImage image, int pixels, int tileWidth, int tileHeight, int index, Path path,
                          String name, String name1, String append,
                          BufferedImage source, BufferedImage target) {
        final var type = image.getType();

        // Get the tile size
        final var basis = image.getWidth() / tileWidth;
        final var row = index / tileWidth;
        final var column = index - tileWidth * row;

        // Calculate the starting tile boundary, counted from the far edges
        final var left = (tileWidth - 1 - column) * basis;
        final var top = (tileHeight - 1 - row) * basis;

        // Calculate the tile size including the overlap
        final var fullSize = basis + 2 * pixels;
        var firstRow = false;
        var edge = "";
        var sideEdge = false;

        // Calculate the image region
        Rectangle region;
        if (pixels != 0) {

            // Check if either edge
            if (column == tileWidth - 1) {

                sideEdge = true;
                edge = strings[34];

                // Adjust the vertical position
                if (row == tileHeight - 1) {
                    region = new Rectangle(left, top,
                            fullSize - pixels, fullSize);
                }
                // Otherwise
                else if (row != 0) {
                    region = new Rectangle(left, top - pixels,
                            fullSize - pixels, fullSize);
                }
                // Otherwise
                else {
                    region = new Rectangle(left, top - pixels,
                            fullSize - pixels, fullSize - pixels);
                    firstRow = true;
                } // else

            }
            // Otherwise
            else if (column == 0) {

                sideEdge = true;
                edge = strings[39];

                // Adjust the vertical position
                if (row == tileHeight - 1) {
                    region = new Rectangle(left - pixels, top,
                            fullSize - pixels, fullSize);
                }
                // Otherwise
                else if (row != 0) {
                    region = new Rectangle(left - pixels, top - pixels,
                            fullSize - pixels, fullSize);
                }
                // Otherwise
                else {
                    region = new Rectangle(left - pixels, top - pixels,
                            fullSize - pixels, fullSize - pixels);
                    firstRow = true;
                } // else

            }
            // Otherwise
            else {

                sideEdge = false;

                // Adjust the vertical position
                if (row == tileHeight - 1) {
                    region = new Rectangle(left - pixels, top, fullSize, fullSize);
                }
                // Otherwise
                else if (row != 0) {
                    region = new Rectangle(left - pixels, top - pixels, fullSize, fullSize);
                }
                // Otherwise
                else {
                    region = new Rectangle(left - pixels, top - pixels, fullSize, fullSize - pixels);
                    firstRow = true;
                } // else

            } // else

        } // if
        // Otherwise
        else {

            region = new Rectangle(left, top, fullSize, fullSize);
            sideEdge = false;
            firstRow = false;

        } // else

        // Copy the tile so it is no longer a subimage
        final var tile = ImageUtils.copy(ImageUtils.crop(image,
                region.x, region.y, region.width, region.height));

        BufferedImage output;

        // Check if the tile needs to be completed
        if (!sideEdge && !firstRow) {

            // Use the tile
            output = tile;

        } // if
        // Otherwise
        else {

            // Get the tile pixels
            final Object tilePixels = ImageUtils.getPixels(tile);

            // Create a full sized tile
            output = new BufferedImage(fullSize, fullSize, type);

            // Shift the tile to make room for the overlap
            int start = 0;
            if (edge.equals(strings[24])) {
                start = pixels;
            } // if

            output.getRaster().setDataElements(start, 0,
                    tile.getWidth(), tile.getHeight(), tilePixels);

            // Get the vertical position of the overlap strip
            var stripTop = top - pixels;
            if (row == tileHeight - 1) {
                stripTop = top;
            } // if

            // Get the height of the overlap strip
            var stripHeight = fullSize;
            if (row == 0) {
                stripHeight = fullSize - pixels;
            } // if

            // Initialize the overlap image and its starting position
            int stripX = 0;
            BufferedImage strip = null;

            // Take the overlap from the opposite edge of the image
            if (edge.equals(strings[24])) {
                strip = ImageUtils.crop(target, 0, stripTop, pixels, stripHeight);
                stripX = 0;
            } else if (edge.equals(strings[37])) {
                strip = ImageUtils.crop(source, 0, stripTop, pixels, stripHeight);
                stripX = fullSize - pixels;
            } // else

            // Check if there is an overlap strip
            if (strip != null) {

                // Add the overlap pixels to the tile
                final Object stripPixels = ImageUtils.getPixels(strip);
                output.getRaster().setDataElements(stripX, 0,
                        pixels, stripHeight, stripPixels);

            } // if

        } // else

        // Construct the tile path and write the tile
        final var tileFile = ImageStorage.tilePath(row, column, path, name, name1, append, ImageSlot.TILE).toFile();
        ImageUtils.writeFile(output, tileFile, ImageFormat.JPG);

    } // writeTile()

    /**
     * Logs the next step description.
     */
    public void logStep() {

        // Increment the step count
        this.stepCount += 1;

        // Display the step count
        AppLog.logger.info(strings[8] + this.stepCount);
    } // logStep()

    /**
     * Sets the headless flag value.
     *
     * @param headless {@code true} for headless processing, {@code false} otherwise
     */
    public static void setHeadless(boolean headless) {
        TileRenderer.headless = headless;
    } // setHeadless()

    /**
     * Returns the headless flag value.
     *
     * @return {@code true} for headless processing, {@code false} otherwise
     */
    public static boolean isHeadless() {
        return TileRenderer.headless;
    } // isHeadless()

    /**
     * Returns the not headless flag value.
     *
     * @return {@code true} for processing with a graphics display, {@code false} otherwise
     */
    public static boolean isGraphical() {
        return !isHeadless();
    } // isGraphical()

    /* Get string constant */
    static {
        String[] table = new String[55];
        int tableIndex = 0;
        setHeadless(true);
        String key = "";
        int key_len = key.length();
        char chunkLen = 23;
        int pos = -1;
        int base = 80;
        boolean secondKey = false;
        while (true) {
            pos++;
            if (key.isEmpty()) break;
            char[] keyArray = key.substring(pos, pos + chunkLen).toCharArray();
            int index = 0;

            // Unmask each character with the base and a seven step cycle
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                keyArray[index] = (char) (keyArray[index] ^ (base ^ mask));
                index++;
            } while (index < keyArray.length);

            table[tableIndex++] = new String(keyArray).intern();
            pos += chunkLen;
            if (pos < key_len) {
                chunkLen = key.charAt(pos);
                continue;
            }
            if (secondKey) {
                break;
            }

            // Continue with the second key
            secondKey = true;
            key = "";
            key_len = key.length();
            chunkLen = 15;
            pos = -1;
            base = 97;
        }
        strings = table;

        overlap = 0;
        padding = 0;
        tileSize = 1024;
        tileFactor = 128;
    }
}
