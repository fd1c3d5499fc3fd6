/*
 * Walks the chosen folder through the owner's collector, files folders into the caller's list and
 * turns every other entry into an image item. The batch then goes back to the window on the Swing
 * event thread.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/** Collects the image folders under the chosen folder and hands their images to the resize window. */
class ConversionTask implements Runnable {
	private final ImageResizerFrame owner;
	private final File directory;
	private final List<File> directories;
	private final ResizeMode mode;

	ConversionTask(ImageResizerFrame owner, File directory, List<File> directories, ResizeMode mode) {
		this.owner = owner;
		this.directory = directory;
		this.directories = directories;
		this.mode = mode;
	}

	@Override
	public void run() {
		ArrayList<File> found = new ArrayList<>();
		owner.collectFiles(directory, found);
		ArrayList<ImageItem> images = new ArrayList<>();
		for (File file : found) {
			if (file.isDirectory()) {
				// Folders are added to the list the caller passed in, which is filled in place
				// rather than returned.
				directories.add(file);
				continue;
			}
			try {
				images.add(new ImageItem(file.toPath(), null, true));
			} catch (Exception e) {
				// A file that can't become an image item is logged and skipped, so one bad file
				// doesn't stop the batch.
				owner.log(file + ": " + e.getMessage());
			}
		}
		// The total counts folders too: 8 images among 10 entries logs "8 / 10 (mode)".
		owner.log(images.size() + " / " + found.size() + " (" + mode + ")");
		SwingUtilities.invokeLater(() -> {
			owner.loadImages(images, directory);
			// busy is cleared only here, after loadImages has returned.
			owner.busy = false;
		});
	}
}
