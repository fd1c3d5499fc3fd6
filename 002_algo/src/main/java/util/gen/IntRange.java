package util.gen;

/**
 * Range of integers [min, max].
 */
public class IntRange
{
	public int min;
	public int max;

	public IntRange(int min, int max)
	{
		this.min = min;
		this.max = max;
	}
}
