package unnamed;

/**
 * The project the run works on; the fitting settings of {@link Registry} are read from its folder.
 */
public class Workspace {

	private static final Workspace instance = new Workspace();

	/** Whether the views offer a crop box and a grid. */
	public static final boolean cropSupported = true, gridSupported = true;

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

	/** @return whether the workspace of the run matches */
	public static boolean anyMatch(java.util.function.Predicate<Workspace> test) {
		return test.test(instance);
	}

	/** @return whether the project is still loading */
	public boolean isActive() {
		return currentProject != null && currentProject.isLoading();
	}

	/** @return whether the project is kept from edits: the window only shows it */
	public boolean isLocked() {
		return AppContext4.getContext().isLockedMode();
	}
}
