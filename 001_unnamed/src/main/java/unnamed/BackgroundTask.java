package unnamed;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * Work done off the event thread; the progress it publishes (0 to 100) is shown in its progress view, which
 * is closed when the work is done.
 */
public abstract class BackgroundTask extends SwingWorker<Integer, Integer> {

	/** Set once the task is asked to stop. */
	protected boolean cancel;

	private final Config bar;
	private volatile boolean started;

	protected BackgroundTask() {
		this(null);
	}

	protected BackgroundTask(Config bar) {
		this.bar = bar;
	}

	public Config getBar() {
		return bar;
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
	}
}
