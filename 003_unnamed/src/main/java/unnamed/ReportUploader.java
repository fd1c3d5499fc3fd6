package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The object the problem report page calls from its script: it keeps the folder the report's files are gathered
 * in, under the program's temporary folder.
 */
public class ReportUploader {

	private final Path folder;

	public ReportUploader() throws IOException {
		folder = Files.createDirectories(AppPaths2.getInstance().getTempPath().resolve("reports"));
	}

	public Path getFolder() {
		return folder;
	}
}
