package unnamed;

import java.io.File;
import java.net.URI;

/** A file or folder that this program may write: wraps a plain file. */
class WritableFile extends File {
	private static final long serialVersionUID = 1L;

	WritableFile(File file) {
		super(file.getPath());
	}

	WritableFile(URI uri) {
		super(uri);
	}

	WritableFile(File parent, String child) {
		super(parent, child);
	}

	WritableFile(String path) {
		super(path);
	}

	WritableFile(String parent, String child) {
		super(parent, child);
	}
}
