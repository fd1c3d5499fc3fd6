/*
 * Keeps a single settings model, made when the class loads and returned to every caller.
 */
package unnamed;

import settings.SettingsModel;

/** Holds the program's settings model. */
public final class SettingsStore {

	private static final SettingsModel settings = new SettingsModel();

	private SettingsStore() {
	}

	public static SettingsModel getSettings() {
		return settings;
	}
}
