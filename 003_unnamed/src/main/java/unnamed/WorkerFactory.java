package unnamed;

import java.util.function.Supplier;

/**
 * Chooses a worker for the command line other than the desktop and the console ones. There is no other, so the
 * launcher keeps its default.
 */
public final class WorkerFactory {

	private WorkerFactory() {
	}

	/**
	 * @return the maker of the worker for the command line, or null for the default worker
	 */
	public static Supplier<AppContext3> createWorkerFor(String[] args) {
		return null;
	}
}
