package unnamed;

/** Whether an image viewer shows colours or grey levels. */
public enum ColorMode {
	COLOR, GRAY
}
