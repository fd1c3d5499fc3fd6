package unnamed;

import geometry.Point33;

import java.util.Arrays;

/** The parallelogram of three corners (the fourth opposite the second) as a distance field. */
public class PlanarDistanceField extends TriangleMesh {

	public PlanarDistanceField(Point33 first, Point33 second, Point33 third) {
		super(Arrays.asList(first, second, third,
				new Point33(first.x + third.x - second.x, first.y + third.y - second.y, first.z + third.z - second.z)), false);
	}
}
