package unnamed;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/** Checks of the file paths the user types. */
public final class PathChecks {

	private PathChecks() {
	}

	/** @return whether the text names a file that can be written: a valid path whose folder exists */
	public static boolean isValidPath(String path) {
		try {
			File parent = Paths.get(path).toAbsolutePath().toFile().getParentFile();
			return parent != null && parent.isDirectory();
		} catch (InvalidPathException e) {
			return false;
		}
	}
}
