package unnamed;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

import imaging.FileLoaders.ImageKeys;

/** The image browser's files; loads the thumbnails of a range in the background. */
class FileListModel extends AbstractListModel<File> {
	private static final long serialVersionUID = 1L;
	private final ImageBrowser browser;

	FileListModel(ImageBrowser browser) {
		this.browser = browser;
	}

	@Override
	public int getSize() {
		return browser.files.size();
	}

	@Override
	public File getElementAt(int index) {
		return browser.files.get(index);
	}

	/** Loads the thumbnails of rows {@code start} to {@code end}, then repaints them. */
	void loadRange(int start, int end) {
		int from = Math.max(0, start), to = Math.min(end, getSize() - 1);
		for (int i = from; i <= to; i++) {
			int index = i;
			File file = getElementAt(i);
			CompletableFuture.runAsync(() -> browser.loadThumbnail(ImageKeys.keyOf(file), index))
					.thenRun(() -> SwingUtilities.invokeLater(() -> fireContentsChanged(this, index, index)));
		}
		SwingUtilities.invokeLater(() -> fireContentsChanged(this, 0, Math.max(0, getSize() - 1)));
	}
}
