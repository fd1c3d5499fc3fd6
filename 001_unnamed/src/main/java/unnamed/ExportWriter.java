package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Collects the files that a list file names, for a batch to take in. */
public class ExportWriter {

	/**
	 * @param listFile the file that names one file a line (blank lines aside)
	 * @param subfolders whether the files are also looked for in the folders below {@code folder}
	 * @param folder where the files are looked for
	 * @return an item for each named file found, in the order of the list
	 * @throws IOException when the list can't be read
	 */
	public static List<PendingFile> collect(Path listFile, boolean subfolders, Path folder) throws IOException {
		List<File> files = AppPaths.listFiles(folder.toFile(), File::isFile, subfolders);
		List<PendingFile> found = new ArrayList<>();
		for (String line : Files.readAllLines(listFile)) {
			String name = line.trim();
			for (File file : files) {
				if (!name.isEmpty() && file.getName().equals(name)) {
					found.add(new PendingFile(file.toPath().getParent(), new ImageItem(file.toPath(), null)));
					break;
				}
			}
		}
		return found;
	}
}
