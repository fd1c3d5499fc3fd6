package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JLabel;

import org.apache.commons.io.FilenameUtils;

/**
 * Scans a folder tree for the filter window: each file is listed under its upper-case name (behind the
 * optional prefix) with its properties: NAME, EXTENSION, FOLDER, SIZE and MODIFIED.
 */
class FolderScanner {
	private final JLabel status;
	private final String prefix;
	private final Config progress;
	private final PropertyMap results = new PropertyMap();

	FolderScanner(File root, JLabel status, String prefix, Config progress) {
		this.status = status;
		this.prefix = prefix == null ? "" : prefix;
		this.progress = progress;
	}

	/** Lists the files under {@code root}; a file that can't be read is left out. */
	void scan(File root) {
		results.clear();
		List<Path> files;
		try (Stream<Path> tree = Files.walk(root.toPath())) {
			files = tree.filter(Files::isRegularFile).collect(Collectors.toList());
		} catch (IOException e) {
			AppLog.logger.error(e.toString());
			return;
		}
		for (int i = 0; i < files.size(); i++) {
			Path file = files.get(i);
			try {
				BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
				PropertyMap properties = new PropertyMap();
				String name = file.getFileName().toString();
				properties.put("NAME", FilenameUtils.getBaseName(name));
				properties.put("EXTENSION", FilenameUtils.getExtension(name));
				properties.put("FOLDER", file.getParent().toString());
				properties.put("SIZE", String.valueOf(attributes.size()));
				properties.put("MODIFIED", attributes.lastModifiedTime().toString());
				results.put((prefix + name).toUpperCase(), new ScanEntry(file.toFile(), properties));
			} catch (IOException e) {
				AppLog.logger.error(file + ": " + e);
			}
			Config.setProgress(progress, 100.0 * (i + 1) / files.size());
		}
		if (status != null) status.setText(String.valueOf(results.size()));
	}

	/** The files found: upper-case name to {@link ScanEntry}. */
	PropertyMap getResults() {
		return results;
	}
}
