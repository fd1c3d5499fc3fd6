package unnamed;

/** Size of the images the batch resize writes: as they are, or halved, or quartered. */
enum ResizeMode {
	ORIGINAL(1), HALF(2), QUARTER(4);

	final int divisor;

	ResizeMode(int divisor) {
		this.divisor = divisor;
	}
}
