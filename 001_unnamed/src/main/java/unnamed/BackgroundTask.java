package unnamed;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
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
	private Runnable whenDone;
	private Runnable errorHandler;
	private static String[] state;
	private final List<EventHandler> handlers = new java.util.concurrent.CopyOnWriteArrayList<>();

	protected BackgroundTask() {
		this(null);
	}

	protected BackgroundTask(Config bar) {
		this.bar = bar;
	}

	public Config getBar() {
		return bar;
	}

	/** The stages the task's progress is split into; null: none. */
	protected ColorMap colorMap;
	private final BoundedRangeModel monitor = new DefaultBoundedRangeModel(0, 0, 0, 100);
	{
		monitor.addChangeListener(e -> setProgress(monitor.getValue()));
	}

	public ColorMap getColorMap() {
		return colorMap;
	}

	/** The task's progress as a range (0 to 100): setting its value publishes it as the task's progress. */
	public BoundedRangeModel getMonitor() {
		return monitor;
	}

	/** Where the task reports its messages: the log. */
	public ErrorReporter getReporter() {
		return ErrorReporter.instance;
	}

	/** Run when the task is done. */
	public void setOnDone(Runnable onDone) {
		this.onDone = onDone;
	}

	/** The task's own step, run when the task is done, before the one set by {@link #setOnDone}. */
	public void runWhenDone(Runnable step) {
		this.whenDone = step;
	}

	/** Run when the work ended with an exception. */
	public void setErrorHandler(Runnable errorHandler) {
		this.errorHandler = errorHandler;
	}

	/** The stage of a scheduler the task runs in; null: the first stage. */
	public String getGroup() {
		return null;
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	/** The handler is told when the task is done or cancelled. */
	public void addHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public void removeHandler(EventHandler handler) {
		handlers.remove(handler);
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

	/** Publishes the progress (0 to 100) and the message to the progress view, each when given. */
	public void publishProgress(Float value, String message) {
		if (value != null)
			publish(Math.round(value));
		if (message != null && bar != null)
			bar.setMessage(message);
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

	/** Run on the event thread once the work is over; does nothing unless overridden. */
	public void onDone() {
	}

	@Override
	public void done() {
		Config.close(bar);
		onDone();
		if (errorHandler != null && !isCancelled()) {
			try {
				get();
			} catch (InterruptedException | ExecutionException e) {
				errorHandler.run();
			}
		}
		if (whenDone != null)
			whenDone.run();
		if (onDone != null)
			onDone.run();
		PropertyMap data = new PropertyMap();
		data.put("task", this);
		for (EventHandler handler : handlers) {
			if (isCancelled())
				handler.onCancel(new TaskEvent(data));
			else
				handler.onDone(new TaskEvent(data));
		}
	}
}
