package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;

/** Shows a folder in the system's file manager. */
public class FolderOpener {

	public static void open(Path folder) {
		try {
			Desktop.getDesktop().open(folder.toFile());
		} catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
			AppLog.logger.error(AppLog.stackTrace(e));
		}
	}
}
