package unnamed;

/**
 * Describes a project in one line: its title, version and file.
 */
public final class ProjectInfoText {

	private ProjectInfoText() {
	}

	public static String describe(AppInfo project) {
		return project == null ? "" : project.getTitle() + " " + project.getVersion() + " (" + project.getFile() + ")";
	}
}
