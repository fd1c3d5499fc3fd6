package unnamed;

import java.io.File;
import java.net.URI;

/** A file that this program only reads: it refuses to be changed. */
class ReadOnlyFile extends File {
	private static final long serialVersionUID = 1L;

	ReadOnlyFile(File file) {
		super(file.getPath());
	}

	ReadOnlyFile(URI uri) {
		super(uri);
	}

	ReadOnlyFile(File parent, String child) {
		super(parent, child);
	}

	ReadOnlyFile(String path) {
		super(path);
	}

	ReadOnlyFile(String parent, String child) {
		super(parent, child);
	}

	@Override
	public boolean canWrite() {
		return false;
	}
}
