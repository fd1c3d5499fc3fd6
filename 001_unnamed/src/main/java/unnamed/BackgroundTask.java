package unnamed;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Work done off the event thread; the progress it publishes (0 to 100) is shown in its progress view, which
 * is closed when the work is done.
 */
public abstract class BackgroundTask extends SwingWorker<Integer, Integer> {

	/** Set once the task is asked to stop. */
	protected boolean cancel;

	/** The progress view; subclasses may hand it another one. */
	protected Config bar;
	private volatile boolean started;
	private Runnable onDone;
	private Runnable errorHandler;
	private static String[] state;

	protected BackgroundTask() {
		this(null);
	}

	protected BackgroundTask(Config bar) {
		this.bar = bar;
	}

	public Config getBar() {
		return bar;
	}

	/** Where the task reports its messages: the log. */
	public ErrorReporter getReporter() {
		return ErrorReporter.instance;
	}

	/** Run when the task is done. */
	public void setOnDone(Runnable onDone) {
		this.onDone = onDone;
	}

	/** Run when the work ended with an exception. */
	public void setErrorHandler(Runnable errorHandler) {
		this.errorHandler = errorHandler;
	}

	/** The saved state the tasks resume from; null when there is none. */
	public static String[] loadState() {
		return state;
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public Integer doInBackground() {
		started = true;
		return null;
	}

	@Override
	protected void process(List<Integer> chunks) {
		Config.setProgress(bar, chunks.get(chunks.size() - 1));
	}

	/** Asks the task to stop. */
	public void cancel() {
		cancel = true;
		cancel(false);
	}

	@Override
	public void done() {
		Config.close(bar);
		if (errorHandler != null && !isCancelled()) {
			try {
				get();
			} catch (InterruptedException | ExecutionException e) {
				errorHandler.run();
			}
		}
		if (onDone != null)
			onDone.run();
	}
}
