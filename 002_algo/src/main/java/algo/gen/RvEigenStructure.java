package algo.gen;

import tuples.Points;
import tuples.Vectors;

/**
 * Principal axes of a set of points: barycenter, eigenvectors of the covariance and their
 * eigenvalues.
 */
public class RvEigenStructure
{
	public Points.Point3d barycenter;
	public Vectors.Vector3d[] eigenVectors;
	public double[] eigenValues;
	public int indHighestValue;
	public int indLowestValue;
}
