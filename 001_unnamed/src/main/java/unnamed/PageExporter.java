/*
 * Pairs an image item with a matching second image file, lets the user set a rotation by placing
 * markers on two image views, and exports rotated images. exportAll walks an input tree, builds
 * one exporter per image through createPageFactory, and splits the exporters by shouldProcess.
 * renderPreview attaches views, the button and the label; marker changes then flow through
 * setBackOverlay and setFrontOverlay into updateAngle, which stores the rotation. detachViews
 * undoes renderPreview and should follow it. export optionally copies directories, then crops,
 * rotates and scales the second image and writes the main, thumbnail, text and mask images.
 */
package unnamed;

import imaging.ConvertOption;
import imaging.ConvertResult;
import imaging.FileLoaders;
import imaging.ImageHolder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JLabel;

// Class used to export pages
public class PageExporter {
    private static final boolean ALWAYS = true;
    /**
     * Passed to copyTree as its overwrite flag.
     */
    private static final boolean NEVER = false;

    /**
     * No-op setters installed while no views are attached, so updateAngle can call the setters
     * unconditionally.
     */
    private static final Consumer<Boolean> noopBoolConsumer = flag -> {
    };
    private static final Consumer<Double> noopDoubleConsumer = value -> {
    };

    private static int[] keyTable;
    /**
     * Message texts, looked up by index for log and exception messages.
     */
    private static final String[] strings;

    static {
        setKeyTable(null);
        final String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 19;
        int pos = -1;
        int key = 98;
        boolean secondPass = false;
        // the string table is stored as length-prefixed parts in two encoded blocks
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            final String part = data.substring(pos, pos + partLength);
            decoded[count++] = decode(part, key);
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 35;
            pos = -1;
            key = 8;
            secondPass = true;
        }
        strings = decoded;
    }

    /**
     * XORs each char with the key combined with one of seven masks chosen by the char's position
     * modulo 7, and returns the interned result.
     */
    private static String decode(final String part, final int key) {
        final char[] chars = part.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 89;
                    break;
                case 4:
                    mask = 44;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private final ImageItem item;
    private       Path      img;

    /**
     * NaN means no rotation chosen yet; see hasRotation.
     */
    private double rotation;
    private Consumer<Boolean> enabledSetter = PageExporter.noopBoolConsumer;
    private Consumer<Double>  angleSetter   = PageExporter.noopDoubleConsumer;


    ImageHolder<ImageItem> itemListener  = ImageHolder.create(this);
    /**
     * The front view's overlay changes are routed to setBackOverlay, and the back view's to
     * setFrontOverlay; both paths end in updateAngle.
     */
    private OverlayListener frontListener = this::setBackOverlay;

    private OverlayListener backListener = this::setFrontOverlay;

    private Marker2 frontOverlay;
    private Marker2 backOverlay;

    public PageExporter(final ImageItem item, final Path img) {
        this.item = item;
        this.img = img;
        this.rotation = Double.NaN;
    }

    public void setRotation(final double rotation) {
        this.rotation = rotation;
    }

    public double getRotation() {
        return this.rotation;
    }

    public boolean hasRotation() {
        return !Double.isNaN(this.rotation);
    }

    /**
     * True only when an item exists, the paired image path is set and exists on disk, and a
     * rotation is known either here or from options.value.
     */
    public boolean shouldProcess(final CliOptions options) {
        if (this.getItem() == null) {
            return false;
        }
        if (this.img == null) {
            return false;
        }
        if (!this.img.toFile().exists()) {
            return false;
        }
        return this.hasRotation() || !Double.isNaN(options.value);
    }

    /**
     * Removes the listeners and the item listener added by renderPreview and clears both views. It
     * restores the no-op setters so later updateAngle calls no longer touch the detached button
     * and label.
     */
    public void detachViews(final ImagePanel frontView, final ImagePanel backView) {
        frontView.removeOverlayListener(this.frontListener);
        backView.removeOverlayListener(this.backListener);
        this.getItem().removeListener(this.itemListener);
        frontView.reset();
        backView.reset();

        frontView.setImage((BufferedImage) null);
        backView.setImage((BufferedImage) null);

        this.enabledSetter = PageExporter.noopBoolConsumer;
        this.angleSetter   = PageExporter.noopDoubleConsumer;
        this.frontOverlay  = null;
        this.backOverlay   = null;
    }

    /**
     * The front marker sits at width * normalizeAngle(PI), which is half the width. The back
     * marker sits at width * normalizeAngle(rotation + PI), with a NaN rotation treated as 0. For
     * example, a rotation of PI/2 gives 1.5PI / 2PI = 0.75, so an 800-pixel-wide image puts the
     * marker at x = 600.
     */
    public void renderPreview(final ImagePanel frontView, final ImagePanel backView, final JButton applyButton, final JLabel angleLabel) {
        this.enabledSetter = applyButton::setEnabled;
        this.angleSetter = val -> angleLabel.setText(this.formatAngle(val));

        this.getItem().addListener(this.itemListener);

        final ImageStorage storage = this.getItem().getStorage();
        // On this early return, the button and label setters and the item listener remain
        // installed.
        if (storage == null) {
            AppLog.LOG.error(PageExporter.strings[5] + this.getItem().getName());
            return;
        }

        final BufferedImage frontImage = storage.loadImage(ImageSlot.MAIN);
        frontView.setImage(frontImage);
        final Marker2 frontMarker = new Marker2(frontImage);
        final double posFront = frontImage.getWidth() * this.normalizeAngle(Math.PI);
        frontMarker.setPosition(new geometry.MousePoint((float) posFront, 0));
        frontView.addMarker(frontMarker, true);
        // Only the second of these two set calls sees both markers, so that call makes updateAngle
        // compute the rotation.
        this.setBackOverlay(frontMarker);


        final BufferedImage backImage = FileLoaders.ImageKeys.load(this.img).getImage();
        backView.setImage(backImage);
        final Marker2 backMarker = new Marker2(backImage);
        final double backAngle    = this.rotation;
        final double displayAngle = Double.isNaN(backAngle)
                ? 0
                : backAngle;
        final double posBack = backImage.getWidth() * this.normalizeAngle(displayAngle + Math.PI);
        backMarker.setPosition(new geometry.MousePoint((float) posBack, 0));
        backView.addMarker(backMarker, true);
        this.setFrontOverlay(backMarker);

        // The overlay listeners are registered only after both markers are placed.
        frontView.addOverlayListener(this.frontListener);
        backView.addOverlayListener(this.backListener);
    }

    private static void logImage(final BufferedImage img, final String imageName) {
    }

    /**
     * NaN yields a fixed text. Any other value is converted to degrees and truncated toward zero
     * by the int cast; for example, 1.0 rad becomes 57.
     */
    private String formatAngle(final Double angle) {
        if (Double.isNaN(angle.doubleValue())) {
            return PageExporter.strings[18];
        }
        final int angleInt = (int) Math.toDegrees(angle);
        return PageExporter.strings[12] + angleInt + "";
    }

    public boolean export(final CliOptions options) throws IOException {
        // A non-NaN options.value overrides any rotation set from the markers.
        if (!Double.isNaN(options.value)) {
            this.rotation = options.value;
        }
        if (!this.hasRotation()) {
            return false;
        }

        final double  angle      = this.rotation;
        ImageItem     imageItem  = this.getItem();
        final Path    oldParent  = imageItem.getPath().getParent();
        Path          newParent;

        // Mirrors the item's directory under pathThird at its position relative to pathFirst. For
        // example, an item in pathFirst/a/b is copied to pathThird/a/b.
        if (options.pathThird != null) {
            newParent = options.pathFirst.relativize(oldParent);
            final Path newPathFirst = options.pathThird.resolve(newParent);
            if (!this.copyTree(oldParent, newPathFirst, NEVER)) {
                AppLog.LOG.error(() -> MessageFormat.format(PageExporter.strings[3], newPathFirst));
                return false;
            }
        }
        // Makes the same copy under pathFourth. All later writes then go to a new ImageItem for
        // the copied file instead of the original item.
        if (options.pathFourth != null) {
            newParent = options.pathFirst.relativize(oldParent);
            final Path newPathSecond = options.pathFourth.resolve(newParent);

            if (!this.copyTree(oldParent, newPathSecond, NEVER)) {
                AppLog.LOG.error(() -> MessageFormat.format(PageExporter.strings[0], newPathSecond));
                return false;
            }

            final Path filename = this.getItem().getPath().getFileName();
            final Path newItemPath = newPathSecond.resolve(filename);
            imageItem = new ImageItem(newItemPath, null, true);
        }

        // The paired image is reloaded from disk, not taken from the preview views.
        final BufferedImage original = FileLoaders.ImageKeys.load(this.img).getImage();
        final double        maxRatio = options.threshold;
        final int           width    = original.getWidth();
        final int           height   = original.getHeight();
        // With width 1000 and threshold 1.5, maxHeight is 1500. A 1200-pixel-high image logs the
        // notice and is cropped to its own 1200 rows, while a 2000-pixel-high one keeps only its
        // top 1500 rows.
        final int           maxHeight          = (int) (width * maxRatio);
        if (height < maxHeight) {
            final String msg = TextFormatter.format(PageExporter.strings[11],
                    new Object[]{maxRatio, width, maxHeight, width, height});
            AppLog.LOG.info(msg);
            AppLog.LOG.info(PageExporter.strings[15]);
        }

        final BufferedImage croppedOriginal = ImageUtils.crop(original, 0, 0, width, Math.min(height, maxHeight));
        if (croppedOriginal == null) {
            throw new IOException(PageExporter.strings[17]);
        }
        PageExporter.logImage(croppedOriginal, PageExporter.strings[8] + width + "" + croppedOriginal.getHeight());

        final int          imageWidth     = imageItem.getWidth();
        final int          imageHeight    = imageItem.getHeight();
        final Dimension    imageDimension = new Dimension(imageWidth, imageHeight);

        final BufferedImage rotImage = this.rotateImage(croppedOriginal, angle);
        PageExporter.logImage(rotImage, PageExporter.strings[13] + width + "" + rotImage.getHeight());

        final ImageStorage convertedCache = imageItem.getStorage();
        if (convertedCache == null) {
            AppLog.LOG.error(PageExporter.strings[4] + imageItem.getName());
            return false;
        }
        final ConvertResult    res          = convertedCache.getResult(ImageSlot.MAIN);
        // The canvas has the size of the stored MAIN result and is filled black. The rotated image
        // is stretched to the canvas width, and its height is scaled by the same factor:
        // canvasWidth * rotatedHeight / width. For example, with a 500-pixel canvas and a
        // 1000x1500 rotated image, the drawn height is 750. Rows below the drawn image stay black.
        final BufferedImage finalImage = new BufferedImage(res.getWidth(), res.getHeight(), rotImage.getType());
        final Graphics2D    g2d        = finalImage.createGraphics();
        g2d.setColor(Color.black);
        g2d.fillRect(0, 0, finalImage.getWidth(), finalImage.getHeight());
        final double scaledHeight = (double) finalImage.getWidth() * rotImage.getHeight() / width;
        g2d.drawImage(rotImage, 0, 0, finalImage.getWidth(), (int) scaledHeight, 0, 0, width, rotImage.getHeight(), Color.black, null);
        g2d.dispose();

        PageExporter.logImage(finalImage, PageExporter.strings[2] + width + "" + finalImage.getHeight());

        // Writes happen in order: main, then thumbnail, then text, then mask. A failed write
        // throws, leaving the files written before it in place.
        final File outputFile = convertedCache.getPath(ImageSlot.MAIN).toFile();
        if (!ImageUtils.write(finalImage, outputFile, ImageFormat.forFile(outputFile))) {
            throw new IOException(PageExporter.strings[14] + outputFile.toString());
        }

        final BufferedImage thumbImage = ImageUtils.scale(finalImage, ImageOrigin.THUMBNAIL.getWidth(), ImageOrigin.THUMBNAIL.getHeight());
        final File thumbOut = convertedCache.getPath(ImageSlot.THUMBNAIL).toFile();
        if (!ImageUtils.write(thumbImage, thumbOut, ImageFormat.forFile(thumbOut))) {
            throw new IOException(PageExporter.strings[9] + thumbOut.toString());
        }

        // Reloads the item only after main and thumbnail are written; the text and mask images are
        // derived afterwards.
        imageItem.update(ConvertOption.RELOAD, new ImageSlot[]{ImageSlot.MAIN});
        imageItem.update(ConvertOption.RELOAD, new ImageSlot[]{ImageSlot.THUMBNAIL});

        // The text image is derived from the thumbnail, while the mask below is derived from the
        // full-size image.
        final BufferedImage textImage = convertedCache.createImage(ImageSlot.TEXT, thumbImage);
        final File textOut = convertedCache.getPath(ImageSlot.TEXT).toFile();
        PageExporter.logImage(textImage, this.item.getName() + PageExporter.strings[7]);
        if (!ImageUtils.write(textImage, textOut, ImageFormat.forFile(textOut))) {
            throw new IOException(PageExporter.strings[9] + textOut.toString());
        }

        final BufferedImage maskImage = convertedCache.createImage(ImageSlot.MASK, finalImage);
        final File          maskOut      = convertedCache.getPath(ImageSlot.MASK).toFile();
        PageExporter.logImage(maskImage, this.item.getName() + PageExporter.strings[10]);
        if (!ImageUtils.write(maskImage, maskOut, ImageFormat.forFile(maskOut))) {
            throw new IOException(PageExporter.strings[9] + maskOut.toString());
        }

        return true;
    }

    /**
     * The rotation is passed as a fraction of a full turn, not in radians. For example, -PI/2
     * becomes 0.75.
     */
    private BufferedImage rotateImage(final BufferedImage src, final double angle) {
        return ImageUtils.rotate(src, (float) this.normalizeAngle(angle));
    }

    /**
     * Maps radians to a fraction of a turn in [0, 1) by dropping whole turns. For example, 5PI
     * gives 2.5, which becomes 0.5, and -0.25 becomes 0.75. A NaN angle gives NaN.
     */
    private double normalizeAngle(final double angle) {
        final double absAngle       = angle;
        final double fraction       = absAngle / (Math.PI * 2);
        return fraction - Math.floor(fraction);
    }

    /**
     * The target directory is created first, then the walk copies into it. Any IOException during
     * the walk is logged and reported as false rather than thrown.
     */
    private boolean copyTree(final Path oldParent, final Path newParent, final boolean overwrite) {
        AppPaths.createDirectory(newParent, overwrite);
        final TreeCopier treeCopier = new TreeCopier(this, oldParent, newParent);
        try {
            Files.walkFileTree(oldParent, treeCopier);
            return true;
        } catch (IOException ex) {
            AppLog.LOG.error(PageExporter.strings[6]);
            AppLog.LOG.error(AppLog.stackTrace(ex));
            return false;
        }
    }


    void setBackOverlay(final Marker2 backOverlay) {
        this.backOverlay = backOverlay;
        this.updateAngle();
    }

    void setFrontOverlay(final Marker2 frontOverlay) {
        this.frontOverlay = frontOverlay;
        this.updateAngle();
    }

    /**
     * The apply button is enabled only while both markers are set. Otherwise the previous rotation
     * is kept unchanged.
     */
    private void updateAngle() {
        final boolean enabled = this.backOverlay != null && this.frontOverlay != null;
        this.enabledSetter.accept(enabled);
        if (enabled) {
            this.rotation = Page.angleBetween(this.backOverlay, this.frontOverlay);
            this.angleSetter.accept(this.rotation);
        }
    }

    /**
     * The resulting map has keys true and false for processable and skipped exporters; a key is
     * absent when no exporter falls into that group. Because the walk stream is lazy, IOExceptions
     * wrapped by the factory surface during collect and are rethrown here as the original
     * IOException.
     */
    public static Map<Boolean, List<PageExporter>> exportAll(final CliOptions options) throws IOException {
        final Function<ImageItem, PageExporter> pageFactory = PageExporter.createPageFactory(options.pathSecond);
        try (final Stream<Path> str = Files.walk(options.pathFirst)) {
            return str.filter(ImageItem.fileFilter())
                    .map(t -> new ImageItem(t, null, true))
                    .map(pageFactory)
                    .collect(Collectors.groupingBy(t -> t.shouldProcess(options)));
        } catch (UncheckedIOException ex) {
            throw ex.getCause();
        }
    }

    /**
     * For each item, walks the given tree for a file whose name equals the item name plus either
     * of two suffixes, compared case-insensitively. findAny picks an unspecified match when
     * several exist. A null result makes shouldProcess return false for that exporter.
     */
    private static Function<ImageItem, PageExporter> createPageFactory(final Path pathFourth) {
        return sideItem -> {
            final String itemName = sideItem.getName();

            final Path backImage;
            try (final Stream<Path> tmpStr = Files.walk(pathFourth)) {
                backImage = tmpStr.filter(t -> {
                    if (t.getFileName().toString().equalsIgnoreCase(itemName + PageExporter.strings[1])) {
                        return true;
                    }
                    return t.getFileName().toString().equalsIgnoreCase(itemName + PageExporter.strings[16]);
                }).findAny().orElse(null);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }

            return new PageExporter(sideItem, backImage);
        };
    }

    public ImageItem getItem() {
        return this.item;
    }

    public static void setKeyTable(int[] table) {
        keyTable = table;
    }

    public static int[] getKeyTable() {
        return keyTable;
    }

}
