package unnamed;

import java.nio.file.Path;

import imaging.ScanMode;

/** How the images of an item are processed and where its outputs go. */
public class ImageDescriptor {

	/** Grey levels of an image histogram. */
	static final int LEVELS = 256;

	private final ImageStorage storage;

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

	/** The levels of the item's histograms. */
	public int getHistogramParams() {
		return LEVELS;
	}
}
