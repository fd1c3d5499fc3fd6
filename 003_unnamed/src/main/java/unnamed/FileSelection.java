package unnamed;

import java.io.File;

/**
 * The outcome of a file choice: whether the user approved it, and the file.
 */
public class FileSelection {

	private final boolean approved;
	private final File file;

	public FileSelection(boolean approved, File file) {
		this.approved = approved;
		this.file = file;
	}

	public boolean isApproved() {
		return approved;
	}

	public File getFile() {
		return file;
	}
}
