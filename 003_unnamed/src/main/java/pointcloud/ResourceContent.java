package pointcloud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import unnamed.AppLog;

/** The content of a resource file, read when it is asked for. */
public final class ResourceContent {

	private final Path file;

	ResourceContent(Path file) {
		this.file = file;
	}

	/** @return the file's text, or null when it is missing or can't be read */
	public String readText() {
		try {
			return Files.readString(file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			AppLog.logger.debug(AppLog.describe(e));
			return null;
		}
	}
}
