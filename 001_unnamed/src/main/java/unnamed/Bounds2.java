package unnamed;

/** A range of whole numbers, such as the levels a document kind accepts. */
public class Bounds2
{
	public final int min;
	public final int max;

	public Bounds2(int min, int max)
	{
		this.min = min;
		this.max = max;
	}

	/** @return the range of the first two numbers in the text ("1-3", "1,3"), or 0..0 when it has none. */
	public static Bounds2 parse(String text)
	{
		String[] parts = text == null ? new String[0] : text.trim().split("[^0-9]+");
		int[] values = new int[2];
		int n = 0;
		for (String part : parts)
			if (!part.isEmpty() && n < 2)
				values[n++] = Integer.parseInt(part);
		return new Bounds2(values[0], n > 1 ? values[1] : values[0]);
	}
}
