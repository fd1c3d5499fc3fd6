/*
 * Cuts one large image into a grid of square JPEG tiles and a smaller overview image, then records
 * the tiling parameters on a scan session or through TileWriter. process reads the source file,
 * splitting the read into two halves once the width reaches maxPixels. It resizes the image to a
 * 2:1 size whose width is a whole number of tile widths, writes every tile through writeTile, then
 * writes the overview and metadata, reporting progress through updateProgress along the way.
 * processSourceImage follows the same steps for an image already held in memory, without progress
 * reporting. Tile size, overlap, interpolation and the interactive flag are static and shared by
 * all instances. The constructor used decides which of session, progress entry, settings and
 * source file are set, and later steps rely on the ones they read.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Vec3;

import pointcloud.ColorSpace;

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

public class ImageTiler {
  /**
   * Static, so every instance shares them; the static block fixes overlap and interpolation at 0,
   * maxTileSize at 1024 and baseTileHeight at 128. Tile width is maxTileSize minus twice the
   * overlap, and baseTileHeight times rows gives the starting overview width.
   */
  private static int overlap, interpolation, maxTileSize, baseTileHeight;
  /**
   * Stays -1 until a tiling pass computes it as twice the number of 1024-pixel units in the image
   * height. It is then both the column count of the grid and the divisor for tile width.
   */
  public int rows = -1;
  /**
   * When false, the tiling passes skip tile writing altogether and produce only the overview and
   * metadata.
   */
  public boolean smoothEdges = true;
  /**
   * When set, a thumbnail of debugSize by debugSize/2 pixels is written next to the tiles before
   * tiling. The write reads the format from the progress entry, which only the FileEntry
   * constructor sets.
   */
  public boolean debugDump = false;
  public int debugSize = 4096;
  private String separator;
  /**
   * Set only by the FileEntry constructor; updateProgress mirrors progress values and status
   * messages into it when present.
   */
  @Nullable private FileEntry progress;
  /**
   * Counter raised and logged by advanceStep and read nowhere else here.
   */
  private int completedSteps = 0;
  /**
   * Progress value taken from the worker when a read or the tile loop starts; during the tile loop
   * it is the base to which the per-tile share is added.
   */
  float currentProgress;
  BaseScan session;
  /**
   * Passed to writeTile as the file base for tile paths. Only the FileEntry constructor sets it
   * (to an empty string); the other constructors leave it null.
   */
  private String prefix;
  public String label = "";
  public String note = "";
  public int flags = 0;
  public String info = "";
  public Date timestamp;
  /**
   * offset, step and quality keep their constructor values of 0, 1 and 255 and are copied
   * unchanged onto the session or into TileWriter.
   */
  private int offset;
  private int step;
  private int quality;
  /**
   * Width threshold: images at least this wide are read as two half-width regions and joined, not
   * in one read.
   */
  public int maxPixels;
  /**
   * Copied as-is into the session parameters and the TileWriter call.
   */
  private double threshold;
  private Point32 origin;
  private Vec3 axisX;
  private Vec3 axisY;
  private Vec3 axisZ;
  /**
   * Floor for the overview width: any computed width below it is raised to it. Constructors set
   * 5000, except the session constructor, which sets 4096.
   */
  public int minSize;
  /**
   * Receives info and error messages. It defaults to ConflictMode.DEFAULT and is replaced only
   * when the session constructor gets a non-null logger.
   */
  @NotNull
  private ProgressTask logger;
  /**
   * In-memory image used by processSourceImage; only the constructor that takes a BufferedImage
   * sets it.
   */
  private BufferedImage sourceImage;
  /**
   * Parent folder of the per-name output directory that resolveOutputDir builds.
   */
  private @NotNull Path outputDir;
  @NotNull private File sourceFile;
  private int jobId;
  @NotNull private String name;
  public FileType settings;
  /**
   * Message, key and folder strings indexed by number throughout the class. The static block fills
   * them, so they are ready before any constructor reads a separator from them.
   */
  private static final String[] paths;

  /**
   * Shared across instances; the static block sets it to true, and isHeadless returns its
   * negation.
   */
  private static boolean interactive;

  static {
    final String[] decoded = new String[55];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    ImageTiler.setInteractive(true);
    int chunkLength = 20;
    int position = -1;
    // The XOR key changes between the two blocks: 72 for the first and 113 for the second, with
    // first chunk lengths of 20 and 17.
    int key = 72;
    boolean secondPart = false;
    // Decodes the string table, stored as two length-prefixed blocks.
    while (true) {
      position++;
      if (encoded.isEmpty()) break;
      final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        final int mask;
        // Picks one of seven masks by index modulo 7, so the mask sequence repeats every seven
        // characters of a chunk.
        switch (index % 7) {
          case 0:
            mask = 117;
            break;
          case 1:
            mask = 1;
            break;
          case 2:
            mask = 119;
            break;
          case 3:
            mask = 68;
            break;
          case 4:
            mask = 92;
            break;
          case 5:
            mask = 75;
            break;
          default:
            mask = 108;
            break;
        }
        // Each character is XORed with key ^ mask; the same operation applied again returns the
        // input character.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Interned so equal decoded strings share one instance.
      decoded[count++] = new String(chars).intern();
      // After a chunk, the next character of the encoded text gives the next chunk's length.
      // Decoding continues until the position runs past the end of the block.
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      // A second exhausted block ends decoding. After the first block, the state is reset with the
      // second block's key and chunk length.
      if (secondPart) {
        break;
      }
      encoded = "";
      encodedLength = encoded.length();
      chunkLength = 17;
      position = -1;
      key = 113;
      secondPart = true;
    }
    paths = decoded;
    // Set after the table so these static defaults hold for every instance. Nothing in this class
    // assigns them again.
    overlap = 0;
    interpolation = 0;
    maxTileSize = 1024;
    baseTileHeight = 128;
  }

  public Point32 getOrigin() {
    return this.origin;
  }

  public void setOrigin(final Point32 origin) {
    this.origin = origin;
  }

  private double getThreshold() {
    return this.threshold;
  }

  /**
   * Output goes into a directory named after getName under outputDir. The tiling passes create it
   * together with a tile subfolder inside it.
   */
  public Path resolveOutputDir() {
    return this.outputDir.resolve(this.getName());
  }

  /**
   * Joins the output directory with the file name from BaseScan.NAMING for this name; the flag
   * passed is true here, while the TileWriter calls pass false.
   */
  public Path resolveTargetPath() {
    return this.resolveOutputDir().resolve(BaseScan.NAMING.fileName(this.getName(), true));
  }

  /**
   * Sets only the shared defaults. The name, source file, output directory and settings stay null,
   * so this instance cannot run a tiling pass until they are set.
   */
  protected ImageTiler() {
    this.separator = paths[38];
    this.timestamp = new Date();
    this.offset = 0;
    this.step = 1;
    this.quality = 255;
    this.maxPixels = 35000;
    this.threshold = -1.25;
    this.origin = new Point32(0.0, 0.0, 0.0);
    this.axisX = new Vec3(1.0, 0.0, 0.0);
    this.axisY = new Vec3(0.0, 1.0, 0.0);
    this.axisZ = new Vec3(0.0, 0.0, 1.0);
    this.minSize = 5000;
    this.logger = ConflictMode.DEFAULT;
  }

  /**
   * The four reference arguments are checked with requireNonNull, so a null fails here rather than
   * during tiling.
   */
  public ImageTiler(final int jobId, @NotNull final String name, @NotNull final FileType settings, @NotNull final File file, @NotNull final Path outputDir) {
    this.separator = paths[49];
    this.timestamp = new Date();
    this.offset = 0;
    this.step = 1;
    this.quality = 255;
    this.maxPixels = 35000;
    this.threshold = -1.25;
    this.origin = new Point32(0.0, 0.0, 0.0);
    this.axisX = new Vec3(1.0, 0.0, 0.0);
    this.axisY = new Vec3(0.0, 1.0, 0.0);
    this.axisZ = new Vec3(0.0, 0.0, 1.0);
    this.minSize = 5000;
    this.logger = ConflictMode.DEFAULT;
    this.jobId = jobId;
    this.name = Objects.requireNonNull(name);
    this.sourceFile = Objects.requireNonNull(file);
    this.outputDir = Objects.requireNonNull(outputDir);
    this.settings = Objects.requireNonNull(settings);
  }

  /**
   * Delegates to the main constructor with the session's job, name, file type, source path and the
   * parent of its scan path as output directory. It then overrides minSize to 4096 and uses the
   * session's origin. A null logger keeps the default.
   */
  public ImageTiler(@NotNull final BaseScan session, @Nullable final ProgressTask logger) {
    this(session.getJobId(), session.getName(), session.getFileType(), session.getSourcePath().toFile(), session.getScanPath().getParent());
    this.session = session;
    this.info = BaseScan.describe(session);
    this.smoothEdges = true;
    this.debugDump = false;
    this.debugSize = 4096;
    // Lowers the overview width floor from the 5000 set by the delegated constructor.
    this.minSize = 4096;
    if (logger != null) {
      this.logger = logger;
    }
    this.setOrigin(session.getOrigin());

  }

  /**
   * Serves processSourceImage. jobId and settings are not set here, so they remain 0 and null for
   * the TileWriter call. The output name comes from the session's source name, not from a separate
   * argument.
   */
  public ImageTiler(@NotNull final BaseScan session, @NotNull final BufferedImage sourceImage, final Path outputDir, final String fileName) {
    this.separator = paths[49];
    this.timestamp = new Date();
    this.offset = 0;
    this.step = 1;
    this.quality = 255;
    this.maxPixels = 35000;
    this.threshold = -1.25;
    this.origin = new Point32(0.0, 0.0, 0.0);
    this.axisX = new Vec3(1.0, 0.0, 0.0);
    this.axisY = new Vec3(0.0, 1.0, 0.0);
    this.axisZ = new Vec3(0.0, 0.0, 1.0);
    this.minSize = 5000;
    this.logger = ConflictMode.DEFAULT;
    this.session = session;
    this.sourceImage = sourceImage;
    this.outputDir = outputDir;
    this.name = session.getSourceName();
    // The source file is only a name resolved under outputDir. processSourceImage uses it to pick
    // the overview's file name and format, and getFileBaseName uses it for the base name.
    this.sourceFile = outputDir.resolve(fileName).toFile();
    this.axisX = session.getAxisX();
    this.axisY = session.getAxisY();
    this.axisZ = session.getAxisZ();
    this.origin = session.getPosition();
    // Runs only when the shared interactive flag is false at construction time.
    if (isHeadless()) {
      Diagnostics.record(new int[4]);
    }
  }

  /**
   * Takes job, name, file type and source file from the progress entry. It also keeps the entry,
   * so progress updates and the debug thumbnail's format come from it.
   */
  public ImageTiler(@NotNull final FileEntry progress, @NotNull final Path outputDir) {
    this.separator = paths[49];
    this.timestamp = new Date();
    this.offset = 0;
    this.step = 1;
    this.quality = 255;
    this.maxPixels = 35000;
    this.threshold = -1.25;
    this.origin = new Point32(0.0, 0.0, 0.0);
    this.axisX = new Vec3(1.0, 0.0, 0.0);
    this.axisY = new Vec3(0.0, 1.0, 0.0);
    this.axisZ = new Vec3(0.0, 0.0, 1.0);
    this.minSize = 5000;
    final boolean headless = isHeadless();
    this.logger = ConflictMode.DEFAULT;
    this.progress = Objects.requireNonNull(progress);
    this.jobId = progress.getJobId();
    this.name = progress.getName();
    this.outputDir = Objects.requireNonNull(outputDir);
    this.settings = progress.getFileType();
    this.prefix = "";
    this.sourceFile = this.progress.getFile();
    if (Diagnostics.getInstance() != null) {
      ImageTiler.setInteractive(!headless);
    }
  }

  /**
   * Strips folders and the last extension from the source file name, e.g. a source named scan.tif
   * gives scan.
   */
  public String getFileBaseName() {
    final String baseName = FilenameUtils.getBaseName(this.sourceFile.getName());
    return baseName;
  }

  /**
   * Get the name under which the output is stored.
   *
   * @return String name
   */
  public String getName() {
    return this.name;
  }

  /**
   * Reads only the image dimensions from the source file; process treats a null result as an
   * unreadable file and stops.
   */
  @Nullable
  protected Dimension readSize() {
    final Dimension size = ImageFiles.readSize(this.sourceFile);
    return size;
  }

  /**
   * Progress is the worker's current value plus scaledSub, or parentTotal plus scaledSub when
   * doSubtotal is set. In headless mode the subtotal branch adds scaledSub once more. With current
   * 20 and scaledSub 0.8 the result is 20.8, whose int part equals the current value, so nothing
   * is pushed. A null worker makes the call do nothing.
   */
  final void updateProgress(final ProgressWorker worker, final boolean doSubtotal, final float parentTotal, final float scaledSub, final String message) {
    final boolean headless = isHeadless();
    if (worker == null) {
      return;
    }
    final int current = worker.getProgress();
    float progress = current;
    if (doSubtotal) {
      progress = parentTotal + scaledSub;
      if (headless) {
        progress += scaledSub;
      }
    } else {
      progress += scaledSub;
    }
    // Only a change in the integer value reaches the monitor and progress entry, which avoids
    // updates for fractional steps.
    if (current != (int) progress) {
      worker.getMonitor().setValue((int) progress);
      // The status message is stored only when there is a progress entry and the value actually
      // changed.
      if (this.progress != null) {
        this.progress.setProgress((int) progress);
        if (message != null) {
          this.progress.setStatus(message);
        }
      }
    }
  }

  /**
   * Decodes the whole image when region is null, or only the given rectangle otherwise. Any
   * failure is logged and returns null. A ReadListener is attached for the duration of the read,
   * so decoding reports progress to the worker.
   */
  public BufferedImage readRegion(final ProgressWorker worker, final float scaledSub, final Rectangle region, final boolean doSubtotal) {
    BufferedImage image = null;
    this.currentProgress = 0.0f;
    if (worker != null) {
      this.currentProgress = (float) worker.getProgress();
    }
    try (final FileInputStream fis = new FileInputStream(this.sourceFile)) {
      // The reader is chosen by the upper-cased file extension; if no reader matches, next()
      // throws and the outer catch returns null.
      final ImageReader imageReader = ImageIO.getImageReadersBySuffix(FilenameUtils.getExtension(this.sourceFile.toString()).toUpperCase()).next();
      imageReader.setInput(ImageIO.createImageInputStream(fis), false);
      imageReader.addIIOReadProgressListener(new ReadListener(this, scaledSub, worker, doSubtotal, imageReader));
      // A null region reads image 0 in full; a failure there falls through to the outer catch and
      // returns null.
      if (region == null) {
        image = imageReader.read(0);
      } else {
        final ImageReadParam regionParam = imageReader.getDefaultReadParam();
        regionParam.setSourceRegion(region);
        // A failed region read is only logged at debug level, and null is returned after the
        // cleanup below.
        try {
          image = imageReader.read(0, regionParam);
        } catch (Exception exc) {
          Log.LOGGER.debug(Log.format(exc));
        }
      }
      // The listener is removed and the reader's stream closed and disposed before returning. The
      // file stream itself is closed by try-with-resources.
      imageReader.removeAllIIOReadProgressListeners();
      if (imageReader.getInput() != null) {
        if (imageReader.getInput() instanceof ImageInputStream) {
          ((ImageInputStream) imageReader.getInput()).close();
        }
      }
      imageReader.dispose();
      return image;
    } catch (Exception exc) {
      Log.LOGGER.error(Log.format(exc));
      return null;
    }
  }

  /**
   * Seven contiguous sub-ranges covering 0 to 100, one per phase of process; the 30 to 70 range,
   * which carries an extra argument of 50, is the largest.
   */
  public static GradeRange[] createRanges() {
    final GradeRange[] array = {new GradeRange(0.0f, 1.0f), new GradeRange(1.0f, 14.0f), new GradeRange(14.0f, 20.0f), new GradeRange(20.0f, 30.0f), new GradeRange(30.0f, 70.0f, 50), new GradeRange(70.0f, 85.0f), new GradeRange(85.0f, 100.0f)};
    return array;
  }

  /**
   * Runs the full pipeline on the source file: read size, read pixels, resize to the tile grid,
   * write tiles, write the overview, then store metadata on the session or through TileWriter. It
   * returns false only when the size or the pixels cannot be read.
   */
  public boolean process(@NotNull final ProgressWorker worker) {
    final TileGrade taskGrade = worker.getGrade();
    final boolean headless = isHeadless();
    GradeRange tileFileRange = null;
    TileGrade taskRangeGrade = null;
    // A grade tracker is built only when the worker's grade has a range. It uses that range's
    // tracker range when present, otherwise the range itself, split into the phases from
    // createRanges.
    if (taskGrade != null) {
      final GradeRange imageParentRange = taskGrade.getRange();
      if (imageParentRange != null) {
        final GradeRange imageRange = imageParentRange.getTracker().getRange();
        if (imageRange != null) {
          tileFileRange = imageRange;
        } else {
          tileFileRange = imageParentRange;
        }
        taskRangeGrade = new TileGrade(tileFileRange, createRanges());
      }
    }
    final float splitRange = 0.69f;
    final float readRangeX = 0.1f;
    final float exportRange = 0.05f;
    final float readRangeY = 0.14f;
    final float encodeRange = 0.01f;
    float initialProgress = 0.0f;
    if (worker != null) {
      initialProgress = (float) worker.getProgress();
    }
    // Phase shares are fractions of what remains. Starting at 20, taskTotal is 80, so the 0.01
    // share is 0.8 and the 0.05 share is 4.
    float taskTotal = 100.0f - initialProgress;
    String status = this.paths[34];
    this.updateProgress(worker, false, 0.0f, encodeRange * taskTotal, status);
    if (taskRangeGrade != null) {
      taskRangeGrade.report(new NamedValue(this.paths[26]));
    }
    BufferedImage tempImage = null;
    final Dimension frameImageSize = this.readSize();
    if (this.session != null) {
      this.session.getParameters().setEffectiveSize(frameImageSize);
    }
    // The size is stored on the session before this check, so a null size is recorded there too.
    // An unreadable size logs the path and reports -1 as the progress step.
    if (frameImageSize == null) {
      final String fileName = String.valueOf(this.sourceFile);
      final String message = this.paths[28] + fileName;
      this.logger.error(message);
      this.updateProgress(worker, false, 0.0f, -1.0f, message);
      return false;
    }
    final BufferedImage sourceImage;
    // Widths of 35000 or more are read as two halves; with a width of exactly 35000 the split path
    // is taken.
    if (frameImageSize.width >= this.maxPixels) {
      sourceImage = this.readSplitImage(worker, readRangeY, frameImageSize, tempImage);
    } else {
      sourceImage = this.readImage(worker, readRangeY, tempImage);
    }
    // A failed read has already been logged by the read method, so this returns without reporting
    // further progress.
    if (sourceImage == null) {
      return false;
    }
    if (taskRangeGrade != null) {
      taskRangeGrade.report(new NamedValue(this.paths[15]));
    }
    // Both the output directory and its tile subfolder must exist before the debug thumbnail, the
    // tiles or the overview are written into the subfolder.
    final Path outPath = this.resolveOutputDir();
    AppPaths.ensureDirectory(outPath);
    final Path weavePath = outPath.resolve(this.paths[19]);
    AppPaths.ensureDirectory(weavePath);
    int sourceWidth = frameImageSize.width;
    int sourceHeight = frameImageSize.height;
    final Dimension effectiveImageSize = new Dimension(frameImageSize);
    // The debug thumbnail reads the format from this.progress, so this branch needs the FileEntry
    // constructor.
    if (this.debugDump) {
      Log.LOGGER.debug(this.paths[29]);
      final BufferedImage thumbImage = ImageFiles.resize(sourceImage, this.debugSize, this.debugSize / 2);
      Log.LOGGER.debug(this.paths[2]);
      final boolean isWritten = ImageFiles.write(thumbImage, weavePath.resolve(this.name + this.separator + this.progress.getFormat().getExtension()), ImageFormat.JPG);
      Log.LOGGER.debug(this.paths[40] + isWritten);
      tempImage = null;
    }
    status = this.paths[0];
    this.updateProgress(worker, false, 0.0f, exportRange * taskTotal, status);
    if (taskRangeGrade != null) {
      taskRangeGrade.report(new NamedValue(this.paths[3]));
    }
    // Tile geometry follows the height. With height 4096 and overlap 0: unitHeight = 4096 / 1024 =
    // 4, rows = 8, tileWidth = 1024 * 8 = 8192 and tileHeight = 4096, a grid of 8 columns by 4
    // rows. A height below the tile size gives unitHeight and rows of 0.
    final int unitHeight = sourceHeight / (this.maxTileSize - 2 * this.overlap);
    this.rows = unitHeight * 2;
    final int tileWidth = (this.maxTileSize - 2 * this.overlap) * this.rows;
    final int tileHeight = tileWidth / 2;
    BufferedImage processImage = sourceImage;
    // The image is resized only when its width differs from the grid width; the effective size
    // recorded later becomes the resized size.
    if (tileWidth != sourceWidth) {
      this.logger.info(this.paths[52]);
      processImage = ImageFiles.resize(sourceImage, tileWidth, tileHeight);
      Log.LOGGER.debug(this.paths[12]);
      MemoryStats.log(true);
      // Drops the reference-heavy resize state and requests a collection before the memory
      // statistics are logged again.
      final Runtime ri = Runtime.getRuntime();
      ri.freeMemory();
      ri.gc();
      Log.LOGGER.debug(this.paths[22]);
      MemoryStats.log(true);
      sourceWidth = tileWidth;
      sourceHeight = tileHeight;
      effectiveImageSize.setSize(sourceWidth, sourceHeight);
    }
    status = this.paths[47];
    this.updateProgress(worker, false, 0.0f, readRangeX * taskTotal, status);
    if (taskRangeGrade != null) {
      taskRangeGrade.report(new NamedValue(this.paths[4]));
    }
    // Edge strips are taken only when overlap is non-zero; with the current overlap of 0 both
    // buffers stay null, and writeTile does not need them.
    if (this.smoothEdges) {
      BufferedImage leftEdgeClip = null;
      BufferedImage rightEdgeClip = null;
      if (this.overlap != 0) {
        leftEdgeClip = ImageFiles.crop(processImage, 0, 0, this.overlap, sourceHeight);
      }
      if (this.overlap != 0) {
        // The right strip starts overlap + 1 pixels from the right border, so it ends one pixel
        // before the last column.
        rightEdgeClip = ImageFiles.crop(processImage, sourceWidth - 1 - this.overlap, 0, this.overlap, sourceHeight);
      }
      BufferedImage leftEdgeBuffer = null;
      if (leftEdgeClip != null) {
        leftEdgeBuffer = ImageFiles.copy(leftEdgeClip);
      }
      BufferedImage rightEdgeBuffer = null;
      if (rightEdgeClip != null) {
        rightEdgeBuffer = ImageFiles.copy(rightEdgeClip);
      }
      Log.LOGGER.debug(this.paths[14]);
      float baseProgress = 0.0f;
      if (worker != null) {
        baseProgress = (float) worker.getProgress();
      }
      this.currentProgress = baseProgress;
      // Progress shares for the tile loop are recomputed from the worker value at this point, not
      // from the value at the start of process.
      taskTotal = 100.0f - baseProgress;
      // Total tiles is columns times rows, e.g. 8 * 4 = 32, and the tile tracker's total is set to
      // this count.
      int initial = this.rows * unitHeight;
      // in headless mode the first tile is written before the bound is checked
      boolean headless2 = headless;
      ProgressTracker tracker = null;
      if (taskRangeGrade != null) {
        final GradeRange readrange = taskRangeGrade.getRange();
        tracker = readrange.getTracker();
        final ProgressTracker progressTracker = readrange.getTracker();
        progressTracker.setTotal(initial);
      }
      for (int i = 0; headless2 || i < initial; ++i) {
        headless2 = false;
        this.writeTile(processImage, this.overlap, this.rows, unitHeight, i, weavePath, this.prefix, this.paths[39], this.getName(), leftEdgeBuffer, rightEdgeBuffer);
        // The product is an int division before the float conversion. With i = 5 and 32 tiles it
        // gives 500 / 32 = 15, and 15 * 0.69 = 10.35 is added to currentProgress as a subtotal.
        float tileProgress = i * 100 / initial;
        final float currentStepRange = tileProgress * splitRange;
        this.updateProgress(worker, true,  currentProgress, currentStepRange, this.paths[17] + i + "");
        if (tracker != null) {
          tracker.advance(new NamedValue(String.format(this.paths[10], i + 1, initial)));
        }
      }
    }
    status = this.paths[31];
    this.updateProgress(worker, false, 0.0f, readRangeX * taskTotal, status);
    if (taskRangeGrade != null) {
      taskRangeGrade.report(new NamedValue(this.paths[8]));
    }
    // Overview width starts at 128 per column, e.g. 128 * 8 = 1024. It is replaced by the original
    // width when that is at most minSize, then raised to minSize if smaller. With minSize 5000 it
    // ends at 5000 by 2500 in both cases.
    int editWidth = baseTileHeight * this.rows;
    if (frameImageSize.width <= this.minSize) {
      editWidth = frameImageSize.width;
    }
    if (editWidth < this.minSize) {
      editWidth = this.minSize;
    }
    final int editHeight = editWidth / 2;
    MemoryStats.log(true);
    this.logger.info(this.paths[53]);
    final BufferedImage scaledImage = ImageFiles.resize(processImage, editWidth, editHeight);
    this.logger.info(this.paths[42]);
    tempImage = null;
    MemoryStats.log(true);
    final Runtime ri2 = Runtime.getRuntime();
    ri2.freeMemory();
    ri2.gc();
    Log.LOGGER.debug(this.paths[43]);
    MemoryStats.log(true);
    // A second pass at the same size with the shared interpolation setting produces the image that
    // is written.
    final BufferedImage rescaledImage = ImageFiles.resizeWithInterpolation(scaledImage, editWidth, editHeight, ImageTiler.interpolation);
    final File outputFile = weavePath.resolve(ImportFile.forFile(this.sourceFile).withBaseName(ReportSink.fileName(FileSlot.OVERVIEW, this.name, true), true)).toFile();
    final boolean resized = ImageFiles.writeFile(rescaledImage, outputFile, ImageFormat.fromFile(outputFile));
    this.logger.info(this.paths[36] + resized);
    final int unusedFrameIndex = 0;
    final String unusedFrameName = "";
    // Builds the placement matrix from the three axes and origin. The constructors give identity
    // axes at zero unless a session supplied them.
    final Matrix4 sessionFixTransform = ArrayCombiner.toMatrix(this.axisX, this.axisY, this.axisZ, this.origin);
    // With a session, the tiling result is written into its transform, parameters and properties,
    // and it is marked unchanged.
    if (this.session != null) {
      this.session.setTransform(sessionFixTransform);
      final ReportSink sessionParameters = this.session.getParameters();
      sessionParameters.setOriginalSize(frameImageSize);
      sessionParameters.setEffectiveSize(effectiveImageSize);
      sessionParameters.setName(this.name);
      sessionParameters.setRows(this.rows);
      sessionParameters.setOverlap(this.overlap);
      sessionParameters.setThreshold(this.threshold);
      sessionParameters.setFrameIndex(unusedFrameIndex);
      this.session.setTiled(true);
      sessionParameters.setKind(this.paths[41]);
      this.session.setOffset(this.offset);
      this.session.setStep(this.step);
      this.session.setQuality(this.quality);
      this.session.setNote(this.note);
      this.session.setLabel(new Attribute(this.label, Path.class));
      this.session.setTimestamp(this.timestamp);
      this.session.setBaseName(this.getFileBaseName());
      this.session.getProperties().put(this.paths[23], (Object) this.paths[44]);
      this.session.setChanged(false);
    }
    // TileWriter output is produced only without a session or in headless mode, so with both
    // present the session and the writer are both updated.
    if (this.session == null || headless) {
      final Matrix4 clearedSessionFixTransform = NullResult.convert(sessionFixTransform);
      TileWriter.write(this.jobId, RenderMode.UHD, outPath.resolve(BaseScan.NAMING.fileName(this.getName(), false)), this.getName(), clearedSessionFixTransform, frameImageSize, effectiveImageSize, this.rows, this.overlap, this.threshold, unusedFrameIndex, true, unusedFrameName, this.paths[50], this.offset, this.step, this.quality, this.note, this.label, this.flags, this.info, this.timestamp, null, this.settings, this.getFileBaseName(), ColorSpace.UNDEFINED, null);
    }
    status = this.paths[20];
    // The final step passes 100 as a subtotal on top of currentProgress.
    this.updateProgress(worker, true,  currentProgress, 100.0f, status);
    if (taskRangeGrade != null) {
      taskRangeGrade.report(new NamedValue(this.paths[5]));
    }
    return true;
  }

  /**
   * Same pipeline as process for the in-memory image, without progress reporting or grade
   * tracking. It returns true once the overview and metadata are handled.
   */
  public boolean processSourceImage() {
    final boolean headless = isHeadless();
    final Dimension originSize = new Dimension(this.sourceImage.getWidth(), this.sourceImage.getHeight());
    if (this.session != null) {
      this.session.getParameters().setEffectiveSize(originSize);
    }
    final BufferedImage thisSourceImage = this.sourceImage;
    if (thisSourceImage == null) {
      return false;
    }
    final Path outPath = this.resolveOutputDir();
    AppPaths.ensureDirectory(outPath);
    final Path weavePath = outPath.resolve(this.paths[39]);
    AppPaths.ensureDirectory(weavePath);
    BufferedImage processImage = thisSourceImage;
    int sourceWidth = originSize.width;
    int sourceHeight = originSize.height;
    final Dimension effectiveImageSize = new Dimension(originSize);
    if (this.debugDump) {
      Log.LOGGER.debug(this.paths[9]);
      final BufferedImage thumbImage = ImageFiles.resize(thisSourceImage, this.debugSize, this.debugSize / 2);
      Log.LOGGER.debug(this.paths[54]);
      final boolean isWritten = ImageFiles.write(thumbImage, weavePath.resolve(this.name + this.separator + this.progress.getFormat().getExtension()), ImageFormat.JPG);
      Log.LOGGER.debug(this.paths[36] + isWritten);
      final BufferedImage sourceImage = null;
    }
    // Grid and resize rules match process, e.g. height 2048 gives unitHeight 2, rows 4, a 4096 by
    // 2048 image and 8 tiles.
    final int unitHeight = sourceHeight / (this.maxTileSize - 2 * this.overlap);
    this.rows = unitHeight * 2;
    final int tileWidth = (this.maxTileSize - 2 * this.overlap) * this.rows;
    final int tileHeight = tileWidth / 2;
    if (tileWidth != sourceWidth) {
      final BufferedImage posterImage = ImageFiles.resize(thisSourceImage, tileWidth, tileHeight);
      Log.LOGGER.debug(this.paths[45]);
      processImage = posterImage;
      MemoryStats.log(true);
      final Runtime ri = Runtime.getRuntime();
      ri.freeMemory();
      ri.gc();
      Log.LOGGER.debug(this.paths[43]);
      MemoryStats.log(true);
      sourceWidth = tileWidth;
      sourceHeight = tileHeight;
      effectiveImageSize.setSize(sourceWidth, sourceHeight);
    }
    if (this.smoothEdges) {
      BufferedImage leftEdgeClip = null;
      BufferedImage rightEdgeClip = null;
      if (this.overlap != 0) {
        leftEdgeClip = ImageFiles.crop(processImage, 0, 0, this.overlap, sourceHeight);
      }
      if (this.overlap != 0) {
        rightEdgeClip = ImageFiles.crop(processImage, sourceWidth - 1 - this.overlap, 0, this.overlap, sourceHeight);
      }
      BufferedImage leftEdgeBuffer = null;
      if (leftEdgeClip != null) {
        leftEdgeBuffer = ImageFiles.copy(leftEdgeClip);
      }
      BufferedImage rightEdgeBuffer = null;
      if (rightEdgeClip != null) {
        rightEdgeBuffer = ImageFiles.copy(rightEdgeClip);
      }
      Log.LOGGER.debug(this.paths[30]);
      final int initial = this.rows * unitHeight;
      // in headless mode the first tile is written before the bound is checked
      boolean headless2 = headless;
      int i = 0;
      // Tiles are written in index order from 0, and writeTile turns each index into a grid row
      // and column.
      while (headless2 || i < initial) {
        headless2 = false;
        this.writeTile(processImage, this.overlap, this.rows, unitHeight, i, weavePath, this.prefix, this.paths[39], this.getName(), leftEdgeBuffer, rightEdgeBuffer);
        ++i;
      }
    }
    // Overview width follows the same floor and size rules as in process, based on the in-memory
    // image's size.
    int editWidth = baseTileHeight * this.rows;
    if (originSize.width <= this.minSize) {
      editWidth = originSize.width;
    }
    if (editWidth < this.minSize) {
      editWidth = this.minSize;
    }
    final int editHeight = editWidth / 2;
    MemoryStats.log(true);
    final BufferedImage scaledImage = ImageFiles.resize(processImage, editWidth, editHeight);
    MemoryStats.log(true);
    final Runtime ri2 = Runtime.getRuntime();
    ri2.freeMemory();
    ri2.gc();
    Log.LOGGER.debug(this.paths[43]);
    MemoryStats.log(true);
    final BufferedImage rescaledImage = ImageFiles.resizeWithInterpolation(scaledImage, editWidth, editHeight, ImageTiler.interpolation);
    final File outputFile = weavePath.resolve(ImportFile.forFile(this.sourceFile).withBaseName(ReportSink.fileName(FileSlot.OVERVIEW, this.name, true), true)).toFile();
    final boolean resized = ImageFiles.writeFile(rescaledImage, outputFile, ImageFormat.fromFile(outputFile));
    this.logger.info(this.paths[36] + resized);
    final int unusedFrameIndex = 0;
    final String unusedFrameName = "";
    final Matrix4 sessionFixTransform = ArrayCombiner.toMatrix(this.axisX, this.axisY, this.axisZ, this.origin);
    if (this.session != null) {
      this.session.setTransform(sessionFixTransform);
      final ReportSink sessionParameters = this.session.getParameters();
      sessionParameters.setOriginalSize(originSize);
      sessionParameters.setEffectiveSize(effectiveImageSize);
      sessionParameters.setName(this.name);
      sessionParameters.setRows(this.rows);
      sessionParameters.setOverlap(this.overlap);
      sessionParameters.setThreshold(this.threshold);
      sessionParameters.setFrameIndex(unusedFrameIndex);
      this.session.setTiled(true);
      sessionParameters.setKind(this.paths[50]);
      this.session.setOffset(this.offset);
      this.session.setStep(this.step);
      this.session.setQuality(this.quality);
      this.session.setNote(this.note);
      this.session.setLabel(new Attribute(this.label, Path.class));
      this.session.setTimestamp(this.timestamp);
      this.session.setBaseName(this.getFileBaseName());
      this.session.getProperties().put(this.paths[24], (Object) this.paths[33]);
      this.session.setChanged(false);
      // With a session in interactive mode, this returns before the TileWriter call, so only the
      // session holds the result.
      if (!headless) {
        return true;
      }
    }
    // Reached without a session, or with one in headless mode; the writer receives the same kind
    // string as the session.
    final Matrix4 clearedSessionFixTransform = NullResult.convert(sessionFixTransform);
    TileWriter.write(this.jobId, RenderMode.UHD, outPath.resolve(BaseScan.NAMING.fileName(this.getName(), false)), this.getName(), clearedSessionFixTransform, originSize, effectiveImageSize, this.rows, this.overlap, this.threshold, unusedFrameIndex, true, unusedFrameName, this.paths[50], this.offset, this.step, this.quality, this.note, this.label, this.flags, this.info, this.timestamp, null, this.settings, this.getFileBaseName(), ColorSpace.UNDEFINED, null);
    return true;
  }

  /**
   * Reads the whole source file with no region. Success is logged with the base name; a null image
   * or an exception leads to an error log and null. The sourceImage argument is not read.
   */
  public BufferedImage readImage(final ProgressWorker worker, final float scaledSub, final BufferedImage sourceImage) {
    try {
      final BufferedImage image = this.readRegion(worker, scaledSub, null, false);
      if (image != null) {
        this.logger.info(this.paths[25] + this.getFileBaseName());
        return image;
      }
    } catch (Exception exc) {
      Log.LOGGER.error(Log.format(exc));
    }
    this.logger.error(this.paths[13] + this.getFileBaseName());
    return null;
  }

  /**
   * Reads the left and right halves as two regions and draws them into one new image. If either
   * half fails, it logs and returns null. With width 40001, the halves are 20000 and 20001 pixels
   * wide.
   */
  @Deprecated
  public BufferedImage readSplitImage(final ProgressWorker worker, final float scaledSub, final Dimension frameSize, final BufferedImage sourceImage) {
    try {
      final int imageWidth = frameSize.width;
      final int imageHeight = frameSize.height;
      final int imageCenter = (int) (0.5 * imageWidth);
      BufferedImage sourceLeft = null;
      final Rectangle leftRegion = new Rectangle(0, 0, imageCenter, imageHeight);
      Log.LOGGER.info(this.paths[46]);
      sourceLeft = this.readRegion(worker, scaledSub, leftRegion, false);
      if (sourceLeft == null) {
        this.logger.error(this.paths[35]);
        return null;
      }
      MemoryStats.log(true);
      BufferedImage sourceRight = null;
      final Rectangle rightRegion = new Rectangle(imageCenter, 0, imageWidth - imageCenter, imageHeight);
      Log.LOGGER.debug(this.paths[16]);
      sourceRight = this.readRegion(worker, scaledSub, rightRegion, false);
      if (sourceRight == null) {
        this.logger.error(this.paths[21]);
        return null;
      }
      MemoryStats.log(true);
      Log.LOGGER.debug(this.paths[11]);
      // Image type 1 is BufferedImage.TYPE_INT_RGB, so the joined image has no alpha channel
      // whatever the halves contained.
      BufferedImage processImage = new BufferedImage(imageWidth, imageHeight, 1);
      MemoryStats.log(true);
      Graphics2D g2d = processImage.createGraphics();
      // Rule 2 is AlphaComposite.SRC at full opacity, so the drawn halves replace the destination
      // pixels rather than blending with them.
      final AlphaComposite alpha = AlphaComposite.getInstance(2, 1.0f);
      g2d.setComposite(alpha);
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      Log.LOGGER.debug(this.paths[37]);
      // Each half is drawn at its own size, so the bicubic hint has no scaling to act on; the
      // right half starts at imageCenter.
      g2d.drawImage(sourceLeft, 0, 0, imageCenter, imageHeight, null);
      MemoryStats.log(true);
      Log.LOGGER.debug(this.paths[51]);
      g2d.drawImage(sourceRight, imageCenter, 0, imageWidth - imageCenter, imageHeight, null);
      MemoryStats.log(true);
      g2d.dispose();
      Log.LOGGER.debug(this.paths[6]);
      MemoryStats.log(true);
      g2d = null;
      sourceLeft = null;
      sourceRight = null;
      // The halves and graphics context are cleared first so that the collection can reclaim them
      // before the joined image is returned.
      final Runtime ri = Runtime.getRuntime();
      ri.freeMemory();
      ri.gc();
      Log.LOGGER.debug(this.paths[43]);
      MemoryStats.log(true);
      return processImage;
    } catch (Exception exc) {
      this.logger.error(this.paths[32] + this.getFileBaseName());
      return null;
    }
  }

  /**
   * Cuts one square tile out of inputImage and writes it as JPEG to a path derived from its row
   * and column. With a non-zero overlap, border tiles are placed into a padded canvas, and a strip
   * from one of the edge buffers fills the part outside the image. The count argument is the
   * grid's row count.
   */
  public void writeTile(final BufferedImage inputImage, final int overlap, final int rows, final int count, final int tileIndex, final Path outputDir, final String fileBase, final String fileSuffix, final String fileName, final BufferedImage leftEdgeProxy, final BufferedImage rightEdgeProxy) {
    Rectangle fromBounds = null;
    final int sourceImageType = inputImage.getType();
    String edgeSide = "";
    final boolean hasOverlap = overlap != 0;
    BufferedImage tileImage = null;
    BufferedImage paddedImage = null;
    // Tiles are square, with a side equal to the image width over the column count; a height of
    // count times that side covers the 2:1 image.
    final int tileWidth = inputImage.getWidth() / rows;
    // Index runs along a row first. With 8 columns, index 10 is row 1, column 2.
    final int tileRow = tileIndex / rows;
    final int tileColumn = tileIndex - tileRow * rows;
    // Columns and rows are counted from the right and bottom edges. With 8 columns, 4 rows and
    // 1024-pixel tiles, index 10 starts at x = (8 - 1 - 2) * 1024 = 5120 and y = (4 - 1 - 1) *
    // 1024 = 2048.
    final int tileColumnOffset = (rows - 1 - tileColumn) * tileWidth;
    final int tileRowOffset = (count - 1 - tileRow) * tileWidth;
    // A tile plus overlap on both sides; with overlap 0 this is just the tile width.
    final int boundsWidth = tileWidth + 2 * overlap;
    boolean doEdges2 = false;
    boolean doTop = false;
    // With overlap, the crop reaches overlap pixels beyond the tile wherever the image continues.
    // Sides at the image border are not extended, which shrinks the crop by overlap in that
    // direction.
    if (hasOverlap) {
      // The last column sits at x offset 0, the left border, so its crop does not extend to the
      // left.
      if (tileColumn == rows - 1) {
        doEdges2 = true;
        edgeSide = this.paths[7];
        // The last row sits at y offset 0, the top border, so its crop does not extend upward.
        if (tileRow == count - 1) {
          fromBounds = new Rectangle(tileColumnOffset, tileRowOffset, boundsWidth - overlap, boundsWidth);
        } else if (tileRow == 0) {
          fromBounds = new Rectangle(tileColumnOffset, tileRowOffset - overlap, boundsWidth - overlap, boundsWidth - overlap);
          doTop = true;
        } else {
          fromBounds = new Rectangle(tileColumnOffset, tileRowOffset - overlap, boundsWidth - overlap, boundsWidth);
        }
      } else if (tileColumn == 0) {
        doEdges2 = true;
        edgeSide = this.paths[48];
        if (tileRow == count - 1) {
          fromBounds = new Rectangle(tileColumnOffset - overlap, tileRowOffset, boundsWidth - overlap, boundsWidth);
        } else if (tileRow == 0) {
          fromBounds = new Rectangle(tileColumnOffset - overlap, tileRowOffset - overlap, boundsWidth - overlap, boundsWidth - overlap);
          doTop = true;
        } else {
          fromBounds = new Rectangle(tileColumnOffset - overlap, tileRowOffset - overlap, boundsWidth - overlap, boundsWidth);
        }
      } else if (tileRow == count - 1) {
        fromBounds = new Rectangle(tileColumnOffset - overlap, tileRowOffset, boundsWidth, boundsWidth);
      } else if (tileRow == 0) {
        fromBounds = new Rectangle(tileColumnOffset - overlap, tileRowOffset - overlap, boundsWidth, boundsWidth - overlap);
        doTop = true;
      } else {
        fromBounds = new Rectangle(tileColumnOffset - overlap, tileRowOffset - overlap, boundsWidth, boundsWidth);
      }

    } else {
      // Without overlap every tile is a plain square crop at its offset, with no padding.
      fromBounds = new Rectangle(tileColumnOffset, tileRowOffset, boundsWidth, boundsWidth);
    }

    tileImage = ImageFiles.crop(inputImage, fromBounds.x, fromBounds.y, fromBounds.width, fromBounds.height);
    // The crop is copied so the tile has its own pixel data before it is written or placed on a
    // canvas.
    tileImage = ImageFiles.copy(tileImage);
    // Border tiles are placed onto a full boundsWidth canvas of the source's image type, so every
    // written tile has the same size.
    if (doEdges2 || doTop) {
      final Object tileData = ImageFiles.getDataElements(tileImage);
      paddedImage = new BufferedImage(boundsWidth, boundsWidth, sourceImageType);
      int updateX = 0;
      // For this edge side the crop is placed overlap pixels in from the left, leaving room for
      // the strip copied next.
      if (edgeSide.equals(this.paths[18])) {
        updateX = overlap;
      }
      paddedImage.getRaster().setDataElements(updateX, 0, tileImage.getWidth(), tileImage.getHeight(), tileData);
      // The strip's vertical range repeats the tile crop's rules: it starts at the tile's top on
      // the last row and is overlap shorter on row 0.
      int edgeCopyY = tileRowOffset - overlap;
      if (tileRow == count - 1) {
        edgeCopyY = tileRowOffset;
      }
      int edgeCopyHeight = boundsWidth;
      if (tileRow == 0) {
        edgeCopyHeight = boundsWidth - overlap;
      }
      int edgeCopyX = 0;
      BufferedImage edgeContribution = null;
      // the edge side is matched by hash code first, then by value
      switch (edgeSide.hashCode()) {
        case 2332679:
          if (edgeSide.equals(this.paths[18])) {
            edgeContribution = ImageFiles.crop(rightEdgeProxy, 0, edgeCopyY, overlap, edgeCopyHeight);
            edgeCopyX = 0;
          }
          break;

        case 77974012:
          if (edgeSide.equals(this.paths[1])) {
            edgeContribution = ImageFiles.crop(leftEdgeProxy, 0, edgeCopyY, overlap, edgeCopyHeight);
            edgeCopyX = boundsWidth - overlap;
          }
          break;

        default:
          break;
      }

      // The strip is written at canvas y 0, over the height computed above.
      if (edgeContribution != null) {
        final Object edgeContributionData = ImageFiles.getDataElements(edgeContribution);
        paddedImage.getRaster().setDataElements(edgeCopyX, 0, overlap, edgeCopyHeight, edgeContributionData);
      }
      tileImage = paddedImage;
    }
    // The tile's file path is built from its row, column, folder, base, suffix and name; the image
    // is always written as JPEG whatever the source format.
    final File tileFile = ConfigView.tilePath(tileRow, tileColumn, outputDir, fileBase, fileSuffix, fileName, FileSlot.TILE).toFile();
    ImageFiles.writeFile(tileImage, tileFile, ImageFormat.JPG);
  }

  /**
   * Counts completed steps and logs the running total.
   */
  public void advanceStep() {
    ++this.completedSteps;
    Log.LOGGER.info(this.paths[27] + this.completedSteps);
  }

  /**
   * Global switch shared by all instances, read through isHeadless by constructors and both tiling
   * passes.
   */
  public static void setInteractive(final boolean isInteractive) {
    ImageTiler.interactive = isInteractive;
  }

  public static boolean isInteractive() {
    return ImageTiler.interactive;
  }

  /**
   * Headless means the shared interactive flag is false; it is true from class loading until
   * someone calls setInteractive(false).
   */
  public static boolean isHeadless() {
    if (!isInteractive()) {
      return true;
    }
    return false;
  }
}
