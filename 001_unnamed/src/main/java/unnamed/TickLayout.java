package unnamed;

/** The positions of the ticks of a scale, in order. */
public class TickLayout
{
	public final float[] ticks;

	public TickLayout(float... ticks)
	{
		this.ticks = ticks.clone();
	}
}
