package unnamed;

import java.nio.file.Path;

/** Brings paths to one form. */
public class PathNormalizer {

	/** The absolute path without "." and ".." elements. */
	public static Path normalize(Path path) {
		return path.toAbsolutePath().normalize();
	}
}
