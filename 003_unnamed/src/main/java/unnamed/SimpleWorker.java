package unnamed;

import java.awt.GraphicsEnvironment;
import java.util.Map;

import javax.swing.Icon;

/**
 * The worker of a run without display: messages go to the console and the project is the one given on the
 * command line.
 */
public class SimpleWorker extends AppContext3 {

	/**
	 * @return whether the run has no display to show windows on
	 */
	public static boolean isQuickMode(String[] args) {
		return GraphicsEnvironment.isHeadless();
	}

	@Override
	public void showDialog(Messages message, Messages title, Severity severity, Icon icon) {
		System.err.println(severity + ": " + title + ": " + message);
	}

	@Override
	public void showNotice(Notice message, Notice title, Severity severity, Icon icon) {
		System.err.println(severity + ": " + title + ": " + message);
	}

	@Override
	public boolean askQuestion(Messages message, Messages title, Severity severity) {
		System.err.println(severity + ": " + title + ": " + message);
		return false;
	}

	@Override
	public App selectProject(Map<String, String> argv, AppContext context, ProfileStore store) {
		return App.registered();
	}

	@Override
	public RunResult run(AppContext context, App project, Map<String, String> argv) {
		AppLog.logger.info("project " + project.getFile());
		Launcher.notifyWorker(this);
		return RunResult.SUCCESS;
	}
}
