/*
 * Renders each File of the image browser's list with the thumbnail found in the browser's shared
 * image cache under the file's image key, captioned with the file name beneath it.
 */
package unnamed;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

import imaging.FileLoaders.ImageKeys;

/** Shows a file of the image browser as its cached thumbnail, or its name until it is loaded. */
class ThumbnailRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;
	private final ImageBrowser browser;

	ThumbnailRenderer(ImageBrowser browser) {
		this.browser = browser;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
		// The superclass applies the selection colours and returns itself as a JLabel, which is
		// then restyled below.
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focus);
		File file = (File) value;
		// On a cache miss the icon is set to null, so the cell shows the name alone.
		BufferedImage thumbnail = ImageBrowser.imageCache.get(ImageKeys.keyOf(file).toString());
		label.setIcon(thumbnail == null ? null : new ImageIcon(thumbnail));
		label.setText(file.getName());
		label.setVerticalTextPosition(BOTTOM);
		label.setHorizontalTextPosition(CENTER);
		// A null preferred size lets the label size itself to its text; only cells with a
		// thumbnail take the browser's thumbnail size.
		label.setPreferredSize(thumbnail == null ? null : browser.thumbnailSize);
		return label;
	}
}
