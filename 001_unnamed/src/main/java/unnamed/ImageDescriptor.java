package unnamed;

import java.awt.Dimension;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;

import imaging.ColorSpace;
import imaging.ScanMode;

/** How the images of an item are processed and where its outputs go. */
public class ImageDescriptor {

	/** Grey levels of an image histogram. */
	static final int LEVELS = 256;

	private final ImageStorage storage;

	/* How the item's image was tiled: its size read and tiled, its name and type, the tiles' count and overlap, its
	 * offset and whether it is flipped. */
	private Dimension originalSize, size;
	private String name, type;
	private int tileCount, overlap, flip;
	private double offset;

	public ImageDescriptor(ImageStorage storage) {
		this.storage = storage;
	}

	/** The file of the slot. */
	public Path getPath(ImageSlot slot) {
		return storage.getPath(slot);
	}

	/** The file name of the item's output image. */
	public String getOutputName() {
		return getPath(ImageSlot.OUTPUT).getFileName().toString();
	}

	/** The mode the item's images are read in. */
	public ScanMode getCanvasParams() {
		return ScanMode.STANDARD;
	}

	/** The folder, beside the item, that its processed images go to: named like the item. */
	public String getFolderName() {
		return storage.getName();
	}

	/** The colour space the item's images are converted to. */
	public ColorSpace getColorSpace() {
		return ColorSpace.UNDEFINED;
	}

	/** The name that the slot's file has in the {@code format}, marked with {@code tag}: item name, tag, slot. */
	public String getFileName(ImageSlot slot, String tag, ImageFormat format) {
		return storage.getName() + Objects.toString(tag, "") + "_" + slot.name().toLowerCase(Locale.ROOT) + format.getExtension();
	}

	/** The base name of a slot's file of the image {@code name}: marked with the slot when {@code marked}. */
	public static String fileName(ImageSlot slot, String name, boolean marked) {
		return marked ? name + "_" + slot.name().toLowerCase(Locale.ROOT) : name;
	}

	public void setOriginalSize(Dimension originalSize) {
		this.originalSize = originalSize;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTileCount(int tileCount) {
		this.tileCount = tileCount;
	}

	public void setOverlap(int overlap) {
		this.overlap = overlap;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public void setFlip(int flip) {
		this.flip = flip;
	}

	private static int[] diagnostics;

	/** @return the trace of the renderers' tile checks, or null: none is kept */
	static int[] diagnostics() {
		return diagnostics;
	}

	/** @return the columns of the tile grid: the tile count {@link TileRenderer} set */
	public int getWidth() {
		return tileCount;
	}

	/** @return the rows of the tile grid: half its columns, the image being twice as wide as high */
	public int getHeight() {
		return tileCount / 2;
	}

	/** @return the size of a column of the grid, in tiles */
	public int getTileSize() {
		return getHeight();
	}

	/** The levels of the item's histograms. */
	public int getHistogramParams() {
		return LEVELS;
	}
}
