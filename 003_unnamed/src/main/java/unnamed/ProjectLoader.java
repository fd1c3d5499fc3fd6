package unnamed;

/**
 * Loads the chosen project for the run.
 */
public final class ProjectLoader {

	private ProjectLoader() {
	}

	/**
	 * @return the project's information, a new one for a project without file, or null when its file can't be read
	 */
	public static Object load(App project, AppContext context, ProfileStore store) {
		if (project instanceof AppInfo) {
			return project;
		}
		if (project.getFile() == null) {
			return new AppInfo();
		}
		return App.read(project.getFile(), AppInfo.class, AppInfo.defaultSettings);
	}
}
