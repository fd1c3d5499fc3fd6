package unnamed;

import java.io.File;

/**
 * Chooses the folder of a project, starting in the given folder.
 */
public class ProjectDirectoryChooser extends FileChooser {

	private static final long serialVersionUID = 1L;

	public ProjectDirectoryChooser(File directory) {
		super(directory);
		setFileSelectionMode(DIRECTORIES_ONLY);
	}
}
