package unnamed;

import java.nio.file.Path;

/** A file collected for a batch: the image item made of it, and the folder it lies in, whose station it goes to. */
public class PendingFile {

	final Path key;
	final ImageItem entry;

	PendingFile(Path key, ImageItem entry) {
		this.key = key;
		this.entry = entry;
	}
}
