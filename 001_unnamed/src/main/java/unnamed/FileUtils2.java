package unnamed;

import java.io.File;
import java.nio.file.Path;

/** File operations of the command-line tools. */
public final class FileUtils2 {

	private FileUtils2() {
	}

	/**
	 * Removes the backup that rewriting {@code file} in place leaves beside it ({@link XmlFiles#readState});
	 * with {@code withFile}, the file itself too.
	 */
	public static void removeFile(Path file, boolean withFile) {
		XmlFileState state = XmlFiles.readState(file.toFile());
		new File(state.backupDir, state.backupName).delete();
		if (withFile)
			file.toFile().delete();
	}
}
