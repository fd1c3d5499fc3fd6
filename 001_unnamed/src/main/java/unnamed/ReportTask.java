package unnamed;

/** A detection report handed to the listeners of the detection queue. */
public class ReportTask
{
	private final DetectionBase report;

	public ReportTask(DetectionBase report)
	{
		this.report = report;
	}

	public DetectionBase getReport()
	{
		return report;
	}
}
