package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Makes the job of the detection-results window: one task a shape, run one after the other by a
 * {@link TaskScheduler}, that recalculates the shape and writes it to the report; the registered views then show
 * the shapes again.
 */
final class TaskFactory {

	private static final List<ViewComponent> views = new CopyOnWriteArrayList<>();

	private TaskFactory() {
	}

	/** Adds a view that shows the shapes again when a task is done. */
	static void register(ViewComponent view) {
		views.add(view);
	}

	/** @return the job over the shapes (their row settings in the same order), or null when there is no shape */
	static TaskScheduler create(List<AbstractShapeObject> shapes, List<PropertyMap> settings, String folder,
			PropertyMap options, Accessory report) {
		if (shapes == null || shapes.isEmpty())
			return null;
		List<BackgroundTask> tasks = new ArrayList<>();
		for (AbstractShapeObject shape : shapes)
			tasks.add(new ShapeTask(shape, report));
		return new TaskScheduler(tasks, null, 1);
	}

	/** Recalculates one shape. */
	private static final class ShapeTask extends BackgroundTask {

		private final AbstractShapeObject shape;
		private final Accessory report;

		ShapeTask(AbstractShapeObject shape, Accessory report) {
			this.shape = shape;
			this.report = report;
		}

		@Override
		public Integer doInBackground() {
			super.doInBackground();
			shape.invalidate();
			shape.setTimestamp(new Date(), true);
			try {
				SwingUtilities.invokeAndWait(() -> shape.notifyChange(ModelEvent.RECALCULATE_SHAPE, false));
			} catch (Exception e) {
				AppLog.logger.error(AppLog.stackTraceOf(e));
				return 1;
			}
			if (report != null)
				report.add(shape.getName(), shape.getType() + " " + AppSettings.itemText(shape));
			return 0;
		}

		@Override
		public void done() {
			for (ViewComponent view : views)
				view.updateView();
			super.done();
		}
	}
}
