package unnamed;

import java.util.Calendar;

/** The period in which a day's activities may take place: from its start to its finish. */
public class WorkCalendar {

	private final Calendar start;
	private final Calendar finish;

	public WorkCalendar(Calendar start, Calendar finish) {
		this.start = start;
		this.finish = finish;
	}

	public Calendar getStart() {
		return start;
	}

	public Calendar getFinish() {
		return finish;
	}
}
