package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named entries of a document, in the order they were added (listed by {@link ComponentFactory#fillTableFromMap}). */
public class DocumentRegistry {

	private final Map<String, RegistryNode> nodes = new LinkedHashMap<>();

	public Map<String, RegistryNode> getNodes() {
		return nodes;
	}
}
