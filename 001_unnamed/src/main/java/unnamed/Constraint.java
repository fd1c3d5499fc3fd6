package unnamed;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

/** A time constraint of an item: a period, or the whole day of its date, in which the item is shown. */
class Constraint {
	private final String id;
	private final String text;
	private final long dateTime;
	private final boolean allDay;
	private final long startMillis;
	private final long endMillis;

	Constraint(String id, String text, long dateTime, boolean allDay, long startMillis, long endMillis) {
		this.id = id;
		this.text = text;
		this.dateTime = dateTime;
		this.allDay = allDay;
		this.startMillis = startMillis;
		this.endMillis = endMillis;
	}

	String getId() {
		return id;
	}

	String getText() {
		return text;
	}

	long getDateTime() {
		return dateTime;
	}

	long getStartMillis() {
		return startMillis;
	}

	long getEndMillis() {
		return endMillis;
	}

	/** Whether {@code time} falls in the period, or, for a whole-day constraint, on the day of its date. */
	boolean isActive(long time) {
		if (!allDay) return startMillis <= time && time <= endMillis;
		ZonedDateTime day = Instant.ofEpochMilli(dateTime).atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);
		return time >= day.toInstant().toEpochMilli() && time < day.plusDays(1).toInstant().toEpochMilli();
	}
}
