package unnamed;

import java.awt.image.BufferedImage;

/** A named image for the image cache. */
class CacheKey {
	private final String name;
	final BufferedImage image;

	CacheKey(String name, BufferedImage image) {
		this.name = name;
		this.image = image;
	}

	String name() {
		return name;
	}
}
