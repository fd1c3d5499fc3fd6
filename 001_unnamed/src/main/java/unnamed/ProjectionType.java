package unnamed;

/** The projection of a camera: orthographic, or the fisheye of a panoramic lens. */
public enum ProjectionType {
	ORTHOGRAPHIC, FISHEYE
}
