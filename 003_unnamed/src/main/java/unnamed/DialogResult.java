package unnamed;

/**
 * What a dialog's last user action ended with: its result code and, when the action failed, the task that reports it.
 */
public class DialogResult {

	private ResultCode code = ResultCode.NONE;
	private ProgressTask task;

	public DialogResult() {
	}

	public DialogResult(ResultCode code, ProgressTask task) {
		this.code = code;
		this.task = task;
	}

	public ResultCode getCode() {
		return code;
	}

	public void setCode(ResultCode code) {
		this.code = code;
	}

	public ProgressTask getTask() {
		return task;
	}
}
