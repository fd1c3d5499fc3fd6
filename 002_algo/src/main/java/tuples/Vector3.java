package tuples;

/** A vector in space, its components read as doubles. */
public interface Vector3
{
	double xd();

	double yd();

	double zd();

	/** This vector as a new Vectors.Vector3d */
	default Vectors.Vector3d toVector3d()
	{
		return new Vectors.Vector3d(xd(), yd(), zd());
	}
}
