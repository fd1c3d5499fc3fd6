package unnamed;

/** How the program's tool bars show their buttons: icons alone, or icons with their texts. */
public enum AppMode {
	ICONS, ICONS_AND_TEXT
}
