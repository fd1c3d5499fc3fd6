package unnamed;

/** A stage of a progress: the part from one percentage to another of a parent tracker. */
public class ColorStop
{
	public final float from;
	public final float to;
	public final int weight;
	ProgressTracker tracker;

	public ColorStop(float from, float to)
	{
		this(from, to, 1);
	}

	public ColorStop(float from, float to, int weight)
	{
		this.from = from;
		this.to = to;
		this.weight = weight;
	}

	public ProgressTracker getTracker()
	{
		return tracker;
	}
}
