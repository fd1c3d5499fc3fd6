package unnamed;

/** A sphere fitted to points: centre x, y, z and radius. */
public class Candidate {

	protected double[] result;

	/** @return the centre x, y, z and the radius, or null before a fit */
	public double[] getResult() {
		return result;
	}
}
