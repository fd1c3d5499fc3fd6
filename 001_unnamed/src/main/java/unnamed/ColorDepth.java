package unnamed;

/** Colour depth of a written image layer. */
enum ColorDepth {
	DEPTH
}
