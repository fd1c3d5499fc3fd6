package unnamed;

import java.io.File;
import java.nio.file.Path;

/**
 * Control values of the flattened code paths, and file lookup in a directory.
 * With {@link #nextGate()} 0 and {@link #currentGate()} non-zero the callers take their plain path.
 */
public final class FileResolver {

	private FileResolver() {
	}

	public static int nextGate() {
		return 0;
	}

	public static int currentGate() {
		return 1;
	}

	public static int controlFlag() {
		return nextGate();
	}

	public static String[] getState() {
		return new String[0];
	}

	public static void setState(String[] state) {
	}

	public static int isDevelopment() {
		return currentGate();
	}

	/**
	 * @return the file {@code name} in the directory {@code dir}
	 */
	public static File resolve(Path dir, String name) {
		return dir.resolve(name).toFile();
	}

	/**
	 * @return the file itself, or in a folder its first project file ({@code *.properties}), or null
	 */
	public static File findProjectFile(File file, boolean create) {
		if (file == null || !file.isDirectory()) {
			return file;
		}
		File[] found = file.listFiles((dir, name) -> name.endsWith(".properties"));
		if (found != null && found.length > 0) {
			return found[0];
		}
		return create ? new File(file, file.getName() + ".properties") : null;
	}
}
