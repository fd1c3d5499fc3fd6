package unnamed;

/** The colour mode chosen in the settings dialog's colour panel, null until one is chosen. */
public class StageHolder {

	final SettingsDialog dialog;
	public Boolean value;

	public StageHolder(SettingsDialog dialog) {
		this.dialog = dialog;
	}
}
