package unnamed;

/** A view's raster: its horizontal (rx) and vertical (ry) angles of view and its tilt, in radians. */
public class Position2 {

	public double rx, ry, tilt;

	public Position2(double rx, double ry, double tilt) {
		this.rx = rx;
		this.ry = ry;
		this.tilt = tilt;
	}
}
