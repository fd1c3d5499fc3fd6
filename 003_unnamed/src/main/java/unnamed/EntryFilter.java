package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

/** Which entries of an {@link ArchiveFileSystem} a listing takes: FILES, the entries that are no folders. */
public enum EntryFilter implements Predicate<Path> {
	FILES;

	@Override
	public boolean test(Path path) {
		return Files.isRegularFile(path);
	}
}
