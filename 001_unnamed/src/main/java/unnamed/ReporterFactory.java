package unnamed;

/** Makes the reporters of the program's tasks. */
public final class ReporterFactory {

	private ReporterFactory() {
	}

	/** @return a reporter to the log whose messages start with the task's title */
	public static ErrorReporter create(String title) {
		return new LoggingReporter() {
			@Override
			public void info(String message) {
				super.info(title + ": " + message);
			}

			@Override
			public void error(String message) {
				super.error(title + ": " + message);
			}
		};
	}
}
