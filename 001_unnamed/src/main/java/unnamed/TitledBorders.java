package unnamed;

import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/** How the program's windows dress their buttons. */
public final class TitledBorders {

	private TitledBorders() {
	}

	/** Gives the button its text, its tooltip and its icon: the image resource at {@code icon}, size × size pixels. */
	public static void style(String text, String icon, int size, String tooltip, AbstractButton button) {
		button.setText(text);
		button.setToolTipText(tooltip);
		ImageIcon image = CollectionUtils.loadIcon(icon);
		if (image != null)
			button.setIcon(new ImageIcon(image.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH)));
	}
}
