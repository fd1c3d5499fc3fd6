package unnamed;

/** Which version of an image a file holds: the original, the thumbnail (with its size), or the depth layer. */
public enum ImageOrigin {
	ORIG(0, 0), THUMBNAIL(256, 192), Z(0, 0);

	private final int width, height;

	ImageOrigin(int width, int height) {
		this.width = width;
		this.height = height;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}
}
