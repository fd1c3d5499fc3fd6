package unnamed;

/** How a camera moves to a shape: it looks at it. */
public enum CameraMode {
	LOOKAT
}
