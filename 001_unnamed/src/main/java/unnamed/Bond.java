package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import geometry.Matrix4;

/**
 * A day of the schedule, the root of its chart: its date, the day as the calendar of its activities
 * ({@link Schedule}s), and the activities planned on it, held untyped for the callers that name their type.
 */
public class Bond extends ChartItem {

	private final List<Object> tasks = new ArrayList<>();
	private boolean expanded;
	private String ownerName;
	private SequenceMode sequenceMode = SequenceMode.Sequenceur_Fixe;
	private Attachable attachment;

	public Bond(Date date) {
		super(null, new Layout(40, 300, 20));
		startTime.setTime(date);
		finishTime.setTime(date);
		finishTime.add(Calendar.DAY_OF_MONTH, 1);
		workCalendar = new WorkCalendar((Calendar) startTime.clone(), (Calendar) finishTime.clone());
	}

	/** A camera sequence: a day from the date, named, owned by the user, placed by the matrix (its description is not kept). */
	public Bond(String owner, String name, String description, long date, Matrix4 matrix) {
		this(new Date(date));
		this.ownerName = owner;
		this.name = name;
		this.matrix = matrix;
	}

	/** A sequence owned by another user is read only. */
	public boolean isReadOnly() {
		return ownerName != null && !ownerName.equals(System.getProperty("user.name"));
	}

	/** Sets the placement the activities of the day start from. */
	public void setTransform(Matrix4 matrix) {
		this.matrix = matrix;
	}

	/** @return whether the sequence stands at its place or is carried by the camera */
	public SequenceMode getSequenceMode() {
		return sequenceMode;
	}

	public void setSequenceMode(SequenceMode sequenceMode) {
		this.sequenceMode = sequenceMode;
	}

	/** Whether the chart shows the day's activities. */
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** Attaches the day to an entry (a tag of the project's groups). */
	public void attach(Attachable entry) {
		attachment = entry;
	}

	/** Lets go of the entry the day was attached to. */
	public void touch() {
		attachment = null;
	}

	/**
	 * Writes the day as text into {@code out}: the {@code header} and {@code version} lines when given, the day's
	 * name and date, then one tab-separated line per activity (name, start, finish in milliseconds, route, resource).
	 */
	public void export(OutputSink out, String header, String version, Object parent, boolean nested, Object filter) {
		if (header != null)
			out.println(header);
		if (version != null)
			out.println(version);
		out.println(name + "\t" + startTime.getTimeInMillis());
		for (Object task : tasks)
			if (task instanceof Schedule) {
				Schedule s = (Schedule) task;
				out.println(s.getName() + "\t" + s.getStart().getTimeInMillis() + "\t" + s.getFinish().getTimeInMillis() + "\t"
						+ s.getScheduleName() + "\t" + s.getResourceName());
			}
		out.flush();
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

	/** @return how many time entries the day holds */
	public int getSelectedCount() {
		return (int) tasks.stream().filter(TimeEntry.class::isInstance).count();
	}

	/** @return the first time entry of the day, or null */
	public Object getSelected() {
		return tasks.stream().filter(TimeEntry.class::isInstance).findFirst().orElse(null);
	}

	/** Keeps an edited or new time entry in the day. */
	public void save(TimeEntry entry) {
		addTask(entry);
	}

	/** Whether the day is the active one, whose activities the chart marks. */
	public boolean isActive() {
		return active;
	}

	/** Recalculates the day's activities: the changed one, or every one when {@code all}. */
	public void update(Object changed, boolean all) {
		for (Object task : tasks)
			if (task instanceof Schedule && (all || task == changed))
				((Schedule) task).recalculate();
	}
}
