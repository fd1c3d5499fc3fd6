package unnamed;

import javax.swing.JToggleButton;

/** Toggle button with a text, an icon of the given size (a larger one on roll-over) and a tooltip. */
class ToggleButton extends JToggleButton {
	private static final long serialVersionUID = 1L;

	ToggleButton(String text, String iconPath, int size, String tooltip) {
		super(text);
		setIcon(IconLoader.loadIcon(iconPath, size));
		setRolloverIcon(IconLoader.loadIcon(iconPath, size + 6));
		setToolTipText(tooltip);
	}
}
