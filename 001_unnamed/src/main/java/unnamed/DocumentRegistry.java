package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named entries of a document, in the order they were added (listed by {@link ComponentFactory#fillTableFromMap}). */
public class DocumentRegistry {

	private final Map<String, RegistryNode> nodes = new LinkedHashMap<>();

	/** The scale (1 to 10) and the span (1 to 20) that the element tool window's toolbar sets. */
	private static double scale = 1, radius = 1;

	public static double PROPERTY_KEY_C() {
		return scale;
	}

	public static void imaging(double value) {
		scale = value;
	}

	public static double getRadius() {
		return radius;
	}

	public static void onRadiusChanged(double value) {
		radius = value;
	}

	public Map<String, RegistryNode> getNodes() {
		return nodes;
	}
}
