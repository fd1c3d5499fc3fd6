package unnamed;

import geometry.Point32;

/** Builds the vectors and matrices of the scene's geometry. */
public class MatrixFactory {

	private MatrixFactory() {
	}

	/**
	 * Sets {@code out} to the unit direction of the spherical angles, in radians: {@code azimuth} about the
	 * z axis from the x axis, {@code elevation} up from the x-y plane.
	 */
	public static void setDirection(double azimuth, double elevation, Point32 out) {
		double c = Math.cos(elevation);
		out.set(c * Math.cos(azimuth), c * Math.sin(azimuth), Math.sin(elevation));
	}
}
