package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Writes the items of one layer into their own file of a folder. */
public final class FileWriterHelper {

	private FileWriterHelper() {
	}

	/** Writes the items' text into the file the layer is named after, in the folder; false when that fails. */
	public static boolean write(Path folder, String layer, List<AudioSettings> items, CopyMode mode) {
		try {
			Files.createDirectories(folder);
			try (BufferedWriter writer = Files.newBufferedWriter(folder.resolve(FileFilter2.filter(layer)),
					StandardCharsets.UTF_8)) {
				for (AudioSettings item : items)
					item.writeText(writer);
			}
			return true;
		} catch (IOException e) {
			AppLog.logger.error(AppLog.stackTrace(e));
			return false;
		}
	}
}
