package unnamed;

/** An entry of a {@link DocumentRegistry}: the content stored under its name, null while there is none. */
public class RegistryNode {

	private final Object content;

	public RegistryNode(Object content) {
		this.content = content;
	}

	public Object getContent() {
		return content;
	}
}
