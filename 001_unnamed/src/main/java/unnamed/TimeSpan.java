package unnamed;

/** The time a view may spend on a frame, in nanoseconds, and whether its bounds are shown. */
public class TimeSpan {

	private boolean active;
	private long duration = 10_000_000L;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
