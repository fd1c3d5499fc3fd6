package unnamed;

import java.nio.file.Path;

/** Path tests. */
public class PathHelper {

	/** Whether the path is missing or names nothing. */
	public static boolean isEmpty(Path path) {
		return path == null || path.toString().isEmpty();
	}
}
