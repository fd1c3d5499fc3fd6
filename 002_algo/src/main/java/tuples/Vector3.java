package tuples;

/** A vector in space, its components read as doubles. */
public interface Vector3
{
	double xd();

	double yd();

	double zd();
}
