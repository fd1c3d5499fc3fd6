package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A zip archive of files, written with a properties entry that describes it.
 */
public class ArchiveWriter {

	private static final String PROPERTIES_ENTRY = "archive.properties";

	private final File source;
	private final List<Path> files = new ArrayList<>();
	private final Properties properties = new Properties();
	private Path baseDir;
	private int entryCount;
	private long size;

	private ArchiveWriter(File source) {
		this.source = source;
	}

	/**
	 * @return a new archive of the file
	 */
	public static ArchiveWriter forFile(File file) {
		return new ArchiveWriter(file);
	}

	/**
	 * @return the archive that stands at the path, or null when there is none
	 */
	public static ArchiveWriter open(Path archive) {
		if (!Files.isRegularFile(archive)) {
			return null;
		}
		ArchiveWriter existing = new ArchiveWriter(archive.toFile());
		try (ZipFile zip = new ZipFile(archive.toFile())) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				existing.entryCount++;
				existing.size += Math.max(0, e.nextElement().getSize());
			}
			return existing;
		} catch (IOException e) {
			return null;
		}
	}

	/** Sets the folder the entries' names are relative to. */
	public void setBaseDir(Path baseDir) {
		this.baseDir = baseDir;
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	/**
	 * Adds the file to the archive.
	 *
	 * @throws NoSuchFileException when the file can't be read
	 */
	public void addFile(Path file) throws NoSuchFileException {
		if (!Files.isReadable(file)) {
			throw new NoSuchFileException(file.toString());
		}
		files.add(file);
	}

	public int getEntryCount() {
		return entryCount;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Writes the archive.
	 *
	 * @return whether it was written
	 */
	public boolean writeTo(Path archive) {
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
			for (Path file : files) {
				Path name = baseDir == null ? file.getFileName() : baseDir.relativize(file);
				zip.putNextEntry(new ZipEntry(name.toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
			zip.putNextEntry(new ZipEntry(PROPERTIES_ENTRY));
			properties.store(zip, source.getName());
			zip.closeEntry();
			return true;
		} catch (IOException e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
			return false;
		}
	}
}
