package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import filter.ExclusionType;

/** A node of a 3D view's scene that limits the points shown to its shapes: those inside a box it isolates. */
public class ExclusionNode {

	private final Entity model;
	private final String name;
	private final boolean enabled;
	private final Map<BoxShape, ExclusionType> shapes = new LinkedHashMap<>();

	/**
	 * @param model the world of the project the node stands in
	 * @param parent the node it stands under, or null for the project's node
	 * @param enabled whether it limits the points
	 * @param name its name in the scene
	 */
	public ExclusionNode(Entity model, ExclusionNode parent, boolean enabled, String name) {
		this.model = model;
		this.enabled = enabled;
		this.name = name;
	}

	public void addShape(BoxShape shape, ExclusionType type) {
		shapes.put(shape, type);
	}
}
