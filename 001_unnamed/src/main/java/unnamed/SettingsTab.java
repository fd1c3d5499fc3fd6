/*
 * Preference tabs in display order; each tab's title and 24-pixel icon are looked up by its
 * lower-case name.
 */
package unnamed;

import javax.swing.Icon;

/** The tabs of the preferences dialog, in their order. */
public enum SettingsTab {
	GENERAL, SHARING, BINDINGS, INTERFACE, SYSTEM;

	public static SettingsTab fromIndex(int index) {
		// An index that is negative or past SYSTEM (index 4) gives null rather than an exception.
		return index >= 0 && index < values().length ? values()[index] : null;
	}

	public String getTitle() {
		return Messages.get(getIconName());
	}

	public String getIconName() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}

	public Icon getIcon() {
		return IconLoader.load("", getIconName(), 24);
	}
}
