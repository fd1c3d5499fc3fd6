package unnamed;

import geometry.Point33;

import java.util.ArrayList;
import java.util.List;

/** Makes an item of the project out of the rings of points of a shape: one point of the item per ring point. */
public class MeshBuilder {

	public List<PointRing> rings = new ArrayList<PointRing>();
	private final String name;

	public MeshBuilder(String name) {
		this.name = name;
	}

	/**
	 * @param closed whether each ring's first point is repeated at its end
	 * @param type the type of the points made (structure points when null)
	 * @param comment the comment of the points made
	 * @param active whether the points made are active
	 * @param inDataSystem whether the points made are in the data's coordinate system
	 */
	public AudioSettings build(boolean closed, ObjectType type, String comment, boolean active, boolean inDataSystem) {
		AudioSettings item = new AudioSettings();
		if (name != null)
			item.setName(name);
		long id = 0;
		for (PointRing ring : rings) {
			List<Point33> points = new ArrayList<Point33>(ring.points);
			if (closed && !points.isEmpty())
				points.add(points.get(0));
			for (Point33 p : points)
				item.addPoint(new ItemEntry(type != null ? type : ObjectType.STRUCTURE, String.valueOf(id), id++, p.x, p.y,
						p.z, inDataSystem, comment != null ? comment : "", active));
		}
		return item;
	}
}
