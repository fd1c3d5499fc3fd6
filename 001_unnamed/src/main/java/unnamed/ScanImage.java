package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import geometry.Transform;

/**
 * An image made from a scan, with the working copy of its pixels, the view it was made for and how the making
 * went. A failed one holds no image.
 */
public class ScanImage {

	private BufferedImage image;
	private final BufferedImage imageCopy;
	private final Transform view;
	private final LoadStatus status;

	public ScanImage(BufferedImage image, BufferedImage imageCopy, Transform view, LoadStatus status) {
		this.image = image;
		this.imageCopy = imageCopy;
		this.view = view;
		this.status = status;
	}

	/** An image not made yet, in the given status. */
	public static ScanImage create(LoadStatus status) {
		return new ScanImage(null, null, null, status);
	}

	public static ScanImage failed(LoadStatus status) {
		return create(status);
	}

	public static ScanImage fromStatus(LoadStatus status) {
		return create(status);
	}

	/** This image in another status. */
	public ScanImage withStatus(LoadStatus status) {
		return new ScanImage(image, imageCopy, view, status);
	}

	public BufferedImage getImage() {
		return image;
	}

	public BufferedImage getImageCopy() {
		return imageCopy;
	}

	public LoadStatus getStatus() {
		return status;
	}

	/** @return whether the image is there and ready to be processed */
	public boolean isPrepared() {
		return image != null && isSuccess();
	}

	/** @return the size of the image; none without one */
	public Dimension getSize() {
		return image == null ? new Dimension() : new Dimension(image.getWidth(), image.getHeight());
	}

	public boolean isLoaded() {
		return image != null;
	}

	/** Puts another image in place of this one's. */
	public void setImage(BufferedImage image) {
		this.image = image;
	}

	public boolean isSuccess() {
		return status == LoadStatus.SUCCESS;
	}
}
