package unnamed;

/**
 * Base of the program's launcher: creates the worker, runs it and hands the result on.
 */
public abstract class LauncherBase {

	/**
	 * Creates the worker that runs the program.
	 *
	 * @param args the command line arguments
	 * @return the worker
	 */
	protected abstract Application createWorker(String[] args);

	/**
	 * Runs the worker.
	 *
	 * @param worker the worker
	 * @param args the command line arguments
	 * @return the result of the run
	 */
	protected abstract RunResult execute(Application worker, String[] args);

	/**
	 * Acts on the result of the run.
	 *
	 * @param result the result of the run
	 */
	protected abstract void handleResult(RunResult result);

	/**
	 * Creates the launcher's worker, runs it and hands the result to the launcher.
	 *
	 * @param launcher the launcher
	 * @param args the command line arguments
	 */
	public static void execute(LauncherBase launcher, String[] args) {
		Application worker = launcher.createWorker(args);
		launcher.handleResult(launcher.execute(worker, args));
	}
}
