package unnamed;

/**
 * The quality of the images a view shows, lowest first: none, the thumbnails, the originals. Each names the version of
 * an image it reads and the version that one is made from.
 */
public enum DetailLevel2 {
	NONE(ImageOrigin.Z, ImageOrigin.Z), MEDIUM(ImageOrigin.THUMBNAIL, ImageOrigin.ORIG), HIGH(ImageOrigin.ORIG, ImageOrigin.ORIG);

	private final ImageOrigin origin, baseOrigin;

	DetailLevel2(ImageOrigin origin, ImageOrigin baseOrigin) {
		this.origin = origin;
		this.baseOrigin = baseOrigin;
	}

	/** @return the version of an image this level reads */
	public ImageOrigin getOrigin() {
		return origin;
	}

	/** @return the version of an image the one this level reads is made from */
	ImageOrigin getBaseOrigin() {
		return baseOrigin;
	}

	/** @return whether this level is higher than {@code level} */
	public boolean isAbove(DetailLevel2 level) {
		return compareTo(level) > 0;
	}
}
