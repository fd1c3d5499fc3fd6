package unnamed;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/** The controls that pick a saved pose group for a placement. */
class PresetControls {

	JCheckBox enabledBox;
	JComboBox<String> listBox;
	JButton applyButton;
	ItemGroup2 selected;
}
