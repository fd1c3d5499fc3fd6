package unnamed;

/** Display preferences read from the project settings. */
public class Preferences {

	/** Whether panels are laid out for wide screens. */
	public static boolean wideMode;
}
