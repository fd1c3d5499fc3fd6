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

	/** Closes the project: it is written to its file and the views show no project; it stays open when it cannot be written. */
	public void closeProject(App project) {
		if (!save(project))
			return;
		Application application = Application.getInstance();
		if (application != null)
			application.refresh(null);
	}

	/** @return false when the project could not be written to its file */
	private static boolean save(App project) {
		if (project.getFile() == null)
			return true;
		try {
			project.save();
			return true;
		} catch (IOException e) {
			AppLog.LOGGER.error(project.getFile() + ": " + e.getMessage());
			return false;
		}
	}
}
