package algo.detection;

/**
 * Which circles a search keeps: a radius range, or any radius.
 */
public class RvAlgoCircleSearchParameters
{
	public final boolean bWithRadiusRange;
	public final double radiusMin;
	public final double radiusMax;

	public RvAlgoCircleSearchParameters(boolean bWithRadiusRange, double radiusMin, double radiusMax)
	{
		this.bWithRadiusRange = bWithRadiusRange;
		this.radiusMin = radiusMin;
		this.radiusMax = radiusMax;
	}

	public boolean isValidCircle(double radius)
	{
		return !bWithRadiusRange || (radius >= radiusMin && radius <= radiusMax);
	}
}
