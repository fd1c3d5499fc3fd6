package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A running task as the user follows it: its status and detail texts, the lines it logs, and whether it failed or
 * finished. Each step is written to the log as well.
 */
public class ProgressTask {

	private final String name;
	private String status, detail;
	private final List<String> lines = new ArrayList<>();
	private boolean failed, finished;

	public ProgressTask(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
		AppLog.logger.info(name + ": " + status);
	}

	public String getStatus() {
		return status;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void log(String line) {
		lines.add(line);
		AppLog.logger.info(name + ": " + line);
	}

	/** Records an error: the task has failed. */
	public void error(String message) {
		failed = true;
		lines.add(message);
		AppLog.logger.error(name + ": " + message);
	}

	public void fail(Throwable cause) {
		error(AppLog.describe(cause));
	}

	public void finish() {
		finished = true;
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean isFinished() {
		return finished;
	}

	public List<String> getLines() {
		return lines;
	}
}
