package unnamed;

import javax.swing.DefaultComboBoxModel;

/** The choice of a {@link ViewMode}: choosing one sets its values into the settings page. */
public class ModeComboModel extends DefaultComboBoxModel<ViewMode> {

	private static final long serialVersionUID = 1L;

	private final CameraSettingsPanel panel;

	public ModeComboModel(CameraSettingsPanel panel, ViewMode[] modes) {
		super(modes);
		this.panel = panel;
	}

	@Override
	public void setSelectedItem(Object item) {
		super.setSelectedItem(item);
		if (item instanceof ViewMode mode)
			mode.getValues().forEach(panel::setValue);
	}
}
