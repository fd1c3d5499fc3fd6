package unnamed;

/** How a camera moves to a shape: it looks at it, or it does not move. */
public enum CameraMode {
	LOOKAT, NOP
}
