package unnamed;

/**
 * The project the run works on; the fitting settings of {@link Registry} are read from its folder.
 */
public class Workspace {

	private static final Workspace instance = new Workspace();

	private Project currentProject;

	public static Workspace getInstance() {
		return instance;
	}

	public Project getCurrentProject() {
		return currentProject;
	}

	public void setCurrentProject(Project project) {
		currentProject = project;
	}
}
