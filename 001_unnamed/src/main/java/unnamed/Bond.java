package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A day of the schedule: its date and the activities ({@link Schedule}s) planned on it. The activities are held
 * untyped, so that the controller that lists the days does not need the schedule classes.
 */
public class Bond {

	private final Calendar start = Calendar.getInstance();
	private final List<Object> tasks = new ArrayList<>();

	public Bond(Date date) {
		start.setTime(date);
	}

	/** @return the date of the day */
	public Calendar getStart() {
		return start;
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
