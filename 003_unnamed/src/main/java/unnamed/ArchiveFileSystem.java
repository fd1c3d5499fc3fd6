package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * A zip archive read as a file system: its root, its entries in the order they were written, and their contents.
 */
public class ArchiveFileSystem {

	private final Path archive;
	private final FileSystem fileSystem;

	/**
	 * Mounts the archive ({@link MountOption#AUTO_MOUNT}: at once).
	 *
	 * @throws IOException when the file is missing or no zip archive
	 */
	public ArchiveFileSystem(Path archive, MountOption option) throws IOException {
		this.archive = archive;
		try {
			this.fileSystem = FileSystems.newFileSystem(archive);
		} catch (ProviderNotFoundException e) {
			throw new ZipException(archive + ": no zip archive");
		}
	}

	/** @return the root of the archive */
	public Path getPath() {
		return fileSystem.getPath("/");
	}

	/** @return the entries the filter takes, in the order the archive holds them */
	public Stream<Path> list(EntryFilter filter) throws IOException {
		List<Path> paths = new ArrayList<>();
		try (ZipFile zip = new ZipFile(archive.toFile())) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				Path path = fileSystem.getPath("/" + e.nextElement().getName());
				if (filter.test(path))
					paths.add(path);
			}
		}
		return paths.stream();
	}

	public InputStream newInputStream(Path path) throws IOException {
		return Files.newInputStream(path);
	}
}
