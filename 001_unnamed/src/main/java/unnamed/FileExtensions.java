package unnamed;

import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

/** The extensions of file names. */
public final class FileExtensions {

	private FileExtensions() {
	}

	/** @return the extension of the file's name, without the dot; empty if it has none */
	public static String extensionOf(Path file) {
		return FilenameUtils.getExtension(file.getFileName().toString());
	}
}
