/*
 * Opens a file for writing after copying its previous content to a backup file in the given
 * folder.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Output to a file whose previous content is first copied to a backup file. */
public class BackupFileOutput extends FileOutputStream {

	public BackupFileOutput(File file, File backupDir, String backupName) throws IOException {
		// backup runs before the superclass constructor opens the file, which truncates it, so the
		// old content is copied first.
		super(backup(file, backupDir, backupName));
	}

	private static File backup(File file, File backupDir, String backupName) throws IOException {
		if (file.exists() && backupDir != null && backupName != null) {
			Files.createDirectories(backupDir.toPath());
			Files.copy(file.toPath(), new File(backupDir, backupName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}
}
