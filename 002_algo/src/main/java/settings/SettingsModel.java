package settings;

import unnamed.PropertyMap;

/** The program's settings by name. */
public class SettingsModel extends PropertyMap {

	private static final long serialVersionUID = 1L;
}
