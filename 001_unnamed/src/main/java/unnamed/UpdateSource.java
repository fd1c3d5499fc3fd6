package unnamed;

/** Where a changed value of a settings page comes from: the page's own fields, a preset list, or the stored settings. */
public enum UpdateSource {
	GUIUpdate, SpinnerUpdate, ComboUpdate
}
