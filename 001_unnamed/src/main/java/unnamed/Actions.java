package unnamed;

import java.io.IOException;

/** Carries out the project commands of the tool bars on a project. */
public class Actions {

	private static final Actions MANAGER = new Actions();

	/** @return the program's action manager */
	public static Actions actionManager() {
		return MANAGER;
	}

	/** Carries out the command on the project: it is written to its file and the views show it again. */
	public void execute(App project, Messages command) {
		AppLog.LOGGER.info(command + " " + project.getTitle());
		save(project);
		Application application = Application.getInstance();
		if (application != null)
			application.refresh(project);
	}

	/** Closes the project: it is written to its file and the views show no project. */
	public void closeProject(App project) {
		save(project);
		Application application = Application.getInstance();
		if (application != null)
			application.refresh(null);
	}

	private static void save(App project) {
		if (project.getFile() == null)
			return;
		try {
			project.save();
		} catch (IOException e) {
			AppLog.LOGGER.error(project.getFile() + ": " + e.getMessage());
		}
	}
}
