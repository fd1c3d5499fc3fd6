package unnamed;

/** How the site views show the local areas of the sites; the value is the one stored in the options. */
public enum DisplayMode {
	DEFAULT, DISPLAY_ABOVE, DISPLAY_ORTHO, DISPLAY_ATTACHED_SITE_LOCAL_AREAS, DISPLAY_NEAREST_SITE_LOCAL_AREAS;

	/** @return the stored value, 0 for the default */
	public int getValue() {
		return ordinal();
	}

	/** @return the place of the mode's radio button, counted from 1; 0 for the default */
	public int getIndex() {
		return ordinal();
	}
}
