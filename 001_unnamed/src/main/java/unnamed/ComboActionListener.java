package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Makes the coordinate system chosen in the panel's combo the one positions are shown in. */
class ComboActionListener implements ActionListener {

	final ColorFilterPanel panel;

	ComboActionListener(ColorFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object item = panel.itemCombo.getSelectedItem();
		if (item instanceof FileFormat format)
			AppContext.setCurrentFormat(format);
	}
}
