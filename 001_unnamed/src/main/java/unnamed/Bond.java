package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A day of the schedule, the root of its chart: its date, the day as the calendar of its activities
 * ({@link Schedule}s), and the activities planned on it, held untyped for the callers that name their type.
 */
public class Bond extends ChartItem {

	private final List<Object> tasks = new ArrayList<>();
	private boolean expanded;

	public Bond(Date date) {
		super(null, new Layout(40, 300, 20));
		startTime.setTime(date);
		finishTime.setTime(date);
		finishTime.add(Calendar.DAY_OF_MONTH, 1);
		workCalendar = new WorkCalendar((Calendar) startTime.clone(), (Calendar) finishTime.clone());
	}

	/** Whether the chart shows the day's activities. */
	public boolean isExpanded() {
		return expanded;
	}

	/** @return the activities of the day, as the type the caller names */
	@SuppressWarnings("unchecked")
	public <T> List<T> getTasks() {
		return (List<T>) tasks;
	}

	public void addTask(Object task) {
		if (!tasks.contains(task))
			tasks.add(task);
	}
}
