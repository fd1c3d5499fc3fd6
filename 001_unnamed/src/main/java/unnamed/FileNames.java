package unnamed;

import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

/** File names without their extension. */
public final class FileNames {

	private FileNames() {
	}

	/** @return the name of the file without its extension */
	public static Path baseName(Path file) {
		return Path.of(FilenameUtils.getBaseName(file.toString()));
	}
}
