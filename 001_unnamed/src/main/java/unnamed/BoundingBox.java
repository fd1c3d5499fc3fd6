package unnamed;

import geometry.Position3;
import geometry.Vertex3;

import java.util.ArrayList;
import java.util.List;

/** A box along the axes, from its lowest to its highest corner. */
public class BoundingBox {

	private final Position3 lower;
	private final Position3 upper;

	public BoundingBox(Position3 lower, Position3 upper) {
		this.lower = new Position3(lower);
		this.upper = new Position3(upper);
	}

	/** @return whether the box is there and not turned inside out */
	public static boolean isValid(BoundingBox box) {
		return box != null && box.lower.x <= box.upper.x && box.lower.y <= box.upper.y && box.lower.z <= box.upper.z;
	}

	public Position3 getCenter() {
		Position3 center = new Position3();
		center.interpolate(lower, upper, 0.5);
		return center;
	}

	/** @return new copies of the eight corners */
	public List<Vertex3> getCorners() {
		List<Vertex3> corners = new ArrayList<>();
		for (int i = 0; i < 8; i++)
			corners.add(new Vertex3((i & 1) == 0 ? lower.x : upper.x, (i & 2) == 0 ? lower.y : upper.y,
					(i & 4) == 0 ? lower.z : upper.z));
		return corners;
	}
}
