package unnamed;

import geometry.Point2;

/** Two ranges of a key: the first and the second (each a min and max as x and y). */
public class RangePair
{
	private final Point2 first;
	private final Point2 second;

	public RangePair(Point2 first, Point2 second)
	{
		this.first = first;
		this.second = second;
	}

	public Point2 first()
	{
		return first;
	}

	public Point2 second()
	{
		return second;
	}
}
