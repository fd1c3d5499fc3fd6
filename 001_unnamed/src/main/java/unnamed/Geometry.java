package unnamed;

/** Plain geometry values of the views. */
public final class Geometry {

	private Geometry() {
	}

	/** A direction in a panorama: yaw x and pitch y, in radians. */
	public static class Point2 extends geometry.Point2 {

		private static final long serialVersionUID = 1L;

		public Point2(double x, double y) {
			super(x, y);
		}
	}
}
