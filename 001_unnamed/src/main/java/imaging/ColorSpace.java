package imaging;

/** Colour space of an image. */
public enum ColorSpace {
	UNDEFINED
}
