package tuples;

/** A point in space, its coordinates read as doubles; as a {@link Point2} it is its (x, y). */
public interface Point3 extends Point2
{
	double zd();
}
