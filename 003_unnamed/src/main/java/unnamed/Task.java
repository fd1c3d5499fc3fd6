package unnamed;

/** What a load reports to: its messages are written to the log; the errors are counted. */
public class Task {

	private int errorCount;

	public int getErrorCount() {
		return errorCount;
	}

	public void info(String message) {
		AppLog.logger.info(message);
	}

	public void error(String message) {
		errorCount++;
		AppLog.logger.error(message);
	}

	/** Adds the message to the given report as well. */
	public void log(Accessory section, Messages message) {
		section.add("INFO", String.valueOf(message));
		info(String.valueOf(message));
	}

	public void report(Exception e) {
		error(AppLog.stackTrace(e));
	}

	public void report(ErrorLevel level, String message) {
		error(message);
	}

	public void report(Messages message) {
		info(String.valueOf(message));
	}
}
