package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** The files a file chooser returned: none when it was cancelled. */
class ChooserResult {
	private final List<File> files;

	ChooserResult(List<File> files) {
		this.files = files == null ? Collections.emptyList() : files;
	}

	boolean isApproved() {
		return !files.isEmpty();
	}

	boolean hasFile() {
		return isApproved();
	}

	/** The first chosen file, or null. */
	File getFile() {
		return files.isEmpty() ? null : files.get(0);
	}

	File pick() {
		return getFile();
	}

	List<File> getFiles() {
		return files;
	}
}
