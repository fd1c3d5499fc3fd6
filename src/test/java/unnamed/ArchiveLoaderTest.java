/*
 * Checks that ImportWorker refuses both an archive holding only a folder entry and a plain text
 * file with the same extension, counting each as one skipped file on its own task.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveLoaderTest {

	@TempDir
	Path dir;

	@Test
	void anArchiveWithoutGroupsOrAFileThatIsNoArchiveIsSkipped() throws Exception {
		Path empty = dir.resolve("empty.msz2");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(empty))) {
			// A single directory entry and no files, so the zip is readable but holds no groups.
			zip.putNextEntry(new ZipEntry("north/"));
		}
		Path text = Files.writeString(dir.resolve("notes.msz2"), "no archive");
		for (Path path : new Path[] { empty, text }) {
			TaskContext task = new TaskContext(null, path.toFile());
			assertFalse(ImportWorker.importFile(task));
			// Each path gets its own TaskContext, so the count of 1 belongs to that file alone.
			assertEquals(1, task.getSkippedCount());
		}
	}
}
