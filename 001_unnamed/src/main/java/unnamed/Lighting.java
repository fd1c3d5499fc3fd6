package unnamed;

/** The lighting of a 3D view's camera. */
public enum Lighting {
	ESON
}
