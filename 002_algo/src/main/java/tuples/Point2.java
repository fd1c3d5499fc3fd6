package tuples;

/** A point in the plane, its coordinates read as doubles. */
public interface Point2
{
	double xd();

	double yd();
}
