package unnamed;

import java.nio.file.Path;
import java.util.zip.ZipEntry;

/** A resource file of a zip archive ({@link ResourceLoader#indexZip}): its entry and its path below its key's folder. */
public record ZipResource(ZipEntry entry, Path path) {
}
