package unnamed;

/**
 * What the licence dialog's buttons do; a button's action command is the constant's name.
 */
public enum LicenseAction {
	NONE, ACTIVATE_LICENSE, DEACTIVATE_LICENSE;

	/**
	 * @return the action of the command, or NONE
	 */
	public static LicenseAction fromCommand(String command) {
		for (LicenseAction action : values()) {
			if (action.name().equals(command)) {
				return action;
			}
		}
		return NONE;
	}
}
