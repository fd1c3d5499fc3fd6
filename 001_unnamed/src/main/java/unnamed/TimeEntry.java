package unnamed;

import java.util.Calendar;

/** A job with its start and end time, edited by {@link TimeEntryDialog}. */
public class TimeEntry {
    private String job = "";
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }
}
