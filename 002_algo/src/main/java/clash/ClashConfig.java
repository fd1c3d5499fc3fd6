package clash;

import tuples.Color4f;

/**
 * How the points flagged by a clash test are coloured: the colour of each band of distance
 * (thresholds from 0 to 1, one colour a band), blended with the points' own colour or not.
 */
public record ClashConfig(float[] thresholds01, Color4f[] colors, boolean blend)
{
	public static final float[] DefaultThresholds01 = {0f, 0.5f, 1f};
	public static final Color4f[] DefaultColors = {new Color4f(0, 1, 0, 1), new Color4f(1, 0.5f, 0, 1), new Color4f(1, 0, 0, 1)};

	public int numColors()
	{
		return colors.length;
	}
}
