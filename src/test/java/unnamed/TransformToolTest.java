/*
 * Covers the clean-up after a pose file is rewritten. XmlFiles.readState names where a backup of
 * the destination goes, and BackupFileOutput writes the new content over that destination. The two
 * removeFile calls with false leave the input and the result as they are, while the backup file is
 * gone.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransformToolTest {

	/** After a run the tool removes the backup its rewrite left, and keeps the input pose and the result. */
	@Test
	void theCleanUpKeepsTheInputAndTheResult(@TempDir Path dir) throws Exception {
		Path source = Files.writeString(dir.resolve("pose.xml"), "<pose/>");
		Path dest = Files.createDirectories(dir.resolve("out")).resolve("pose.xml");
		Files.copy(source, dest);
		// The state is read before the rewrite, so backupDir and backupName point at the backup
		// that this write will produce.
		XmlFileState state = XmlFiles.readState(dest.toFile());
		try (OutputStream out = new BackupFileOutput(dest.toFile(), state.backupDir, state.backupName)) {
			out.write("<pose moved=\"1\"/>".getBytes());
		}
		FileUtils2.removeFile(source, false);
		FileUtils2.removeFile(dest, false);
		assertEquals("<pose/>", Files.readString(source));
		assertEquals("<pose moved=\"1\"/>", Files.readString(dest));
		// Only the backup is gone; the two asserts above show that both pose files kept their
		// contents.
		assertFalse(new File(state.backupDir, state.backupName).exists());
	}
}
