package unnamed;

/** Knows the project the program works on. */
public final class ProjectManager {

	private static final ProjectManager instance = new ProjectManager();

	private ProjectManager() {
	}

	public static ProjectManager getInstance() {
		return instance;
	}

	/** @return the open project, or null */
	public App getCurrentProject() {
		AppContext3 context = AppContext3.getInstance();
		return context == null ? null : context.getProject();
	}
}
