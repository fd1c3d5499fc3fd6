package unnamed;

import geometry.Point33;

import java.util.ArrayList;
import java.util.List;

/** The outline of a shape as rings of points of the world: one ring, or the two rings at the ends of a passage. */
public class Outline {

	private final List<List<Point33>> rings = new ArrayList<List<Point33>>();

	public Outline(List<List<Point33>> rings) {
		this.rings.addAll(rings);
	}
}
