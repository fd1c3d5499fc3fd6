package unnamed;

/** How a 3D view redraws: only when asked (MANUAL). */
public enum RenderMode {
	MANUAL
}
