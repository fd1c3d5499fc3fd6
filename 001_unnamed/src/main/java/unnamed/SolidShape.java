package unnamed;

import geometry.Point32;
import geometry.Transform;

import java.util.ArrayList;
import java.util.List;

/** A closed triangle mesh of a shape, in the shape's own frame, and its placement. */
public class SolidShape {

	private final List<Point32> vertices = new ArrayList<>();
	private final List<int[]> triangles = new ArrayList<>();
	private Transform transform = new Transform();

	public SolidShape() {
		transform.setIdentity();
	}

	public int addVertex(Point32 p) {
		vertices.add(p);
		return vertices.size() - 1;
	}

	public void addTriangle(int a, int b, int c) {
		triangles.add(new int[] {a, b, c});
	}

	public void setTransform(Transform transform) {
		this.transform = transform;
	}
}
