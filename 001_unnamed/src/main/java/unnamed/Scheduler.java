package unnamed;

import java.awt.EventQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs delayed and repeated tasks on one background thread. */
public class Scheduler {

	private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "Scheduler");
		thread.setDaemon(true);
		return thread;
	});

	/** Runs the task once on the event queue, delayNanos from now (within toleranceNanos). */
	public static void schedule(Runnable task, long delayNanos, long toleranceNanos) {
		EXECUTOR.schedule(() -> EventQueue.invokeLater(task), delayNanos, TimeUnit.NANOSECONDS);
	}

	/** Runs the task every periodMillis on the scheduler's thread. */
	public static void schedule(Runnable task, long periodMillis) {
		EXECUTOR.scheduleWithFixedDelay(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				AppLog.logger.error(AppLog.stackTrace(e));
			}
		}, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
	}
}
