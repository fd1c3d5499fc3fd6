/*
 * Zips a file or a whole folder tree into a target archive. Entry names are relative to the folder
 * itself or to the file's parent, and the result logs and returns success as a boolean.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Copies a source file or folder into one target archive file: {source, target}. */
class FileCopier {
	static boolean copy(String[] paths) {
		Path source = Paths.get(paths[0]).toAbsolutePath();
		Path target = Paths.get(paths[1]).toAbsolutePath();
		Path base = Files.isDirectory(source) ? source : source.getParent();
		try (OutputStream out = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(out);
				Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Skips the archive itself when it lies inside the walked folder.
				if (p.equals(target)) continue;
				// Backslashes become slashes, so sub\a.txt is stored as sub/a.txt.
				zip.putNextEntry(new ZipEntry(base.relativize(p).toString().replace('\\', '/')));
				Files.copy(p, zip);
				zip.closeEntry();
			}
			AppLog.log.info(source + " -> " + target);
			return true;
		} catch (IOException e) {
			AppLog.log.error(e.toString());
			return false;
		}
	}
}
