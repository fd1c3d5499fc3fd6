package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** File and folder helpers. */
public class PathUtil {

	/** File in which {@link #writeNames} lists a folder's copied files. */
	public static final String NAMES_FILE = "files.lst";

	/** The path without the extension of its last element. */
	public static String removeExtension(String path) {
		int dot = path.lastIndexOf('.');
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return dot > sep ? path.substring(0, dot) : path;
	}

	/** Creates the folder (or, for a file path, its parent folder); false if that fails. */
	public static boolean createDirectories(Path path, boolean isFile) {
		Path dir = isFile ? path.toAbsolutePath().getParent() : path;
		try {
			Files.createDirectories(dir);
			return true;
		} catch (IOException e) {
			AppLog.logger.error(AppLog.stackTrace(e));
			return false;
		}
	}

	public static Path createDirectories(Path dir) {
		try {
			return Files.createDirectories(dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Copies a file, making its folder and replacing an older copy. */
	public static void copy(Path source, Path target) {
		try {
			createDirectories(target, true);
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void writeNames(Path folder, List<String> names) {
		try {
			Files.write(folder.resolve(NAMES_FILE), names, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Creates the file, and its folder, if it does not exist. */
	public static void createIfMissing(File file) throws IOException {
		if (!file.exists()) {
			createDirectories(file.toPath(), true);
			file.createNewFile();
		}
	}

	/** Writes the text to the file, first making its folder when asked. */
	public static void write(Path file, String text, boolean makeFolder) {
		try {
			if (makeFolder)
				createDirectories(file, true);
			Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
