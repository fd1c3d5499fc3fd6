package unnamed;

import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/** Walks a folder tree and collects the files whose name or path matches a pattern ({@code glob:} or {@code regex:}). */
class FileCollector extends SimpleFileVisitor<Path> {
	private final PathMatcher matcher;
	final List<String> files = new ArrayList<>(), found = files, collected = files;

	FileCollector(String pattern) {
		matcher = FileSystems.getDefault().getPathMatcher(pattern.contains(":") ? pattern : "glob:" + pattern);
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
		if (matcher.matches(file.getFileName()) || matcher.matches(file)) files.add(file.toString());
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(Path file, java.io.IOException e) {
		return FileVisitResult.CONTINUE;
	}

	/** Ends the walk: logs the count found. */
	void finish() {
		AppLog.logger.info(files.size() + " files");
	}
}
