package unnamed;

import java.nio.file.Path;

/** Gives the folders of the projects. */
public final class ProjectPaths {

	private static final ProjectPaths instance = new ProjectPaths();

	private ProjectPaths() {
	}

	public static ProjectPaths getInstance() {
		return instance;
	}

	/** @return the folder of the project, the workspace when there is no project */
	public Path getDirectory(App project) {
		Path directory = project == null ? null : project.getDirectory();
		return directory != null ? directory : AppPaths2.getInstance().getWorkspacePath();
	}
}
