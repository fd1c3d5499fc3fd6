/*
 * On each resize, fits the thumbnails to the list's visible width, empties the shared image cache
 * and schedules a refresh of the browser.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;

/** Fits the image browser's thumbnails to the width of its list and reloads them. */
class ResizeListener2 extends ComponentAdapter {
	private final ImageBrowser browser;
	private final JScrollPane pane;

	ResizeListener2(ImageBrowser browser, JScrollPane pane) {
		this.browser = browser;
		this.pane = pane;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// The width is at least 50; for example, a 400-wide viewport gives 400x200 thumbnails and
		// 400x175 image bounds.
		int width = Math.max(50, pane.getViewport().getWidth());
		browser.thumbnailSize = new Dimension(width, width / 2);
		browser.imageBounds = new Dimension(width, width / 2 - 25);
		ImageBrowser.imageCache.clear();
		browser.scheduleRefresh();
	}
}
