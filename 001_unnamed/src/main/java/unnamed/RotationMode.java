package unnamed;

/** How the view turns with the mouse: smoothly, or by hand. */
public enum RotationMode
{
	SMOOTH, MANUAL
}
