package unnamed;

/** Switches of the context menus: the diagnostics entries, and the two menu layouts. */
final class MenuFlags {
	private static boolean enabled;
	private static boolean alternate;

	private MenuFlags() {
	}

	/** Whether the menus show the diagnostics entries. */
	static boolean isEnabled() {
		return enabled;
	}

	static boolean isAlternate() {
		return alternate;
	}

	static boolean isDefault() {
		return !alternate;
	}
}
