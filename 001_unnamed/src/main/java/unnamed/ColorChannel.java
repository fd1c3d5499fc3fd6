package unnamed;

/** A channel of a packed 0xRRGGBB colour, with the shift of its byte. */
public enum ColorChannel {
	RED(16), GREEN(8), BLUE(0);

	final int shift;

	ColorChannel(int shift) {
		this.shift = shift;
	}
}
