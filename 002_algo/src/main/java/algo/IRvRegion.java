package algo;

/**
 * A region of space used to select points.
 */
public interface IRvRegion
{
	/** How points are tested against several regions: inside any of them, or inside all */
	enum IntersectMode
	{
		UNION,
		INTERSECTION
	}
}
